/*
 * Removes a key by id: time-key storage ids go to the time key manager, all other ids are removed
 * from KeyStore.
 */
package app.timekey.store

import android.content.Context
import lib.app.key.KeyStore
import lib.app.timekey.manager.AppSettings
import org.lansaria.access.key.TimeKey

class TimeKeyRemover(private val context: Context, private val timeKeyManager: AppSettings) :
    KeyRemover {
    override suspend fun removeKey(keyId: String) {
        if (!TimeKey.isStorageTimeKeyId(keyId)) {
            KeyStore.removeKeyFromStore(context, keyId, true)
        } else {
            try {
                timeKeyManager.deleteTimeKey(keyId, true)
            } catch (e: Exception) {
                // Any exception from deletion is printed and not rethrown, so removeKey still
                // returns normally.
                e.printStackTrace()
            }
        }
    }
}
