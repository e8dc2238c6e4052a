/*
 * Stateless OptimizationResult case with one shared INSTANCE built at class load.
 */
package app.animation;

public final class ErrorState extends OptimizationResult {

    public static final ErrorState INSTANCE;


    public ErrorState() {
        super(null);
    }

    static {
        INSTANCE = new ErrorState();
    }
}
