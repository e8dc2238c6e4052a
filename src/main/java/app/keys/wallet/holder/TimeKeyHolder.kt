/*
 * Holder for the time key layout. It extends KeyViewHolder directly, so it looks up its own views,
 * including two date fields. It leaves the background to the layout. After the base binding, it
 * formats the key's start and end times into the date fields.
 */
package app.keys.wallet.holder

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import app.keys.state.KeyActionListener
import kotlinx.coroutines.CoroutineScope
import org.fenvinia.acid.R
import org.lansaria.access.key.Key
import org.lansaria.access.key.TimeKey
import java.text.SimpleDateFormat
import java.util.Locale

class TimeKeyHolder(
    view: View,
    scope: CoroutineScope,
    listener: KeyActionListener? = null,
) : KeyViewHolder(view, scope, listener) {

    private val nameView: TextView = view.findViewById(R.id.key_name)
    private val checkBox: CheckBox = view.findViewById(R.id.use_default_checkbox)
    private val settingsImage: ImageView = view.findViewById(R.id.settings_image)
    private val fromDateView: TextView = view.findViewById(R.id.from_date)
    private val toDateView: TextView = view.findViewById(R.id.to_date)
    /**
     * The toggle views are the same pair as on the other cards, so the date fields stay visible
     * when the card collapses.
     */
    private val toggleViews = arrayOf<View>(checkBox, settingsImage)

    override fun bindKey(key: Key) {
        super.bindKey(key)
        // A key that is not a TimeKey gets only the base binding, and the date views are not
        // touched.
        val timeKey = key as? TimeKey ?: return
        // A new formatter is built on each bind. It gives minute precision on a 24-hour clock and
        // uses the device's default locale and time zone.
        val format = SimpleDateFormat(
            "yyyy-MM-dd HH:mm", Locale.getDefault()
        )
        fromDateView.text = format.format(timeKey.dateFrom)
        toDateView.text = format.format(timeKey.dateTill)
    }

    override fun getNameView(): TextView {
        return nameView
    }

    override fun getToggleViews(): Array<View> {
        return toggleViews
    }

    override fun getSettingsImageView(): ImageView {
        return settingsImage
    }

    override fun getCheckBox(): CheckBox {
        return checkBox
    }

    /**
     * This method does nothing on purpose, because the time key layout keeps its own background.
     */
    override fun applyBackground() {
        // The time key layout keeps its own background
    }

    override fun getLabel(key: Key): String {
        // Every time key that keeps its default name shows this same label.
        return getContext().getString(R.string.time_key)
    }


}
