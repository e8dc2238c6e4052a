/*
 * Implements SyncWorker by holding the time-key manager, the sync store, the preferences and a
 * coroutine scope, and it declares no methods.
 */
package app.di.domain.sync

import app.di.data.preference.Preference
import app.di.domain.sync.store.SyncStore
import kotlinx.coroutines.CoroutineScope
import lib.app.timekey.manager.AppSettings

class SyncWorkerImpl(
    private val timeKeyManager: AppSettings,
    private val syncStore: SyncStore,
    private val preference: Preference,
    private val scope: CoroutineScope
) : SyncWorker
