/*
 * Adapts a lambda into a LiveData observer, forwarding each emitted InviteResult.
 */
package app.invite.listener

import androidx.lifecycle.Observer
import app.invite.result.InviteResult

class ResultObserver(
        private val handler: (InviteResult) -> Unit
): Observer<InviteResult> {

    override fun onChanged(result: InviteResult) = handler(result)
}
