package app.keys.state

/**
 * KeySettingsDialog's two buttons: onConfirm for "change name", onCancel for "remove key".
 */
interface ConfirmCallback {
    fun onConfirm()

    fun onCancel()
}
