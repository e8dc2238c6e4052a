package app.key.model

/**
 * Sealed root for dialog states; subclasses must live in this module.
 */
sealed class DialogState
