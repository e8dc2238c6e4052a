package app.keys.state

/**
 * The settings view: every key, with its default checkbox and settings image; choosing is off.
 */
object SettingsWalletMode : KeyListState(false)
