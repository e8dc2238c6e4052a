/*
 * Marker interface with no methods; OverlapLayoutHelper implements it.
 */
package app.cardstack;

public interface ScrollListener {
}
