// Stands in for the phone's Bluetooth radio library: the errors of its link to a door reader.
package shared.ble.core

/** Error codes of the Bluetooth link, carried by [BleException]. */
object BleErrors {
    const val BLUETOOTH_OFF = 1
    const val CONNECT_FAILED = 2
    const val CONNECTION_LOST = 3
    const val BAD_FRAME = 4
    const val BAD_ANSWER = 5
    /** No reader in range. */
    const val NO_READER = 7

    class BleException(val code: Int) : Exception("Bluetooth error $code")
}
