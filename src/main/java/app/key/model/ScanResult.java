/*
 * Eight scan outcomes, from VALID to UNKNOWN; getAll returns a new array from values() on every
 * call.
 */
package app.key.model;

public enum ScanResult {

    VALID,
    ALREADY_EXIST,
    SUCCESS,
    REJECTED_QR_USED,
    REJECTED_QR_USED_SAVED,
    NO_INTERNET,
    UNKNOWN_SERVER_RESPONSE,
    UNKNOWN;

    public static ScanResult[] getAll() {
        return values();
    }
}
