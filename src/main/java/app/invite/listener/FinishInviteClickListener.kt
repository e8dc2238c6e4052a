/*
 * Click listener that closes the InviteActivity it was given, whichever view is clicked.
 */
package app.invite.listener

import android.view.View
import org.fenvinia.invite_screen.view.InviteActivity

class FinishInviteClickListener(
        private val activity: InviteActivity
): View.OnClickListener {

    override fun onClick(v: View) = activity.run {
        finish()
    }
}
