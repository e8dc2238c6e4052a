package org.fenvinia.main_screen.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import app.animation.NfcCallback
import app.key.model.InactiveState
import app.key.model.KeyState
import app.key.model.LoginStatus
import app.key.model.NetworkState
import app.key.model.PendingState
import app.key.model.ReadyState
import app.key.model.RegistrationStatus
import app.key.model.ScanResult
import app.key.model.ShareEmail
import app.key.request.BluetoothKeyRequest
import app.key.request.CameraPermissionFlow
import app.key.request.DecodeUriTask
import app.key.request.KeyAccessFlow
import app.key.request.KeyViewModel
import app.listener.FunctionConsumer
import app.qr.detect.SocketListener
import app.qr.ui.ScannerFragment
import app.settings.screen.SettingsFragment
import app.transition.addFragment
import app.transition.launchLifecycleScope
import app.transition.removeFragmentByTag
import app.transition.resolveViewModel
import app.ui.ClientNameConfirmListener
import app.ui.ClientNameKeyListener
import app.ui.DelayedActionCoroutine
import app.ui.Function1ClickListener
import app.ui.HelperActivityCoroutine
import app.ui.ListenerHolder
import app.ui.ResultListener
import app.ui.UiTimerTask
import java.util.Timer
import kotlinx.coroutines.Job
import org.fenvinia.acid.R
import org.fenvinia.keys_settings.view.WalletActivity
import org.lansaria.Api

/**
 * Main screen: the selected key, the access, QR, settings and wallet buttons, and one status line
 * with the outcome of the last request. Hosts the settings (NfcCallback) and scanner
 * (SocketListener) fragments.
 */
class MainActivity : AppCompatActivity(), NfcCallback, SocketListener {

    /**
     * Resolved on first use, which is the first observe call below, after setContentView.
     */
    private val viewModel by lazy { resolveViewModel(null, KeyViewModel::class, null) }

    /**
     * Blink state of the light indicator, flipped by each LightIndicatorToggle tick.
     */
    var isSearching = false

    /**
     * Both are null while no search runs. startSearch sets them, and stopSearch cancels and clears
     * them.
     */
    private var searchTimer: Timer? = null
    private var searchJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<View>(R.id.access_button).setOnClickListener(Function1ClickListener { KeyAccessFlow(viewModel).start() })
        findViewById<View>(R.id.qr_button).setOnClickListener(Function1ClickListener { onQrCodeRequested() })
        findViewById<View>(R.id.settings_button).setOnClickListener(Function1ClickListener { toggleSettings() })
        findViewById<View>(R.id.wallet_button).setOnClickListener(Function1ClickListener {
            startActivityForResult(Intent(this, WalletActivity::class.java), WALLET_REQUEST)
        })
        findViewById<View>(R.id.demand_button).setOnClickListener(Function1ClickListener { showDemandDialog() })

        // The demand button shows only for the PendingState.INSTANCE object itself, compared by
        // identity. Every other state hides it.
        viewModel.keyListState.observe(this, FunctionConsumer { state ->
            findViewById<View>(R.id.demand_button).visibility =
                if (state === PendingState.INSTANCE) View.VISIBLE else View.GONE
            val keyText = findViewById<TextView>(R.id.key_text)
            when (state) {
                is PendingState -> keyText.setText(R.string.title_no_key)
                is KeyState -> keyText.text = state.key?.name ?: getString(R.string.title_no_key_selected)
                is ReadyState -> keyText.setText(R.string.title_key_gone)
            }
        })
        // Any status but STARTED ends the blinking, so a result or a failure stops it too. The
        // status line shows every status.
        viewModel.accessState.observe(this, FunctionConsumer { status ->
            if (status == LoginStatus.STARTED) startSearch() else stopSearch(this)
            showStatus("access_", status)
        })
        viewModel.requestKeyState.observe(this, FunctionConsumer { status ->
            showStatus("request_", status)
            // A finished request lets the key list show what it brought (refreshKeys clears requestPending).
            if (status != RegistrationStatus.STARTED) refreshKeys()
        })
        viewModel.qrState.observe(this, FunctionConsumer { result ->
            showStatus("qr_", result)
            // The same for a key code once its request is over.
            if (result != ScanResult.VALID) refreshKeys()
        })
        // Only STARTED and NO_INTERNET act here. Any other state leaves the screen as it is.
        viewModel.notifyState.observe(this, FunctionConsumer { state ->
            when (state) {
                NetworkState.STARTED -> supportFragmentManager.addFragment(
                    R.id.fragment_container, ScannerFragment(), SCANNER_TAG, -1, -1
                )
                NetworkState.NO_INTERNET -> showStatus(R.string.scanner_no_internet)
            }
        })
        viewModel.demandLetterState.observe(this, FunctionConsumer { content ->
            if (content is ShareEmail) {
                // The chooser lets the user pick the sending app each time. Subject and text come
                // from the ShareEmail.
                val send = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, content.subject)
                    putExtra(Intent.EXTRA_TEXT, content.text)
                }
                startActivity(Intent.createChooser(send, getString(R.string.title_demand_letter_chooser)))
            }
        })
        viewModel.keyAccessState.observe(this, FunctionConsumer { prompt ->
            launchLifecycleScope { HelperActivityCoroutine(this@MainActivity, prompt).invoke() }
        })
        // Only the InactiveState.INSTANCE object shows the dialog. OK just closes it.
        viewModel.invalidKeyState.observe(this, FunctionConsumer { state ->
            if (state === InactiveState.INSTANCE) {
                AlertDialog.Builder(this)
                    .setMessage(R.string.title_phone_time_invalid)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        })

        // A key link opened from the invite screen; not again when the screen is recreated.
        if (savedInstanceState == null) {
            intent.getStringExtra(REQUEST_KEY_VIA_QR)?.let { viewModel.submitMobileQr(it) }
        }
    }

    override fun onDestroy() {
        // Called before super, so the blink timer and the timeout do not outlive the screen.
        stopSearch(this)
        super.onDestroy()
    }

    /**
     * The settings' QR button: the camera is asked for, then notifyState shows the scanner.
     */
    override fun onQrCodeRequested() {
        CameraPermissionFlow(viewModel).start()
    }

    /**
     * Activity and NfcCallback share this name. The lifecycle's stop arrives once the screen is no
     * longer started; the settings' desktop key button while it is, and asks for a key over
     * Bluetooth.
     */
    public override fun onStop() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            BluetoothKeyRequest(viewModel, true).start()
        } else {
            // The qualifier picks AppCompatActivity's onStop, since NfcCallback declares the same
            // name.
            super<AppCompatActivity>.onStop()
        }
    }

    /**
     * The settings' mail button: sends a demand letter for this name.
     */
    override fun onDemandLetterRequested(name: String) {
        viewModel.sendDemandLetter(name)
    }

    override fun onText(text: String) {
        // The text is handed over first, then the scanner closes.
        viewModel.submitMobileQr(text)
        supportFragmentManager.removeFragmentByTag(SCANNER_TAG)
    }

    /**
     * The scanner's open-file button: an image holding the QR code is picked instead.
     */
    override fun onOpenFile() {
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are ignored. The result code is not read, so these branches also run
        // when the user backs out.
        when (requestCode) {
            WALLET_REQUEST -> {
                // Without CHOSEN_KEY_ID in the result, the selected key stays. The list is
                // refreshed in any case.
                data?.getStringExtra(CHOSEN_KEY_ID)?.let { viewModel.keyId = it }
                viewModel.refreshKeys()
            }
            PICK_IMAGE_REQUEST -> {
                // When no image was picked, the scanner stays open and nothing is decoded.
                val uri = data?.data ?: return
                // The scanner closes before the image is decoded.
                supportFragmentManager.removeFragmentByTag(SCANNER_TAG)
                launchLifecycleScope { DecodeUriTask(viewModel, uri).run() }
            }
        }
    }

    /**
     * With no key selected, the default key (a first key just stored) is selected, as KeyViewModel
     * does at start; then the key list is shown again.
     */
    private fun refreshKeys() {
        // A selected key is kept. With none selected and no default key, keyId stays null.
        if (viewModel.keyId == null) viewModel.keyId = Api.getDefaultKey(this)?.id
        viewModel.refreshKeys()
    }

    private fun toggleSettings() {
        // A second press of the settings button closes the open settings.
        if (supportFragmentManager.findFragmentByTag(SETTINGS_TAG) == null) {
            supportFragmentManager.addFragment(R.id.fragment_container, SettingsFragment(), SETTINGS_TAG, -1, -1)
        } else {
            supportFragmentManager.removeFragmentByTag(SETTINGS_TAG)
        }
    }

    /**
     * Asks for the name to sign the demand letter with; Enter or the send button sends it.
     */
    private fun showDemandDialog() {
        // Single line, so the typed name never holds a line break.
        val input = EditText(this).apply { setSingleLine() }
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.title_demand_dialog)
            .setView(input)
            .setPositiveButton(R.string.title_send, null)
            .setNegativeButton(R.string.title_cancel, null)
            .create()
        // One holder is shared by the Enter key and the send button, so both send through the same
        // listener.
        val holder = ListenerHolder(ResultListener { name -> viewModel.sendDemandLetter(name) })
        input.setOnKeyListener(ClientNameKeyListener(holder, input, dialog))
        // The positive button exists only after show; getButton returns null before it.
        dialog.show()
        // Set after show, so the button closes the dialog only through the listener.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(ClientNameConfirmListener(holder, input, dialog))
    }

    private fun startSearch() {
        // A running search ends first, so a second STARTED never leaves two timers blinking.
        stopSearch(this)
        // A daemon timer, so it never keeps the process alive. The first tick comes at once, then
        // one every 500 ms, so 20 ticks fall within the 10 s of SEARCH_MILLIS.
        searchTimer = Timer(true).apply { schedule(UiTimerTask(this@MainActivity), 0L, BLINK_MILLIS) }
        // This job is the timeout, and stopSearch cancels it along with the timer.
        searchJob = launchLifecycleScope { DelayedActionCoroutine(SEARCH_MILLIS, this@MainActivity).invoke() }
    }

    private fun showStatus(textId: Int) {
        findViewById<TextView>(R.id.status_text).setText(textId)
    }

    /**
     * The outcome's text: the string named by the prefix and the state's name, e.g. access_granted.
     */
    private fun showStatus(prefix: String, state: Enum<*>) =
        showStatus(resources.getIdentifier(prefix + state.name.lowercase(), "string", packageName))

    companion object {
        // Intent extra keys: REQUEST_KEY_VIA_QR is read in onCreate, and CHOSEN_KEY_ID from the
        // wallet's result.
        const val REQUEST_KEY_VIA_QR = "REQUEST_KEY_VIA_QR"
        const val CHOSEN_KEY_ID = "CHOSEN_KEY_ID"
        // The request codes must differ, since onActivityResult tells the results apart by them.
        private const val WALLET_REQUEST = 1
        private const val PICK_IMAGE_REQUEST = 2
        // Tags by which the fragments are found and removed.
        private const val SETTINGS_TAG = "settings"
        private const val SCANNER_TAG = "scanner"
        private const val BLINK_MILLIS = 500L
        private const val SEARCH_MILLIS = 10_000L

        /**
         * Ends the search: the indicator stops blinking and goes dark, and the timeout is dropped.
         */
        fun stopSearch(activity: MainActivity) {
            activity.searchTimer?.cancel()
            // Cleared, so later calls cancel nothing and startSearch starts from empty.
            activity.searchTimer = null
            activity.searchJob?.cancel()
            activity.searchJob = null
            // Without the indicator in the layout, there is nothing to reset.
            val indicator = activity.findViewById<View>(R.id.light_indicator) ?: return
            // Posted, so a tick the timer queued before it was cancelled runs first.
            indicator.post {
                indicator.animate().cancel()
                indicator.alpha = 0f
                activity.isSearching = false
            }
        }
    }
}
