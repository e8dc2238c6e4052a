/*
 * Scans for BLE readers, keeps the nearest result within READER_RANGE, and when the scanner
 * reports STOPPED connects to that device and sends a handshake carrying the mobile id of a key
 * chosen from the advertised payload. ScanHandler starts the scan and calls onScanStarted from its
 * constructor, so a non-null listener must be passed. Every outcome ends in finish, which reports
 * once through onAccessResult, drops the listener, detaches from and resets the connection, and
 * clears the shared instance's handler. Errors from other threads are posted as messages and
 * handled on the thread whose Looper the Handler was created on.
 */
package app.ble.scan

import android.content.Context
import android.os.Handler
import android.os.Message
import k.a.frame.BleClient
import lib.app.ble.BleScanner
import lib.app.ble.BleScanner.ScanMode
import lib.app.ble.BleScanner.ScanResult
import lib.app.ble.BleScanner.ScanState
import k.a.frame.Connection
import k.a.frame.FrameWriter
import lib.app.key.KeyStore
import org.lansaria.access.key.EncryptedKey
import org.lansaria.access.key.Key
import org.lansaria.access.key.KeyJavaBridge
import org.lansaria.access.key.NetworkKey
import shared.ble.core.BleErrors
import shared.ble.core.BleErrors.BleException
import java.io.IOException
import java.util.UUID

class BleScanManager {
    /**
     * Marked volatile because it is read and written from different threads; finish sets it back
     * to null when a scan session ends.
     */
    @Volatile var handler: ScanHandler? = null

    object ScanManagerHolder {
        val INSTANCE: BleScanManager = BleScanManager()
    }

    companion object {
        /** A reader is in range up to this distance. */
        const val READER_RANGE = 3.0
    }

    /**
     * Construction has side effects: it starts an adaptive scan on the shared scanner with this as
     * callback and calls onScanStarted immediately, before any result arrives.
     */
    class ScanHandler @Throws(IOException::class) constructor(
        private val context: Context,
        private val keys: List<Key>,
        callback: ScanListener?
    ) : Handler(),
        BleScanner.ScanCallback, Connection.Listener, HandshakeCommand.HandshakeListener {
        private var callback: ScanListener?
        private var scanType: ScanType? = null
        private var bestResult: ScanResult? = null
        private var connection: Connection? = null

        init {
            this.callback = callback
            BleScanner.Holder.instance.startScan(ScanMode.ADAPTIVE_RESULTS, this)
            this.callback!!.onScanStarted()
        }

        override fun decode(data: ByteArray): BleException? {
            return null
        }

        override fun onScanResult(result: ScanResult) {
            // Results beyond READER_RANGE are ignored; the nearest one seen is kept until the
            // scan stops.
            if (result.distance() <= READER_RANGE) {
                val bestResult = bestResult
                // Strict comparison keeps the earlier result on a tie; for distances 2.5, 1.0 and
                // then 2.0 the kept result ends at 1.0, and 4.0 would be skipped entirely.
                if (bestResult == null || result.distance() < bestResult.distance()) {
                    this.bestResult = result
                }
            }
        }

        override fun onStateChanged(state: ScanState) {
            if (state == ScanState.STOPPED) {
                val bestResult = this.bestResult
                val callback = this.callback
                if (bestResult != null && callback != null) {
                    callback.onDeviceFound()
                    // The key stays null when the payload has four or fewer characters, the
                    // character is neither 'e' nor 'n', or no key is found, so the handshake then
                    // gets a null mobile id.
                    var key: Key? = null
                    val payload = bestResult.payload()
                    // The payload character at index 4 selects which stored key is used
                    if (payload.length > 4) {
                        when (payload[4]) {
                            'e' -> {
                                scanType = ScanType.ENCRYPTED
                                key = KeyStore.findKey(EncryptedKey.DEFAULT_STORAGE_ID, keys)
                            }
                            'n' -> {
                                scanType = ScanType.NETWORK
                                key = KeyStore.findKey(NetworkKey.DEFAULT_STORAGE_ID, keys)
                            }
                        }
                    }
                    // A connection that already exists means a handshake is in progress; returning
                    // here avoids opening a second connection on a repeated STOPPED state.
                    if (connection != null) {
                        return
                    }
                    try {
                        connection = Connection( BleClient.connect( context, bestResult.device(), FrameWriter() ) )
                        connection!!.addListener(this)
                        connection!!.send(HandshakeCommand(this, key?.let { KeyJavaBridge(it).mobileId }))
                        return
                    } catch (e: BleException) {
                        finish(null, false, e)
                        return
                    }
                }
                // Reached when no result was within range or the listener was already cleared, so
                // the session ends with a NO_READER error.
                finish(null, false, BleException(BleErrors.NO_READER))
            }
        }

        override fun onError(e: BleException) {
            // Posts the error as message 1 so that finish runs in handleMessage on the handler's
            // thread instead of the calling thread.
            this.obtainMessage(1, e).sendToTarget()
        }


        private fun finish(keyId: String?, success: Boolean, e: BleException?) {
            val callback = this.callback
            // Success is reported as "E" and anything else as "N"; the listener is cleared right
            // after, so a later finish reports nothing.
            callback?.onAccessResult(if (success) "E" else "N", keyId, e)
            this.callback = null
            bestResult = null
            if (connection != null) {
                val connection = this.connection;
                if( connection!!.hasListeners()){
                    // Walks the listener list backwards so that removing by index does not shift
                    // entries that are still to be checked.
                    for (i in connection.getListeners().size - 1 downTo 0) {
                        if (connection.getListeners()?.get(i) === this) {
                            connection.removeListener(i)
                        }
                    }
                }
                connection!!.reset()
                this.connection = null
            }
            ScanManagerHolder.INSTANCE.handler = null
        }

        override fun handleMessage(message: Message) {
            when (message.what) {
                // Message 2 carries the key id in obj and success as arg1 equal to 1; message 3
                // ends the session with neither a key id nor an error.
                2 -> finish(message.obj as String?, message.arg1 == 1, null)
                1 -> finish(null, false, message.obj as BleException?)
                3 -> finish(null, false, null)
            }
        }

        enum class ScanType {
            NETWORK,
            ENCRYPTED
        }

        companion object {
            val SERVICE_UUID: UUID = UUID.fromString("6DBA3E9E-F6E0-4B65-B6A8-1C259E306918")
        }
    }


    interface ScanListener {
        fun onScanStarted()

        fun onDeviceFound()

        fun onAccessResult(result: String, keyId: String?, error: BleException?)
    }
}
