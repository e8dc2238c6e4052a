package lib.app.timekey.manager

/**
 * The time-key manager: fetches this phone's time keys from the time-key server and removes them.
 */
interface AppSettings {
    /**
     * Without force, a sync may be skipped when the last one was a moment ago.
     */
    suspend fun sync(force: Boolean)

    /**
     * The same call as sync.
     */
    suspend fun synchronize(force: Boolean)

    /**
     * id is the stored key's id, including its storage prefix.
     */
    suspend fun deleteTimeKey(id: String, notify: Boolean)
}
