package app.qr.detect;

/**
 * The scanner's host: onText gets a scanned code, onOpenFile asks for an image file instead.
 */
public interface SocketListener {

    void onText(String text);

    void onOpenFile();
}
