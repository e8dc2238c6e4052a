/*
 * Opens MainActivity with the scanned QR string attached as an extra, then closes the invite
 * screen.
 */
package app.invite.listener

import android.content.Intent
import android.view.View
import org.fenvinia.invite_screen.view.InviteActivity
import org.fenvinia.main_screen.view.MainActivity

class OpenMainClickListener(
        private val activity: InviteActivity,
        private val qrString: String
): View.OnClickListener {

    override fun onClick(v: View) = activity.run {
        val intent = Intent(this, MainActivity::class.java).apply {
            putExtra(MainActivity.REQUEST_KEY_VIA_QR, qrString)
        }
        startActivity(intent)
        // Finishing after starting MainActivity removes the invite screen from the back stack.
        finish()
    }
}
