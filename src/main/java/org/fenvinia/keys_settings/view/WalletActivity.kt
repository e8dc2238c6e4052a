/*
 * Shows keys as a card stack backed by KeyWalletAdapter, with pull-to-refresh and a settings
 * button. The HomeViewModel drives the screen through four LiveData streams (wallet mode, key
 * list, refresh result and finish event), and each is handled by a lambda that updates views. User
 * actions such as the settings tap, Back, default toggles and renames launch jobs in the view
 * model scope. Choosing a card returns its id to the caller under MainActivity.CHOSEN_KEY_ID with
 * RESULT_OK. renameKey suspends its caller on a dialog until a button or cancellation supplies the
 * name.
 */
package org.fenvinia.keys_settings.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.transition.RotateViewsAction
import app.transition.createDefaultCallbacks
import app.transition.fadeIn
import app.transition.launchViewModelScope
import app.transition.rotate
import app.transition.scale
import app.keys.state.KeysState
import app.keys.state.KeyActionListener
import app.keys.state.KeyListState
import app.keys.state.SettingsWalletMode
import app.keys.ui.BooleanFlagObserver
import app.keys.ui.BooleanObserver
import app.keys.ui.ChildScrollUpCallback
import app.keys.ui.DelayedRefreshColorJob
import app.keys.ui.DismissClickListener
import app.keys.ui.FunctionClickListener
import app.keys.ui.KeyListObserver
import app.keys.ui.RefreshListener
import app.keys.ui.RemoveKeyConfirmListener
import app.keys.ui.StateObserver
import app.keys.viewmodel.LoadKeysIfNeeded
import app.keys.viewmodel.LoadKeysJob
import app.keys.viewmodel.SetDefaultKeyJob
import app.keys.wallet.KeyWalletAdapter
import androidx.lifecycle.lifecycleScope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import org.fenvinia.acid.R
import org.fenvinia.keys_settings.cards_stack.CardStackView
import org.fenvinia.main_screen.view.MainActivity
import org.lansaria.access.key.Key

class WalletActivity : AppCompatActivity(), KeyActionListener, CardStackView.ItemExpandListener {

    private lateinit var adapter: KeyWalletAdapter
    /**
     * Resolved on first access in onCreate, when the observers below are registered.
     */
    val viewModel by lazy(WalletViewModelInitializer(this, null, null))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)

        // Must be set before the keyList observer fires, because keyListHandler writes into
        // adapter.items.
        adapter = KeyWalletAdapter(this, lifecycleScope, this, true)

        findViewById<CardStackView>(R.id.wallet_view).setAdapter(adapter)
        findViewById<CardStackView>(R.id.wallet_view).setItemExpandListener(this)

        findViewById<SwipeRefreshLayout>(R.id.refresh_area).setOnChildScrollUpCallback(ChildScrollUpCallback(this))
        findViewById<SwipeRefreshLayout>(R.id.refresh_area).setOnRefreshListener(RefreshListener(this))
        findViewById<ImageView>(R.id.wallet_settings_image).setOnClickListener(FunctionClickListener(settingsClickHandler))

        // Each stream has its own observer wrapper feeding the matching handler lambda below, and
        // all are tied to this activity's lifecycle.
        viewModel.walletMode.observe(this, StateObserver(walletModeHandler))
        viewModel.keyList.observe(this, KeyListObserver(keyListHandler))
        viewModel.refreshResult.observe(this, BooleanObserver(refreshHandler))
        viewModel.finishEvent.observe(this, BooleanFlagObserver(finishHandler))
    }

    /**
     * super is not called, so Back does not close the screen here. It only launches
     * LoadKeysIfNeeded, and closing depends on something else finishing the activity, such as
     * finishEvent reaching finishHandler.
     */
    override fun onBackPressed() {
        viewModel.launchViewModelScope { LoadKeysIfNeeded(viewModel).run() }
    }

    override fun onItemChosen(item: Any?) {
        // Anything that is not a Key is ignored and the screen stays open.
        val key = (item as? Key) ?: return

        val resultIntent = Intent()
        resultIntent.putExtra(MainActivity.CHOSEN_KEY_ID, key.id)

        setResult(Activity.RESULT_OK, resultIntent)

        // Finishes after any shared-element exit transition has played, instead of closing
        // immediately.
        finishAfterTransition()


    }

    /**
     * Suspends until one of the dialog buttons, or cancelling the dialog, resumes it with the
     * resulting name.
     */
    override suspend fun renameKey(key: Key, oldLocalizedKeyName: String): String {

        // The continuation must be resumed exactly once. Save, Cancel and the cancel listener are
        // separate paths, because a button press dismisses the dialog without firing
        // OnCancelListener.
        return suspendCoroutine { continuation ->

            val layout = LayoutInflater.from(this)
                .inflate(R.layout.change_key_name_edit_text, null)

            val editText = layout.findViewById<EditText>(R.id.key_name_edit_text)

            // Caps the name at 120 characters. The filter also applies to setText, so a longer old
            // name is cut to 120.
            editText.filters = arrayOf(InputFilter.LengthFilter(120))
            editText.setText(oldLocalizedKeyName)

            AlertDialog.Builder(this).apply {
                setTitle(R.string.title_change_key_name)
                setView(layout)

                // Save resumes with whatever was typed, including empty or unchanged text, and
                // launches the rename job regardless.
                setPositiveButton(
                    R.string.title_save,
                    RenameKeyClickListener(editText, this@WalletActivity, key, continuation)
                )

                // Cancel, Back or a tap outside resumes with the name the card showed.
                setNegativeButton(R.string.title_cancel,
                    RenameCancelClickListener(continuation, oldLocalizedKeyName)
                )
                setOnCancelListener { continuation.resume(oldLocalizedKeyName) }

                create().show()
            }
        }

    }

    override fun showDeleteConfirmation(key: Key) {
        AlertDialog.Builder(this).apply {
            setMessage(R.string.title_delete_key_confirmation)
            // Only Yes reaches RemoveKeyConfirmListener, while cancel uses the shared
            // DismissClickListener instance.
            setPositiveButton(android.R.string.yes,
                RemoveKeyConfirmListener(this@WalletActivity, key))
            setNegativeButton(android.R.string.cancel, DismissClickListener.instance)
            create().show()
        }
    }

    override fun onKeyDefaultChanged(key: Key, isDefault: Boolean) {
        viewModel.launchViewModelScope { SetDefaultKeyJob(key, isDefault, viewModel).run() }
    }

    /**
     * Starts false, so a first setWalletExpanded(false) does nothing and only a real change
     * animates.
     */
    private var expanded = false

    override fun setWalletExpanded(expand: Boolean) {
        if (expanded == expand) return

        expanded = expand

        // Expanding scales the title and settings image with 1.0f then 0.75f pairs, and collapsing
        // uses 0.75f then 1.0f, so the two branches undo each other. The image is scaled around
        // its own pivot.
        if (expand) {
            arrayOf(findViewById<TextView>(R.id.wallet_text)).scale(1.0f, 0.75f, 1.0f, 0.75f)

            arrayOf(findViewById<ImageView>(R.id.wallet_settings_image)).scale(1.0f,
                0.75f, 1.0f, 0.75f,
                findViewById<ImageView>(R.id.wallet_settings_image).pivotX,
                findViewById<ImageView>(R.id.wallet_settings_image).pivotY)
        } else {
            arrayOf(findViewById<TextView>(R.id.wallet_text)).scale(0.75f, 1.0f, 0.75f, 1.0f)

            arrayOf(findViewById<ImageView>(R.id.wallet_settings_image)).scale(0.75f,
                1.0f, 0.75f, 1.0f,
                findViewById<ImageView>(R.id.wallet_settings_image).pivotX,
                findViewById<ImageView>(R.id.wallet_settings_image).pivotY)
        }
    }

    /**
     * A settings tap reloads keys through LoadKeysJob in the view model scope.
     */
    private val settingsClickHandler: (View) -> Unit = {
        viewModel.launchViewModelScope { LoadKeysJob(viewModel).run() }
    }

    /**
     * When the state is not enabled, the settings image rotates from 0 to 90 degrees and the end
     * callback rotates it back from 90 to 0. Settings mode then shows the stack and tints that
     * image white.
     */
    private val walletModeHandler: (KeyListState) -> Unit = { state ->

        if (!state.enabled) {
            val rotateViewsArray = arrayOf<View>(findViewById<ImageView>(R.id.wallet_settings_image))
            rotateViewsArray.rotate(0f, 90f).addListener(
                createDefaultCallbacks(onEnd = RotateViewsAction(views = rotateViewsArray,
                    startRotation = 90f,
                    endRotation = 0f))
            )
        }

        if (state is SettingsWalletMode) {
            showCardStack(this)
            findViewById<CardStackView>(R.id.wallet_view).setViewMode(CardStackView.ViewMode.SETTINGS)
            findViewById<ImageView>(R.id.wallet_settings_image).setColorFilter(ContextCompat.getColor(this, R.color.white))
        } else if (state is KeysState) {

            // A disabled key state hides the stack and fades in the disabled message over the
            // platform's medium animation time, while otherwise showCardStack reverses that.
            if (state.disabled) {
                findViewById<CardStackView>(R.id.wallet_view).visibility = View.GONE

                val duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
                arrayOf<View>(findViewById<TextView>(R.id.disabled_keys_message_text)).fadeIn(duration)

            } else showCardStack(this)

            // Both KeysState branches return the stack to CHOOSE_ITEM mode and collapse the
            // header, which animates only if it was expanded.
            findViewById<CardStackView>(R.id.wallet_view).setViewMode(CardStackView.ViewMode.CHOOSE_ITEM)
            setWalletExpanded(false)
        }
    }

    /**
     * The adapter is emptied first; observers are notified once, after refilling.
     */
    private val keyListHandler: (List<Key>) -> Unit = { keys ->
        adapter.items.clear()

        adapter.items.addAll(keys)

        adapter.observable.notifyChanged()

    }

    private val refreshHandler: (Boolean) -> Unit = { result ->
        if (!result) {

            // A failed refresh turns the spinner red and starts DelayedRefreshColorJob in
            // lifecycleScope, which is cancelled when the activity is destroyed. The spinner stops
            // in both cases.
            findViewById<SwipeRefreshLayout>(R.id.refresh_area).setColorSchemeColors(Color.RED)

            lifecycleScope.launch { DelayedRefreshColorJob(this@WalletActivity).run() }
        }
        findViewById<SwipeRefreshLayout>(R.id.refresh_area).isRefreshing = false
    }

    /**
     * Only a true event finishes the screen, and false is ignored.
     */
    private val finishHandler: (Boolean) -> Unit = { result ->
        if (result) finishAfterTransition()
    }


    companion object {

        /**
         * Kept in the companion and given the activity explicitly. It is the inverse of the
         * disabled branch, showing the stack and hiding the message.
         */
        private fun showCardStack(activity: WalletActivity) {
            activity.findViewById<CardStackView>(R.id.wallet_view).visibility = View.VISIBLE

            activity.findViewById<TextView>(R.id.disabled_keys_message_text).visibility = View.GONE
        }
    }
}
