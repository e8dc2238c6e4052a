package app.ble.scan

import android.os.Handler
import k.a.frame.Connection
import shared.ble.core.BleErrors
import shared.ble.core.BleErrors.BleException

/**
 * Sends the key's mobile id to the reader ("HS|<mobile id>") and hands its answer ("GRANTED|<mobile id>"
 * or "DENIED|<mobile id>") to the listener as message 2: obj the mobile id, arg1 1 when granted.
 */
class HandshakeCommand<T>(private val listener: T, private val mobileId: String?) : Connection.Command
        where T : Handler, T : HandshakeCommand.HandshakeListener {

    /** Gets an answer that is neither a grant nor a denial. */
    interface HandshakeListener {
        fun onError(e: BleException)
    }

    // A null mobileId sends "HS|" with an empty id.
    override fun request(): ByteArray = "HS|${mobileId.orEmpty()}".toByteArray()

    override fun onAnswer(data: ByteArray) {
        val answer = String(data).split("|")
        // An answer with more or fewer than one separator, or with any other first word, goes to
        // onError and no message is sent.
        if (answer.size != 2 || answer[0] !in listOf("GRANTED", "DENIED")) {
            listener.onError(BleException(BleErrors.BAD_ANSWER))
            return
        }
        // A grant for a different mobile id counts as a denial, so arg1 is 0.
        val granted = answer[0] == "GRANTED" && answer[1] == mobileId.orEmpty()
        listener.obtainMessage(2, if (granted) 1 else 0, 0, mobileId).sendToTarget()
    }
}
