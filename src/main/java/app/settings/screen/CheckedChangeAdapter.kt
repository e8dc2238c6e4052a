/*
 * Forwards each checked-state change of a compound button to a lambda; a null button throws
 * NullPointerException before the lambda runs.
 */
package app.settings.screen

import android.widget.CompoundButton

class CheckedChangeAdapter(
    private val handler: (CompoundButton, Boolean) -> Unit
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        handler(buttonView!!, isChecked)
    }
}
