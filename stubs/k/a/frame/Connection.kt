// Stands in for the phone's Bluetooth radio link to a door reader: commands sent over a BleClient.
package k.a.frame

import shared.ble.core.BleErrors.BleException

/** Sends commands over [client]; each answer is offered to the listeners, then to the command. */
class Connection(private val client: BleClient) {
    private val listeners = ArrayList<Listener>()

    interface Listener {
        /** Checks an answer; a returned error goes to [onError] and the command does not get the answer. */
        fun decode(data: ByteArray): BleException?

        fun onError(e: BleException)
    }

    interface Command {
        fun request(): ByteArray

        fun onAnswer(data: ByteArray)
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun hasListeners(): Boolean = listeners.isNotEmpty()

    fun getListeners(): List<Listener> = listeners

    fun removeListener(index: Int) {
        listeners.removeAt(index)
    }

    @Throws(BleException::class)
    fun send(command: Command) {
        val answer = client.exchange(command.request())
        for (listener in listeners.toList()) {
            listener.decode(answer)?.let {
                listener.onError(it)
                return
            }
        }
        command.onAnswer(answer)
    }

    /** Drops the listeners and closes the link. */
    fun reset() {
        listeners.clear()
        client.close()
    }
}
