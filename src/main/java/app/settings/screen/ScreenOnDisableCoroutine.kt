package app.settings.screen

import android.widget.Switch
import androidx.lifecycle.viewModelScope
import app.access.AccessViewModel
import app.key.model.PermissionPrompt
import app.permission.item.LocationPermissionItem
import app.transition.resolveViewModel
import app.ui.HelperActivityCoroutine
import org.fenvinia.acid.R
import org.fenvinia.main_screen.view.MainActivity

/**
 * Screen-on access asked for while the phone is not ready: asks for Bluetooth, location mode and
 * fine location as the access button does, then turns the feature on again, or shows the switch
 * off when refused.
 */
class ScreenOnDisableCoroutine(private val fragment: SettingsFragment) {

    /**
     * true turns screen-on access back on, with the notification texts and icon.
     */
    suspend fun run() = askPhoneReady(fragment, R.id.screen_on_switch) { viewModel ->
        viewModel.launchScreenOnRefresh(
            true, R.string.notification_text, R.string.notification_error_text, R.mipmap.icon_application
        )
    }
}

/**
 * Runs the access button's prompt through the host MainActivity; accepted, [refresh] applies the
 * switch again, refused, the switch [switchId] shows off.
 */
internal suspend fun askPhoneReady(fragment: SettingsFragment, switchId: Int, refresh: (AccessViewModel) -> Unit) {
    // The same instance as the fragment's own, kept in the fragment's view model store.
    val viewModel = fragment.resolveViewModel(null, AccessViewModel::class, null)
    // The switch is looked up when the answer comes; if the fragment's view is gone by then,
    // nothing is unchecked.
    val prompt = PermissionPrompt(
        request = LocationPermissionItem(fragment.requireContext(), viewModel.viewModelScope),
        onAccepted = { refresh(viewModel) },
        onDenied = { fragment.view?.findViewById<Switch>(switchId)?.isChecked = false }
    )
    // A host that is not a MainActivity throws ClassCastException here.
    HelperActivityCoroutine(fragment.requireActivity() as MainActivity, prompt).invoke()
}
