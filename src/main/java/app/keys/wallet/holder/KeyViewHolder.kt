/*
 * Base card holder. bindKey fills in the name, default checkbox, background and click handlers
 * from a key, then marks the card usable or dims it based on the key's validation result.
 * Expansion is tracked on its own: setExpanded shows or hides the toggle views at once,
 * animateExpanded fades them, and both update expanded. Subclasses supply the views, label and
 * background through abstract methods that bindKey calls. The scope and listener are public so the
 * listener and callback classes can reach them.
 */
package app.keys.wallet.holder

import android.animation.AnimatorSet
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import app.keys.state.KeyActionListener
import app.transition.fadeIn
import app.transition.fadeOut
import kotlinx.coroutines.CoroutineScope
import org.fenvinia.keys_settings.cards_stack.CardStackView
import org.lansaria.access.key.Key
import org.lansaria.access.key.KeyAction

abstract class KeyViewHolder(
    view: View,
    val scope: CoroutineScope,
    val listener: KeyActionListener?,
) : CardStackView.ViewHolder(view) {

    abstract fun getNameView(): TextView
    abstract fun getSettingsImageView(): ImageView
    abstract fun getCheckBox(): CheckBox
    abstract fun getToggleViews(): Array<View>
    abstract fun applyBackground()
    abstract fun getLabel(key: Key): String

    @JvmField protected var expanded = false
    /**
     * This value is what isSelectable reports. It stays false until bindKey has run.
     */
    protected var usable = false
    /**
     * Holds the running fade so the next fade can stop it before starting.
     */
    private var animator: AnimatorSet? = null

    override fun isSelectable(): Boolean = usable

    override fun animateExpanded(expand: Boolean) {
        // Returning early when the state already matches keeps repeated calls from restarting a
        // fade.
        if (expanded == expand) return
        expanded = expand
        if (expand) {
            // The listeners are removed first, so that ending the old fade runs none of its end
            // listeners. The new fade then lasts the platform's medium animation time.
            animator?.apply { removeAllListeners();end(); cancel() }
            animator = getToggleViews().fadeIn(
                getContext().resources.getInteger(
                    android.R.integer.config_mediumAnimTime
                ).toLong()
            )
        } else {
            animator?.apply { removeAllListeners();end(); cancel() }
            animator = getToggleViews().fadeOut(
                getContext().resources.getInteger(
                    android.R.integer.config_mediumAnimTime
                ).toLong()
            )
        }
    }

    override fun setExpanded(expand: Boolean) {
        expanded = expand
        if (expand)
            applyVisibilityToViews(getToggleViews(), View.VISIBLE)
        else {
            applyVisibilityToViews(getToggleViews(), View.GONE)
            // Collapsing also disables the name view, and nothing in this method enables it again
            // when expanding.
            getNameView().isEnabled = false
        }
    }

    private fun applyVisibilityToViews(views: Array<View>, visibility: Int) {
        views.forEach { it.visibility = visibility }
    }

    open fun bindKey(key: Key) {
        // A custom name is shown as it is. A key still named with its default name shows the type
        // label from the subclass instead.
        if (key.name != key.defaultKeyName) {
            getNameView().text = key.name
        } else getNameView().text = getLabel(key)
        // The listener is detached before isChecked is set, so the programmatic change reaches no
        // listener.
        getCheckBox().setOnCheckedChangeListener(null)
        getCheckBox().isChecked = key.isDefault
        // A key that is already the default cannot be unchecked from its own card.
        getCheckBox().isEnabled = !key.isDefault
        applyBackground()
        getSettingsImageView().setOnClickListener(KeyClickListener(this, key))
        // The listener is cleared before isChecked is set and attached after, so binding does not
        // report a default change.
        getCheckBox().setOnCheckedChangeListener(KeyCheckedListener(this, key))
        val validity = key.validate()
        // Only USE and SHOW_PHONE_TIME_INVALID count as usable. Any other validation result dims
        // the card and blocks selection.
        usable = validity == KeyAction.USE || validity == KeyAction.SHOW_PHONE_TIME_INVALID
        with(getNameView()) { if (usable) setAlpha(1f) else setAlpha(0.5f) }
        with(getCheckBox()) {
            // The checkbox is enabled only when the key is usable and not already the default.
            // This overrides the isEnabled value set above.
            if (usable) setEnabled(!key.isDefault) else setEnabled(false)
            // An alpha of 128 out of 255 shows the text and tint at about half opacity. A null
            // tint list stays null.
            setTextColor(textColors.withAlpha(if (usable) 255 else 128))
            buttonTintList = buttonTintList?.withAlpha(if (usable) 255 else 128)
        }
    }

}
