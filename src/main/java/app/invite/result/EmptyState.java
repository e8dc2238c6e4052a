/*
 * Stateless InviteResult case with one shared INSTANCE built at class load.
 */
package app.invite.result;

public final class EmptyState extends InviteResult {

    public static final EmptyState INSTANCE;

    public EmptyState() {
        super(null);
    }

    static {
        INSTANCE = new EmptyState();
    }
}
