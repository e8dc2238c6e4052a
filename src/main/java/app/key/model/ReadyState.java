/*
 * Stateless PromptAction case with one shared INSTANCE built at class load.
 */
package app.key.model;

public final class ReadyState extends PromptAction {

    public static final ReadyState INSTANCE;

    public ReadyState() {
        super(null);
    }

    static {
        INSTANCE = new ReadyState();
    }
}
