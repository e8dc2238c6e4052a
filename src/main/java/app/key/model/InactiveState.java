/*
 * Stateless DialogState case with one shared INSTANCE built at class load.
 */
package app.key.model;

public final class InactiveState extends DialogState {

    public static final InactiveState INSTANCE;

    public InactiveState() {
        super(null);
    }

    static {
        INSTANCE = new InactiveState();
    }
}
