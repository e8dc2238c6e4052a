package app.keys.state

/**
 * KeySettingsDialog's two buttons: "change name" and "remove key".
 */
interface ConfirmCallback {
    fun onChangeKeyName()

    /**
     * Runs for the remove key button.
     */
    fun onRemoveKey()
}
