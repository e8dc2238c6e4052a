package org.lansaria.access.nfc

import android.nfc.cardemulation.HostApduService
import android.os.Bundle
import org.lansaria.Api

/**
 * Answers an NFC reader's SELECT with the default key's mobile id while NFC access is on.
 */
class NfcAccessService : HostApduService() {

    override fun processCommandApdu(commandApdu: ByteArray, extras: Bundle?): ByteArray {
        // SELECT: class 0x00, instruction 0xA4
        if (commandApdu.size < 2 || commandApdu[0] != 0x00.toByte() || commandApdu[1] != 0xA4.toByte()) {
            // ISO 7816-4 status word for an instruction that is not supported.
            return UNKNOWN_COMMAND
        }
        val key = if (Api.isRequestAccessViaNFCEnabled(this)) Api.getDefaultKey(this) else null
        // The mobile id's bytes followed by status 9000. With the feature off or no default key,
        // the answer is 6A82 with no data.
        return key?.let { it.mobileId.toByteArray() + OK } ?: NOT_FOUND
    }

    override fun onDeactivated(reason: Int) {}

    companion object {
        private val OK = byteArrayOf(0x90.toByte(), 0x00)
        private val NOT_FOUND = byteArrayOf(0x6A, 0x82.toByte())
        private val UNKNOWN_COMMAND = byteArrayOf(0x6D, 0x00)
    }
}
