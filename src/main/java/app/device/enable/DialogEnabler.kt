/*
 * Wraps another ActivityCheck so that the user first sees a dialog that cannot be cancelled before
 * the wrapped request runs, while checks and result handling pass straight through to the wrapped
 * service.
 */
package app.device.enable

import android.app.Activity
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DialogEnabler(
    val service: ActivityCheck,
    @StringRes val messageRes: Int,
    @StringRes val positiveRes: Int,
    @StringRes val negativeRes: Int,
    val scope: CoroutineScope
) : ActivityCheck {
    override fun isGranted(): Boolean {
        return service.isGranted()
    }

    override fun isHandled(resultCode: Int) = service.isHandled(resultCode)

    override suspend fun requestPermission(activity: Activity, requestCode: Int) : Boolean {
        // The caller stays suspended until a button resumes it: the negative button resumes it
        // with false, the positive one with whatever the wrapped request returns, launched in
        // scope because that request itself suspends.
        return suspendCoroutine {
            AlertDialog.Builder(activity)
                .setMessage(messageRes)
                .setPositiveButton(positiveRes) { _, _ ->
                    // the wrapped service's answer resumes the suspended request
                    scope.launch { it.resume(service.requestPermission(activity, requestCode)) }
                }
                .setNegativeButton(negativeRes) { _, _ ->
                    it.resume(false)
                }
                .setCancelable(false)
                .show()
        }
    }
}
