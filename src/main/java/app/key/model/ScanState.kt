package app.key.model

/**
 * Root for scan states; the Java subclasses call the constructor with null.
 */
abstract class ScanState(marker: Any? = null)
