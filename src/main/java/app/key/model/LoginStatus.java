/*
 * Seven login outcomes; getAll returns a fresh copy of the values array.
 */
package app.key.model;

public enum LoginStatus {

    STARTED,
    EMPTY,
    UNKNOWN,
    UNIDENTIFIED,
    ACCEPTED,
    GRANTED,
    DENIED;

    public static LoginStatus[] getAll() {
        return values();
    }
}
