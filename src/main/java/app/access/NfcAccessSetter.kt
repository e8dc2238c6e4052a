/*
 * Applies a chosen NFC access setting to the view model's nfcState and to Api. Enabling requires
 * the phone's NFC adapter to be on; otherwise the state becomes DISABLE_IN_PHONE_SETTINGS and Api
 * receives false.
 */
package app.access

import app.animation.AvailabilityState

import android.nfc.NfcAdapter

import org.lansaria.Api

class NfcAccessSetter(val enabled: Boolean, val viewModel: AccessViewModel) {
    fun setNfcAccess() {
        if (enabled) {
            // A device with no NFC adapter counts as NFC being off.
            val nfcEnabled = NfcAdapter.getDefaultAdapter(viewModel.context)?.isEnabled ?: false
            if (!nfcEnabled) {
                viewModel.nfcState.value = AvailabilityState.DISABLE_IN_PHONE_SETTINGS
                Api.requestAccessViaNFC(viewModel.context, false)
                return
            }
        }
        if (enabled) {
            viewModel.nfcState.value = AvailabilityState.ENABLE
            Api.requestAccessViaNFC(viewModel.context, true)
        }
        else {
            viewModel.nfcState.value = AvailabilityState.DISABLE
            Api.requestAccessViaNFC(viewModel.context, false)
        }
    }
}
