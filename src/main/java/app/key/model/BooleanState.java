/*
 * ScanState case carrying one enabled flag fixed at construction.
 */
package app.key.model;

public final class BooleanState extends ScanState {

    public final boolean enabled;

    public BooleanState(boolean enabled) {
        super(null);
        this.enabled = enabled;
    }
}
