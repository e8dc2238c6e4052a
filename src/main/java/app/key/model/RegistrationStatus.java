/*
 * Seven registration outcomes; getAll returns a new array from values() on every call.
 */
package app.key.model;

public enum RegistrationStatus {

    STARTED,
    SUCCESS,
    ALREADY_EXIST,
    REJECTED,
    NO_KEY_LEFT,
    NO_MASTERCARD,
    UNKNOWN;

    public static RegistrationStatus[] getAll() {
        return values();
    }
}
