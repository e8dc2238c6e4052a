/*
 * A background worker that, when run, calls synchronize(true) on the injected AppSettings on the
 * IO dispatcher, waits for it to finish and then reports success.
 */
package org.lansaria.time_key.push.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import lib.app.timekey.manager.AppSettings
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class OnMessageDeletedWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params), KoinComponent {

    /**
     * Resolved lazily through Koin on first access, which happens inside doWork.
     */
    private val timeKeyManager: AppSettings by inject()

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {

        // Awaited at once, so this runs in sequence; the value synchronize returns is ignored.
        val job = async { timeKeyManager.synchronize(true) }
        job.await()
        Result.success()
    }
}
