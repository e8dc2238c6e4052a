/*
 * Stateless InviteResult case with one shared INSTANCE built at class load.
 */
package app.invite.result;

public final class LoadingState extends InviteResult {

    public static final LoadingState INSTANCE;

    public LoadingState() {
        super(null);
    }

    static {
        INSTANCE = new LoadingState();
    }
}
