/*
 * Two network states; getAll returns a fresh copy of values().
 */
package app.key.model;

public enum NetworkState {

    NO_INTERNET,
    STARTED;

    public static NetworkState[] getAll() {
        return values();
    }
}
