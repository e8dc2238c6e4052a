package app.di.data.settings

import android.content.Context
import android.graphics.Color
import app.di.domain.sync.store.SyncStore
import java.io.IOException
import java.time.Instant
import java.util.Date
import lib.app.key.KeyStore
import lib.app.timekey.manager.AppSettings
import org.lansaria.access.key.TimeKey
import org.lansaria.time_key.TimeKeyNotifications
import org.lansaria.time_key.web_service.DeleteTimeKeyBody
import org.lansaria.time_key.web_service.RequestTimeKeysBody
import org.lansaria.time_key.web_service.TimeKeyWebService

/**
 * The time-key manager: keeps the stored time keys equal to those the server lists for this phone.
 */
class AppSettingsImpl(
    private val context: Context,
    private val applicationName: String,
    private val webService: TimeKeyWebService,
    private val syncStore: SyncStore
) : AppSettings {

    override suspend fun sync(force: Boolean) {
        val now = System.currentTimeMillis()
        // A clock set back makes the difference negative, which is outside the range, so the sync
        // runs. For example, 30 000 ms after the last sync it is skipped, and at 60 000 ms it
        // runs.
        if (!force && now - syncStore.lastSyncTime in 0 until SYNC_INTERVAL_MS) return
        val response = webService.getTimeKeys(RequestTimeKeysBody(applicationName, syncStore.phoneId))
        // Throws before any key changes and before lastSyncTime is set, so the next call tries
        // again.
        val listed = response.result ?: throw IOException("Time-key server error: ${response.error?.message}")
        // Only time keys are compared, so other key types are never removed here.
        val stored = KeyStore.getKeys(context).filterIsInstance<TimeKey>()
        var added = 0
        var changed = false
        for (item in listed) {
            // The stored id is the storage prefix followed by the server's id.
            val id = TimeKey.DEFAULT_STORAGE_ID + item.id
            // Instant.parse throws on a date not in ISO-8601 instant form. That ends the sync with
            // the keys saved so far kept and lastSyncTime unchanged.
            val from = Date.from(Instant.parse(item.dateFrom))
            val till = Date.from(Instant.parse(item.dateTill))
            val old = stored.find { it.id == id }
            // Counts only ids not stored before; a changed key is not counted.
            if (old == null) added++
            if (old == null || old.mobileId != item.mobileId || old.dateFrom != from || old.dateTill != till) {
                // A stored key keeps the name, color and default flag it has on this phone.
                val key = TimeKey(
                    id, item.mobileId, from, till,
                    old?.name ?: item.name, old?.color ?: Color.WHITE, old?.isDefault ?: false
                )
                // saveKey notifies the key observers on each save, apart from the summary
                // notification below.
                KeyStore.saveKey(context, key)
                changed = true
            }
        }
        val listedIds = listed.map { TimeKey.DEFAULT_STORAGE_ID + it.id }
        // A stored time key missing from the list is removed, even one renamed on this phone.
        val removed = stored.filter { it.id !in listedIds }
        removed.forEach { KeyStore.removeKeyFromStore(context, it.id, true) }
        // Set only after every save and removal has finished.
        syncStore.lastSyncTime = now
        if (changed || removed.isNotEmpty()) {
            TimeKeyNotifications.onTimeKeysChanged(context, added, removed.size)
        }
    }

    override suspend fun synchronize(force: Boolean) = sync(force)

    /**
     * The server drops the key for this phone first, so the next sync does not bring it back; when
     * it can't, this throws and the key stays. notify says whether the key observers hear of the
     * removal.
     */
    override suspend fun deleteTimeKey(id: String, notify: Boolean) {
        // Stripping the storage prefix gives back the id the server knows.
        val serverId = id.removePrefix(TimeKey.DEFAULT_STORAGE_ID)
        val response = webService.deleteTimeKey(DeleteTimeKeyBody(applicationName, syncStore.phoneId, serverId))
        if (response.result != true) throw IOException("Time-key server error: ${response.error?.message}")
        KeyStore.removeKeyFromStore(context, id, notify)
    }

    companion object {
        /**
         * Without force, a sync within this time of the last one is skipped.
         */
        const val SYNC_INTERVAL_MS = 60_000L
    }
}
