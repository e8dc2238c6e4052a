package app.key.model

/**
 * Root for dialog states; the Java subclasses call the constructor with null.
 */
abstract class DialogState(marker: Any? = null)
