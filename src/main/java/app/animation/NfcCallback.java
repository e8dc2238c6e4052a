package app.animation;

/**
 * The settings screen's host: the QR code, desktop key and mail buttons; onDemandLetterRequested
 * carries the name typed for the letter.
 */
public interface NfcCallback {

    void onQrCodeRequested();

    void onStop();

    void onDemandLetterRequested(String name);

}
