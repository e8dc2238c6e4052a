/*
 * Stateless PromptAction case with one shared INSTANCE built at class load.
 */
package app.key.model;

public final class PendingState extends PromptAction {

    public static final PendingState INSTANCE;

    public PendingState() {
        super(null);
    }

    static {
        INSTANCE = new PendingState();
    }
}
