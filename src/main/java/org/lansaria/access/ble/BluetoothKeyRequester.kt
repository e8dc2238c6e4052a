package org.lansaria.access.ble

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.ble.scan.BleScanManager
import k.a.frame.BleClient
import k.a.frame.Connection
import k.a.frame.FrameWriter
import lib.app.ble.BleScanner
import lib.app.key.KeyStore
import org.lansaria.Api
import org.lansaria.Api.RequestKeyResult
import org.lansaria.access.key.CompanyKey
import org.lansaria.access.key.EncryptedKey
import org.lansaria.access.key.Key
import org.lansaria.access.key.NetworkKey
import org.lansaria.access.key.PersonalKey
import shared.ble.core.BleErrors.BleException

/**
 * Asks the nearest reader in range for a key: "KEY|<mobile ids held>...". The reader answers
 * "ISSUED|<key type>|<mobile id>|<params>..." (the key is stored) or "REFUSED|<RequestKeyResult name>".
 */
object BluetoothKeyRequester {
    /** Calls [callback] on the main thread; no reader in range, or a failed link, is UNKNOWN. */
    fun request(context: Context, callback: (RequestKeyResult) -> Unit) {
        val main = Handler(Looper.getMainLooper())
        BleScanner.Holder.instance.startScan(BleScanner.ScanMode.ADAPTIVE_RESULTS, object : BleScanner.ScanCallback {
            private var nearest: BleScanner.ScanResult? = null

            override fun onScanResult(result: BleScanner.ScanResult) {
                // Only results within READER_RANGE count, and a later result replaces the kept one
                // only when strictly closer, so on a tie the first one seen stays.
                if (result.distance() <= BleScanManager.READER_RANGE && nearest.let { it == null || result.distance() < it.distance() }) nearest = result
            }

            override fun onStateChanged(state: BleScanner.ScanState) {
                if (state != BleScanner.ScanState.STOPPED) return
                // The link is made only once the scan has stopped, and it is made on the thread
                // that reports that state. With nothing in range there is no connection and the
                // result is UNKNOWN.
                val result = nearest?.let { ask(context, it.device()) } ?: RequestKeyResult.UNKNOWN
                // Both outcomes reach the callback through the main looper, whatever thread the
                // scanner reports on.
                main.post { callback(result) }
            }

            override fun onError(e: BleException) {
                main.post { callback(RequestKeyResult.UNKNOWN) }
            }
        })
    }

    private fun ask(context: Context, device: String): RequestKeyResult {
        // Every stored key's mobile id goes after "KEY", one per field: ids "m1" and "m2" give
        // "KEY|m1|m2", and no keys give just "KEY".
        val held = KeyStore.getKeys(context).map { it.mobileId }
        var answer = emptyList<String>()
        try {
            val connection = Connection(BleClient.connect(context, device, FrameWriter()))
            try {
                connection.send(object : Connection.Command {
                    override fun request() = (listOf("KEY") + held).joinToString("|").toByteArray()

                    override fun onAnswer(data: ByteArray) {
                        // When no answer arrives the list stays empty, and an empty list maps to
                        // UNKNOWN below.
                        answer = String(data).split("|")
                    }
                })
            } finally {
                // Runs whether send returns or throws, so the link is released before a
                // BleException reaches the catch.
                connection.reset()
            }
        } catch (e: BleException) {
            return RequestKeyResult.UNKNOWN
        }
        return when (answer.firstOrNull()) {
            "ISSUED" -> issuedKey(answer, Api.getDefaultKey(context) == null)?.let {
                KeyStore.saveKey(context, it)
                RequestKeyResult.SUCCESS
            } ?: RequestKeyResult.UNKNOWN
            "REFUSED" -> RequestKeyResult.entries.firstOrNull {
                // SUCCESS is excluded, so "REFUSED|SUCCESS" cannot report success. A missing or
                // unknown name gives UNKNOWN.
                it != RequestKeyResult.SUCCESS && it.name == answer.getOrNull(1)
            } ?: RequestKeyResult.UNKNOWN
            else -> RequestKeyResult.UNKNOWN
        }
    }

    /**
     * The key that an "ISSUED" answer names, or null when the answer is not whole or of another type;
     * it is stored under its type's storage prefix followed by its mobile id, as the default key when
     * the phone has none (as Api.storeKeyOfCode).
     */
    private fun issuedKey(answer: List<String>, isDefault: Boolean): Key? {
        val mobileId = answer.getOrNull(2) ?: return null
        // Type prefix plus mobile id: "company" and "m1" give the storage id "companym1".
        val id = answer[1] + mobileId
        val params = answer.drop(3)
        return when (answer[1]) {
            PersonalKey.DEFAULT_STORAGE_ID -> PersonalKey(id, mobileId, isDefault = isDefault)
            EncryptedKey.DEFAULT_STORAGE_ID -> EncryptedKey(id, mobileId, isDefault = isDefault)
            NetworkKey.DEFAULT_STORAGE_ID -> NetworkKey(id, mobileId, isDefault = isDefault)
            CompanyKey.DEFAULT_STORAGE_ID -> CompanyKey(
                id,
                mobileId,
                profileId = params.getOrNull(0)?.toIntOrNull() ?: return null,
                name = params.getOrNull(1) ?: return null,
                isDefault = isDefault
            )
            else -> null
        }
    }
}
