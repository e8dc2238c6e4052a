// Stands in for the phone's Bluetooth radio link to a door reader (the readers placed in lib.app.ble.StandInReaders).
package k.a.frame

import android.bluetooth.BluetoothManager
import android.content.Context
import lib.app.ble.StandInReaders
import shared.ble.core.BleErrors
import shared.ble.core.BleErrors.BleException

/** A link to one reader: an exchange frames the request, hands it to the reader and unframes its answer. */
class BleClient private constructor(private val deviceId: String, private val writer: FrameWriter) {
    private var open = true

    @Throws(BleException::class)
    fun exchange(request: ByteArray): ByteArray {
        val reader = StandInReaders.find(deviceId)
        if (!open || reader == null) throw BleException(BleErrors.CONNECTION_LOST)
        return writer.read(reader.answer(writer.write(request)))
    }

    fun close() {
        open = false
    }

    companion object {
        /** Connects to the reader [device] (its device id); the radio must be on and the reader in range. */
        @Throws(BleException::class)
        fun connect(context: Context, device: String, writer: FrameWriter): BleClient {
            val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
            if (manager?.adapter?.isEnabled != true) throw BleException(BleErrors.BLUETOOTH_OFF)
            if (StandInReaders.find(device) == null) throw BleException(BleErrors.CONNECT_FAILED)
            return BleClient(device, writer)
        }
    }
}
