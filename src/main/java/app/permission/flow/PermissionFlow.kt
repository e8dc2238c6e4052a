/*
 * Suspends a caller until a set of runtime permissions is granted or refused. hasPermissions
 * returns true at once when every permission is already granted; otherwise it stores the
 * continuation and asks the system. onPermissionResult then resumes that continuation with true
 * only if nothing was denied or left out, and clears the shared state. Both methods share
 * pendingPermissions and pending, so a second request made before the result arrives replaces the
 * stored continuation.
 */
package app.permission.flow

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import android.app.Activity
import android.content.pm.PackageManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope

class PermissionFlow(
    private val activity: Activity,
    private val requestCode: Int,
    private val scope: CoroutineScope
) : PermissionHandler {

    private var pendingPermissions: Array<out String> = emptyArray()
    private var pending: Continuation<Boolean>? = null

    override suspend fun hasPermissions(permissions: Array<out String>): Boolean {

        // The filtered array only decides whether to ask at all. For example, asking for [A, B]
        // with A already granted leaves [B], which is not empty, so both are requested.
        pendingPermissions = permissions.filterNot {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }.toTypedArray()

        if (pendingPermissions.isEmpty()) {
            return true
        }

        // Stores every requested name, not just the ungranted ones, so onPermissionResult treats
        // any of them absent from the result as denied.
        pendingPermissions = permissions

        return suspendCoroutine { cont ->
            pending = cont
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
        }
    }

    override suspend fun onPermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        if(this.requestCode != requestCode) return

        val deniedPermissions = mutableListOf<String>()

        // Relies on grantResults having at least as many entries as permissions, with matching
        // indices.
        permissions.indices.forEach { index ->
            if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permissions[index])
            }
        }

        // Requested permissions missing from the result count as denied, so an interrupted request
        // (empty results) resumes with false
        pendingPermissions.forEach { permission ->
            if (!permissions.contains(permission)) {
                deniedPermissions.add(permission)
            }
        }

        // For example, results [GRANTED, DENIED] put the second name in the list, so the caller
        // resumes with false.
        if (deniedPermissions.isEmpty()) {
            pending?.resume(true)
        } else {
            pending?.resume(false)
        }

        pendingPermissions = emptyArray()
        pending = null
    }
}
