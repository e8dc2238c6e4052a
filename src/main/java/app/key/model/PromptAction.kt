package app.key.model

/**
 * Sealed root for prompt actions; subclasses must live in this module.
 */
sealed class PromptAction
