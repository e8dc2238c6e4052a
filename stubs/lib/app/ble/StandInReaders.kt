// Stands in for the door readers around the phone: a test or a run places readers in range here.
package lib.app.ble

import k.a.frame.FrameWriter
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The readers in range. Wire format (UTF-8 text in FrameWriter frames, fields split by '|'):
 * handshake "HS|<mobile id>" -> "GRANTED|<mobile id>" or "DENIED|<mobile id>";
 * key request "KEY|<mobile ids the phone holds>..." -> "ISSUED|<key type>|<mobile id>|<key params>..." or
 * "REFUSED|<ALREADY_EXIST, REJECTED, NO_KEY_LEFT or NO_MASTERCARD>".
 */
object StandInReaders {
    private val readers = CopyOnWriteArrayList<Reader>()

    /**
     * A reader advertising [payload] (index 4: 'e' encrypted, 'n' network key) at [distance] metres. It grants
     * a handshake whose mobile id is in [accepted]. To a key request it issues a [keyType] key ("personal",
     * "encrypted", "network", "company" with params profile id and name) with the next mobile id of
     * [toIssue], which it then accepts; or it refuses: with [refusal] when set, ALREADY_EXIST when the
     * phone holds a mobile id it accepts, NO_KEY_LEFT when [toIssue] is used up.
     */
    class Reader(
        val deviceId: String,
        val payload: String,
        val distance: Double,
        accepted: Collection<String> = emptyList(),
        val keyType: String = "personal",
        val keyParams: List<String> = emptyList(),
        toIssue: Collection<String> = emptyList(),
        val refusal: String? = null
    ) {
        val accepted: MutableSet<String> = accepted.toMutableSet()
        val toIssue = ArrayDeque(toIssue)

        /** Reads a request frame and answers it in a frame. */
        @Synchronized
        fun answer(frame: ByteArray): ByteArray {
            val writer = FrameWriter()
            val request = String(writer.read(frame)).split("|")
            val answer = when (request[0]) {
                "HS" -> (if (request[1] in accepted) "GRANTED|" else "DENIED|") + request[1]
                "KEY" -> issue(request.drop(1))
                else -> "ERROR"
            }
            return writer.write(answer.toByteArray())
        }

        private fun issue(held: List<String>): String = when {
            refusal != null -> "REFUSED|$refusal"
            held.any { it in accepted } -> "REFUSED|ALREADY_EXIST"
            toIssue.isEmpty() -> "REFUSED|NO_KEY_LEFT"
            else -> {
                val mobileId = toIssue.removeFirst()
                accepted += mobileId
                (listOf("ISSUED", keyType, mobileId) + keyParams).joinToString("|")
            }
        }
    }

    /**
     * Puts [reader] in range (in place of one with its device id) and tells the radio's
     * [BleScanner.onReaderInRange].
     */
    fun place(reader: Reader) {
        remove(reader.deviceId)
        readers.add(reader)
        BleScanner.Holder.instance.onReaderInRange?.invoke(reader.deviceId)
    }

    fun remove(deviceId: String) {
        readers.removeAll { it.deviceId == deviceId }
    }

    fun clear() {
        readers.clear()
    }

    fun inRange(): List<Reader> = readers.toList()

    fun find(deviceId: String): Reader? = readers.firstOrNull { it.deviceId == deviceId }
}
