// Stands in for the phone's Bluetooth radio scanning for door readers (the readers placed in StandInReaders).
package lib.app.ble

import android.bluetooth.BluetoothAdapter
import android.os.Handler
import android.os.Looper
import kotlin.math.pow
import org.koin.core.context.GlobalContext
import org.lansaria.Api
import shared.ble.core.BleErrors
import shared.ble.core.BleErrors.BleException

class BleScanner {
    object Holder {
        val instance = BleScanner()
    }

    /** Called with the device id of each reader that comes in range. */
    @Volatile var onReaderInRange: ((String) -> Unit)? = null

    enum class ScanMode { ADAPTIVE_RESULTS }

    enum class ScanState { STOPPED }

    interface ScanCallback {
        fun onScanResult(result: ScanResult)

        fun onStateChanged(state: ScanState)

        fun onError(e: BleException)
    }

    /**
     * A reader heard in a scan: its estimated distance in metres, advertised payload and device id.
     * Each sensitivity level ([Api.getPowerCorrection]) counts as one dB more signal, so the
     * estimate shrinks by 10^(1/20) per level.
     */
    class ScanResult(private val reader: StandInReaders.Reader, private val powerCorrection: Int) {
        fun distance(): Double = reader.distance * 10.0.pow(-powerCorrection / 20.0)

        fun payload(): String = reader.payload

        fun device(): String = reader.deviceId
    }

    /**
     * Scans for [SCAN_MILLIS] on the main looper, then reports each reader in range and STOPPED.
     * With the radio off it reports BLUETOOTH_OFF at once.
     */
    fun startScan(mode: ScanMode, callback: ScanCallback) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null || !adapter.isEnabled) {
            callback.onError(BleException(BleErrors.BLUETOOTH_OFF))
            return
        }
        val powerCorrection = Api.getPowerCorrection(GlobalContext.get().get())
        Handler(Looper.getMainLooper()).postDelayed({
            StandInReaders.inRange().forEach { callback.onScanResult(ScanResult(it, powerCorrection)) }
            callback.onStateChanged(ScanState.STOPPED)
        }, SCAN_MILLIS)
    }

    companion object {
        const val SCAN_MILLIS = 1000L
    }
}
