/*
 * Keeps both SyncStore values in Preference, under the two names in the companion object.
 */
package app.di.domain.sync.store

import app.di.data.preference.Preference
import java.util.UUID

class SyncStoreImpl(private val preference: Preference) : SyncStore {
    /**
     * Reads 0 until the first sync stores a time.
     */
    override var lastSyncTime: Long
        get() = preference.getLong(LAST_SYNC_TIME, 0L)
        set(value) = preference.putLong(LAST_SYNC_TIME, value)

    /**
     * The first read makes a random UUID and stores it, and every later read returns that stored
     * id.
     */
    override val phoneId: String
        get() = preference.getString(PHONE_ID)
            ?: UUID.randomUUID().toString().also { preference.putString(PHONE_ID, it) }

    companion object {
        const val LAST_SYNC_TIME = "time_keys_last_sync"
        const val PHONE_ID = "phone_id"
    }
}
