package app.di.domain.sync.store

/**
 * What the time-key manager keeps between syncs.
 */
interface SyncStore {
    /**
     * When the time keys were last synced, in milliseconds since the epoch; 0 before the first.
     */
    var lastSyncTime: Long

    /**
     * The id this phone is known by to the time-key server, made once per install.
     */
    val phoneId: String
}
