package app.settings.screen

import org.fenvinia.acid.R

/**
 * Hands-free access asked for while the phone is not ready: asks for Bluetooth, location mode and
 * fine location as the access button does, then turns the feature on again, or shows the switch
 * off when refused.
 */
class ScreenOnEnableCoroutine(private val fragment: SettingsFragment) {

    /**
     * The same prompt as screen-on; only the switch and the refresh differ.
     */
    suspend fun run() = askPhoneReady(fragment, R.id.hands_free_switch) { viewModel ->
        viewModel.launchHandsFreeRefresh(
            true, R.string.notification_text, R.string.notification_error_text, R.mipmap.icon_application
        )
    }
}
