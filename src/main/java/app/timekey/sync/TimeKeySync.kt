/*
 * Forwards time key syncing to the manager, passing the force flag unchanged.
 */
package app.timekey.sync

import lib.app.timekey.manager.AppSettings

class TimeKeySync(private val timeKeyManager: AppSettings) : TimeKeySyncer{
    override suspend fun syncTimeKeys(force: Boolean) {
        timeKeyManager.sync(force)
    }
}
