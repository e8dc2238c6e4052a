/*
 * Builds a dialog with rename and remove buttons for a key. Each button calls the matching
 * ConfirmCallback method and then dismisses the dialog unless dismissOnClick was passed as false.
 * The window is stretched to full width with a transparent background.
 */
package app.keys.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import app.keys.state.ConfirmCallback
import org.fenvinia.acid.R

class KeySettingsDialog(
    context: Context,
    val keySettingsListener: ConfirmCallback,
    val dismissOnClick: Boolean = true
) : Dialog(context) {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.key_settings_dialog)

        findViewById<Button>(R.id.change_key_name_text).setOnClickListener(ChangeKeyNameClickListener(this))
        findViewById<Button>(R.id.remove_key_text).setOnClickListener(RemoveKeyClickListener(this))

        // When there is no window, the safe call skips the sizing.
        window?.let {
            val params = WindowManager.LayoutParams()
            // Copying the current attributes first means only the width and height change.
            params.copyFrom(it.attributes)
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = params
            // An alpha of 00 makes the background fully transparent.
            it.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00ffffff")))
        }
    }
}
