package app.permission.request

import android.app.Activity
import app.device.enable.ActivityCheck
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PermissionRequestFlow(
    private val activity: Activity,
    private val requestCode: Int,
    private val scope: CoroutineScope
) : StorageGateway {

    private var items = emptyArray<ActivityCheck>()
    // Items whose check did not succeed
    private val failedItems = mutableListOf<ActivityCheck>()
    private var continuation: Continuation<Boolean>? = null
    private var index = 0

    /**
     * Called with each activity result; advances to the next item only after the current one is
     * recorded.
     */
    override suspend fun onCheckResult(requestCode: Int, resultCode: Int) {

        if (this.requestCode != requestCode) return

        // Ignores results that arrive when no check is in progress.
        if(items.isEmpty()) return

        if (!items[index].isHandled(resultCode)) {
            failedItems.add(items[index])
        }

        // After the last item the outcome is reported instead of advancing.
        if (index >= this.items.lastIndex) {
            finish()
            return
        }


        index++

        checkItem(items[index])
    }

    override suspend fun requestChecks(items: Array<ActivityCheck>): Boolean {

        // Resets state from any earlier run so leftover items cannot leak into this one.
        index = 0
        this.items = emptyArray()
        failedItems.clear()
        continuation = null

        val pendingItems = items
            .filterNot {
            it.isGranted
        }.toTypedArray()

        // Nothing to request when every item is already granted, so no suspension happens.
        if (pendingItems.isEmpty()) {
            return true
        }

        return suspendCoroutine {
            continuation = it
            this@PermissionRequestFlow.items = pendingItems
            scope.launch {
                checkItem(pendingItems[index])
            }
        }
    }

    private suspend fun checkItem(activityCheck: ActivityCheck) {
        // True means a result will come later through onCheckResult; false means the item failed at
        // once.
        if (activityCheck.requestPermission(activity, requestCode)) {
            return
        }
        // An immediately failing item finishes the flow when it is the last one; otherwise the
        // next item is checked.
        failedItems.add(items[index])
        if (index >= this.items.lastIndex) {
            finish()
        } else {
            index++
            checkItem(items[index])
        }
    }

    private fun finish() {
        // Resumes with true only when no item failed.
        if (failedItems.isEmpty()) {
            continuation?.resume(true)
        } else {
            continuation?.resume(false)
        }
        index = 0
        items = emptyArray()
        failedItems.clear()
        continuation = null
    }
}
