package app.key.model

/**
 * Root for prompt actions; the Java subclasses call the constructor with null.
 */
abstract class PromptAction(marker: Any? = null)
