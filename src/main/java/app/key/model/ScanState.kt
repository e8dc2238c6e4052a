package app.key.model

/**
 * Sealed, so a when over scan states can be exhaustive.
 */
sealed class ScanState
