// Stands in for the door reader's framing on the phone's Bluetooth radio link.
package k.a.frame

import shared.ble.core.BleErrors
import shared.ble.core.BleErrors.BleException

/** A frame is a start byte 0x7E, the payload's length in two bytes (big-endian), then the payload. */
class FrameWriter {
    fun write(payload: ByteArray): ByteArray =
        byteArrayOf(START, (payload.size shr 8).toByte(), payload.size.toByte()) + payload

    /** The payload of [frame]; a frame that is not whole throws BAD_FRAME. */
    @Throws(BleException::class)
    fun read(frame: ByteArray): ByteArray {
        if (frame.size < 3 || frame[0] != START) throw BleException(BleErrors.BAD_FRAME)
        val size = ((frame[1].toInt() and 0xFF) shl 8) or (frame[2].toInt() and 0xFF)
        if (frame.size != size + 3) throw BleException(BleErrors.BAD_FRAME)
        return frame.copyOfRange(3, frame.size)
    }

    private companion object {
        const val START: Byte = 0x7E
    }
}
