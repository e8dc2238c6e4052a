package app.keys.state

/**
 * The view LoadKeysJob switches to when it reloads the keys.
 */
object KeyListStateConstants {
    /**
     * The settings view.
     */
    val DEFAULT_STATE: KeyListState = SettingsWalletMode
}
