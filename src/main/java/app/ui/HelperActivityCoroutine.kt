/*
 * Suspends until a request is resolved, then runs exactly one of prompt.onAccepted or
 * prompt.onDenied.
 */
package app.ui

import android.content.Intent
import app.key.model.PermissionPrompt
import app.permission.PermissionHolder
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.fenvinia.core.requester.HelperActivity
import org.fenvinia.main_screen.view.MainActivity

class HelperActivityCoroutine(
    private val activity: MainActivity,
    private val prompt: PermissionPrompt
) {

    // Asks through HelperActivity unless the request is already satisfied
    suspend fun invoke() {
        val request = prompt.request
        val granted = suspendCoroutine { continuation ->
            if (request.isEnabled) {
                continuation.resume(true)
            } else {
                // The continuation and request are stored in PermissionHolder before
                // HelperActivity starts. The coroutine stays suspended until that stored
                // continuation is resumed with a Boolean; resuming it twice throws.
                PermissionHolder.continuation = continuation
                PermissionHolder.request = request
                activity.startActivity(Intent(activity, HelperActivity::class.java))
            }
        }
        // true runs onAccepted, and false runs onDenied.
        if (granted) prompt.onAccepted()
        else prompt.onDenied()
    }
}
