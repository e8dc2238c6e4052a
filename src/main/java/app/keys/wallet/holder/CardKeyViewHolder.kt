/*
 * Base for the four holders that use the simple card layout. It looks up the name, checkbox and
 * settings icon once from the inflated view and returns them from KeyViewHolder's abstract
 * getters. It also turns applyBackground into a call to the subclass's getBackgroundDrawable.
 */
package app.keys.wallet.holder

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import app.keys.state.KeyActionListener
import kotlinx.coroutines.CoroutineScope
import org.fenvinia.acid.R

abstract class CardKeyViewHolder(
    view: View,
    scope: CoroutineScope,
    listener: KeyActionListener?,
) : KeyViewHolder(view, scope, listener) {

    private val nameView: TextView = view.findViewById(R.id.key_name)
    private val checkBox: CheckBox = view.findViewById(R.id.use_default_checkbox)
    private val settingsImage: ImageView = view.findViewById(R.id.settings_image)
    /**
     * These two views are the ones shown and hidden when the card expands or collapses. The name
     * view stays visible either way.
     */
    private val toggleViews = arrayOf<View>(checkBox, settingsImage)

    override fun getNameView() = nameView
    override fun getSettingsImageView() = settingsImage
    override fun getCheckBox() = checkBox
    override fun getToggleViews() = toggleViews

    override fun applyBackground() {
        // If getBackgroundDrawable returns null, the card's background is cleared.
        itemView.background = getBackgroundDrawable()
    }

    abstract fun getBackgroundDrawable(): Drawable?

}
