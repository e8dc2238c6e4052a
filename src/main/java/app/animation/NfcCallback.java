package app.animation;

/**
 * Lifecycle callbacks for NFC; onError carries a human-readable message.
 */
public interface NfcCallback {

    void onReady();

    void onStop();

    void onError(String message);

}
