/*
 * Shows the settings screen and binds its switches, seek bar, buttons and mail field to
 * AccessViewModel in both directions. User input leaves through the listener fields attached in
 * onViewCreated, which either start view model work or call the NfcCallback host. State comes back
 * through LiveData observers registered in onCreate, whose handlers set the switches, the seek
 * bar, the sensitivity text and the battery optimization button. The handlers find views with
 * requireView(), so they depend on LiveData only delivering while the fragment is started, which
 * is after its view exists.
 */
package app.settings.screen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import app.access.AccessViewModel
import app.access.NfcAccessSetter
import app.access.PowerCorrectionSetter
import app.animation.AvailabilityState
import app.animation.ErrorState
import app.animation.LocationResult
import app.animation.NfcCallback
import app.animation.NoneState
import app.animation.OptimizationResult
import app.listener.FunctionConsumer
import app.settings.SwitchState
import app.transition.HideViewsAction
import app.transition.createDefaultCallbacks
import app.transition.launchLifecycleScope
import app.transition.launchViewModelScope
import app.transition.resolveViewModel
import kotlinx.coroutines.launch
import org.fenvinia.acid.R

class SettingsFragment : Fragment() {

    private val viewModel by lazy { resolveViewModel(null, AccessViewModel::class, null) }

    /**
     * Set in onAttach; desktopKeyListener, qrCodeListener and mailSendListener call it, so they
     * rely on attach having run first.
     */
    private lateinit var listener: NfcCallback

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // If the host does not implement NfcCallback, attaching fails at once with
        // IllegalStateException.
        listener = context as? NfcCallback
            ?: throw IllegalStateException("Activity does not implement SettingFragmentListener");
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment itself is the lifecycle owner, so these observers stay registered until the
        // fragment is destroyed, not just its view.
        viewModel.screenOnState.observe(this, ScreenStateObserver(screenOnStateHandler))
        viewModel.handsFreeState.observe(this, HandsFreeStateObserver(handsFreeStateHandler))
        viewModel.accessEvent.observe(this, FunctionConsumer(batteryOptimizationHandler))
        viewModel.nfcState.observe(this, NfcStateObserver(nfcHandler))
        viewModel.powerCorrectionLevel.observe(this, FunctionObserver(sensitivityHandler))
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.settings_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Switch>(R.id.screen_on_switch)
            .setOnCheckedChangeListener(CheckedChangeAdapter(screenOnListener))

        requireView().findViewById<Switch>(R.id.nfc_switch)
            .setOnCheckedChangeListener(CheckedChangeAdapter(nfcListener))

        requireView().findViewById<Switch>(R.id.hands_free_switch)
            .setOnCheckedChangeListener(CheckedChangeAdapter(handsFreeListener))

        requireView().findViewById<SeekBar>(R.id.sensitivity_seek_bar)
            .setOnSeekBarChangeListener(sensitivityListener)

        requireView().findViewById<Button>(R.id.desktop_key_request_text)
            .setOnClickListener(MailSendClickAdapter(desktopKeyListener))

        requireView().findViewById<Button>(R.id.qr_code_text)
            .setOnClickListener(QrCodeClickAdapter(qrCodeListener))

        requireView().findViewById<EditText>(R.id.mail_name_edit).setOnKeyListener(mailNameKeyListener)

        requireView().findViewById<Button>(R.id.mail_send_button)
            .setOnClickListener(MailSendClickAdapter(mailSendListener))
    }

    /**
     * This runs for user taps and also when screenOnStateHandler changes isChecked, because Switch
     * notifies its listener on any change of checked state. Resource ids are passed, not resolved
     * strings.
     */
    private val screenOnListener: (CompoundButton, Boolean) -> Unit = { _, isChecked ->
        viewModel.launchScreenOnRefresh(
            isChecked,
            R.string.notification_text,
            R.string.notification_error_text,
            R.mipmap.icon_application
        )
    }

    /**
     * Builds an NfcAccessSetter for the new checked state and runs setNfcAccess inside the block
     * given to launchViewModelScope.
     */
    private val nfcListener: (CompoundButton, Boolean) -> Unit = { _, isChecked ->
        viewModel.launchViewModelScope { NfcAccessSetter(isChecked, viewModel).setNfcAccess() }
    }

    private val handsFreeListener: (CompoundButton, Boolean) -> Unit = { _, isChecked ->
        viewModel.launchHandsFreeRefresh(
            isChecked,
            R.string.notification_text,
            R.string.notification_error_text,
            R.mipmap.icon_application
        )
    }

    /**
     * Keeps the last power level between drag callbacks, so the setter runs once per drag with the
     * value at release rather than on every step.
     */
    private val sensitivityListener = object : SeekBar.OnSeekBarChangeListener {

        private var powerLevel = 0

        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // Progress 0 becomes power level -10, and progress 15 becomes 5. This also runs when
            // sensitivityHandler sets progress in code, which refreshes powerLevel and the label
            // without saving anything.
            powerLevel = progress - POWER_LEVEL_OFFSET

            view!!.findViewById<TextView>(R.id.sensitivity_number_text)
                .setText(powerLevel.toString())
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        // Only release saves: PowerCorrectionSetter gets the view model and the level from the
        // last onProgressChanged.
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            viewModel.run {
                viewModelScope.launch { PowerCorrectionSetter(this@run, powerLevel).setPowerCorrection() }
            }
        }
    }

    private val desktopKeyListener: (View) -> Unit = { _ ->
        listener.onStop()
    }

    private val qrCodeListener: (View) -> Unit = { _ ->
        listener.onQrCodeRequested()
    }

    private val mailNameKeyListener = EmailEnterKeyListener(this)

    /**
     * Reads the mail name field's text at the moment of the tap and passes it unchecked and
     * untrimmed.
     */
    private val mailSendListener: (View) -> Unit = { _ ->
        listener.onDemandLetterRequested(requireView().findViewById<EditText>(R.id.mail_name_edit).text.toString())
    }

    /**
     * Setting isChecked to a value it already has does not notify screenOnListener; a changed
     * value does, and that starts launchScreenOnRefresh again.
     */
    private val screenOnStateHandler: (SwitchState) -> Unit = { state ->
        when (state) {
            SwitchState.DISABLE -> requireView().findViewById<Switch>(R.id.screen_on_switch).isChecked = false
            SwitchState.ENABLE -> requireView().findViewById<Switch>(R.id.screen_on_switch).isChecked = true
            // DISABLE_IN_PHONE_SETTINGS does not change the switch here; the work is handed to a coroutine tied to
            // the fragment.
            SwitchState.DISABLE_IN_PHONE_SETTINGS -> launchLifecycleScope { ScreenOnDisableCoroutine(this@SettingsFragment).run() }
        }
    }

    /**
     * Same pattern for the hands-free switch: a changed isChecked re-runs handsFreeListener.
     */
    private val handsFreeStateHandler: (SwitchState) -> Unit = { state ->
        when (state) {
            SwitchState.DISABLE -> requireView().findViewById<Switch>(R.id.hands_free_switch).isChecked = false
            SwitchState.ENABLE -> requireView().findViewById<Switch>(R.id.hands_free_switch).isChecked = true
            SwitchState.DISABLE_IN_PHONE_SETTINGS -> launchLifecycleScope { ScreenOnEnableCoroutine(this@SettingsFragment).run() }
        }
    }

    /**
     * The result controls the battery optimization button: NoneState fades it out, LocationResult
     * shows it and aims its click at the given location, and ErrorState removes it at once.
     */
    private val batteryOptimizationHandler: (OptimizationResult) -> Unit = { optimizationResult ->
        when (optimizationResult) {
            // Fades the button out and hides it once the animation ends
            is NoneState -> requireView().findViewById<Button>(R.id.battery_optimization_disabling_button)
                .animate().alpha(0.0f).setDuration(300L)
                .setListener(createDefaultCallbacks(onEnd = HideViewsAction(arrayOf<View>(requireView().findViewById(R.id.battery_optimization_disabling_button)))))

            is LocationResult -> requireView().findViewById<Button>(R.id.battery_optimization_disabling_button)
                .apply {
                    // Each LocationResult replaces the click listener, so a tap opens the latest
                    // location.
                    setOnClickListener(BatteryOptimizationClick(this@SettingsFragment, optimizationResult.location))
                    // Starting from alpha 0 keeps the 600 ms fade-in visible even if the button
                    // was already opaque.
                    alpha = 0.0f
                    // ErrorState leaves the button GONE, so it has to be made visible again before
                    // it fades in.
                    visibility = View.VISIBLE
                    // animate() returns the view's single reusable animator, which keeps its
                    // listener. Clearing it stops the HideViewsAction set by a NoneState fade-out
                    // from firing at the end of this fade-in.
                    animate().alpha(1.0f).setDuration(600L).setListener(null)
                }

            is ErrorState -> requireView().findViewById<Button>(R.id.battery_optimization_disabling_button)
                .visibility = View.GONE
        }
    }

    private val nfcHandler: (AvailabilityState) -> Unit = { state ->
        when (state) {
            // A changed isChecked here triggers nfcListener, which runs NfcAccessSetter for the
            // new value.
            AvailabilityState.DISABLE -> requireView().findViewById<Switch>(R.id.nfc_switch).isChecked = false
            AvailabilityState.ENABLE -> requireView().findViewById<Switch>(R.id.nfc_switch).isChecked = true
            // UNAVAILABLE removes the switch from the layout, and no other state here makes it
            // visible again.
            AvailabilityState.UNAVAILABLE -> requireView().findViewById<Switch>(R.id.nfc_switch).visibility = View.GONE
            // DISABLE_IN_PHONE_SETTINGS opens the system NFC settings screen, because the switch cannot turn NFC on
            // by itself.
            AvailabilityState.DISABLE_IN_PHONE_SETTINGS -> requireContext().startActivity(Intent(Settings.ACTION_NFC_SETTINGS), null)
        }
    }

    /**
     * Level 3 becomes progress 13, the reverse of onProgressChanged's shift. When the progress
     * changes, this fires onProgressChanged but not onStopTrackingTouch, so nothing is saved back.
     */
    private val sensitivityHandler: (Int) -> Unit = { powerLevel ->
        requireView().findViewById<SeekBar>(R.id.sensitivity_seek_bar).progress =
            powerLevel + POWER_LEVEL_OFFSET

        requireView().findViewById<TextView>(R.id.sensitivity_number_text).text =
            powerLevel.toString()
    }

    companion object {
        // Seek bar progress is the power level shifted up by this amount
        private const val POWER_LEVEL_OFFSET = 10
    }
}
