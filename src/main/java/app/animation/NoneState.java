/*
 * Stateless OptimizationResult case with one shared INSTANCE built at class load.
 */
package app.animation;

public final class NoneState extends OptimizationResult {

    public static final NoneState INSTANCE;


    public NoneState() {
        super(null);
    }

    static {
        INSTANCE = new NoneState();
    }
}
