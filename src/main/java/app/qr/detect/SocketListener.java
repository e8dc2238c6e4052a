package app.qr.detect;

/**
 * Receives streamed text, then onDone once the stream finishes.
 */
public interface SocketListener {

    void onText(String text);

    void onDone();
}
