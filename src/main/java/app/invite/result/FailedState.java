/*
 * Stateless InviteResult case with one shared INSTANCE built at class load.
 */
package app.invite.result;

public final class FailedState extends InviteResult {

    public static final FailedState INSTANCE;

    public FailedState() {
        super(null);
    }

    static {
        INSTANCE = new FailedState();
    }
}
