/*
 * On click, resolves the invitation link into an approve link, using the indexing-link string
 * resource. It posts either an ApproveLinkResult or a FailedState to the activity's view model
 * events.
 */
package app.invite.listener

import android.net.Uri
import android.view.View
import androidx.lifecycle.viewModelScope
import app.invite.result.ApproveLinkResult
import app.invite.result.FailedState
import kotlinx.coroutines.launch
import org.fenvinia.acid.R
import org.fenvinia.invite_screen.view.InviteActivity
import org.lansaria.Api

class InvitationLinkClickListener(
        private val activity: InviteActivity,
        private val invitationLink: Uri
): View.OnClickListener {

    override fun onClick(v: View) {
        val viewModel = activity.viewModel
        // viewModelScope cancels this work when the view model is cleared and runs on the main
        // thread, so setting LiveData value below is allowed.
        viewModel.viewModelScope.launch {
            val approveUrl = Api.parseInvitationUrl(
                    context = viewModel.context,
                    indexingLink = viewModel.context.getString(R.string.indexing_link),
                    invitationUrl = invitationLink
            )
            // A link that cannot be parsed is reported as a failure
            val event = approveUrl?.let { ApproveLinkResult(approveLink = it) } ?: FailedState.INSTANCE
            viewModel.events.value = event
        }
    }
}
