/*
 * Declares one suspending call that syncs the time keys, taking a force flag.
 */
package app.timekey.sync

interface TimeKeySyncer {
    suspend fun syncTimeKeys(force: Boolean)
}
