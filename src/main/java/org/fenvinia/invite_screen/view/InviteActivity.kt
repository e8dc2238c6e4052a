/*
 * Drives the invitation screen: each onResume hands the current intent to the view model's
 * parseLink in the view model scope, and the outcome returns through the events LiveData to
 * stateHandler. onNewIntent only swaps the stored intent and relies on the onResume that follows
 * to parse it. Each result type sets which of the approve button, choice block and status text
 * show and what the buttons do. The approve-link and loading states finish the activity
 * themselves, while the empty state only shows a dialog.
 */
package org.fenvinia.invite_screen.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.invite.listener.FinishInviteClickListener
import app.invite.listener.InvitationLinkClickListener
import app.invite.listener.OpenMainClickListener
import app.invite.listener.ResultObserver
import app.invite.result.ApproveLinkResult
import app.invite.result.EmptyState
import app.invite.result.FailedState
import app.invite.result.InvitationLinkResult
import app.invite.result.InviteResult
import app.invite.result.LoadingState
import app.invite.result.QrCodeResult
import androidx.lifecycle.viewModelScope
import app.dynamiclink.parseLink
import kotlinx.coroutines.launch
import org.fenvinia.acid.R

class InviteActivity : AppCompatActivity() {

    /**
     * Resolved on first access, which is the observe call in onCreate, so the view model exists
     * before onResume launches parsing.
     */
    val viewModel by lazy(InviteViewModelInitializer(this, null, null))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before setContentView, since the platform rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.invite_layout)

        // Bound to this activity's lifecycle, so results are delivered only while it is started
        // and the observer is removed on destroy.
        viewModel.events.observe(this, ResultObserver(stateHandler))
    }

    override fun onResume() {
        super.onResume()
        val intent = intent ?: return
        // Runs on every resume, not just the first, so returning from another app parses the
        // current intent again.
        viewModel.viewModelScope.launch { viewModel.parseLink(intent) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so the onResume that follows reads the new link rather than
        // the one the activity was started with.
        setIntent(intent)
    }

    /**
     * Initialized during construction, so it already exists when onCreate passes it to
     * ResultObserver.
     */
    private val stateHandler: (InviteResult) -> Unit = { state ->

        when (state) {
            is FailedState ->  {
                // Failure hides the choice block and leaves only the approve button, with the
                // demand text in status_text.
                findViewById<ImageView>(R.id.demamd_approve_button).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.choise_block).visibility = View.GONE

                findViewById<TextView>(R.id.status_text).setText(R.string.title_demand_accept)

                findViewById<ImageView>(R.id.demamd_approve_button).setOnClickListener(FinishInviteClickListener(this))
            }
            is InvitationLinkResult -> {
                findViewById<ImageView>(R.id.demamd_approve_button).visibility = View.GONE
                findViewById<LinearLayout>(R.id.choise_block).visibility = View.VISIBLE


                findViewById<TextView>(R.id.status_text).visibility = View.GONE

                findViewById<Button>(R.id.cancel_invite_button).setOnClickListener(
                    FinishInviteClickListener(this))

                // Apply carries the parsed invitationLink to InvitationLinkClickListener, and
                // cancel goes to FinishInviteClickListener.
                findViewById<Button>(R.id.apply_invite_button).setOnClickListener(
                    InvitationLinkClickListener(this, state.invitationLink))
            }
            is ApproveLinkResult ->  {

                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_email_subject))
                    putExtra(Intent.EXTRA_TEXT,
                        String.format(getString(R.string.title_email_body), state.approveLink.toString()))
                }

                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Reads the text back from the share intent, so the clipboard holds exactly the
                // formatted body being shared.
                val clip = ClipData.newPlainText("label", shareIntent.getStringExtra(Intent.EXTRA_TEXT))
                clipboard.setPrimaryClip(clip)

                Toast.makeText(baseContext, getString(R.string.title_text_copied), Toast.LENGTH_SHORT).show()

                // The chooser is started before finish, so it stays up after this activity closes.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.title_approve_email_chooser)))
                finish()
            }
            is EmptyState -> {
                // The empty state leaves the screen open, and the cancel button has no listener,
                // so it only dismisses the dialog.
                AlertDialog.Builder(this).apply {
                    setMessage(R.string.title_already_exists_key)
                    setNegativeButton(R.string.title_cancel, null)
                }.create().show()
            }
            is QrCodeResult -> {
                // Only the approve button and question text change here, so choise_block keeps
                // whatever visibility it had.
                findViewById<ImageView>(R.id.demamd_approve_button).visibility = View.GONE
                findViewById<TextView>(R.id.question_text).text = getString(R.string.title_add_new_key_dialog)

                findViewById<Button>(R.id.cancel_invite_button).setOnClickListener(
                    FinishInviteClickListener(this))

                findViewById<Button>(R.id.apply_invite_button).setOnClickListener(
                    OpenMainClickListener(this, state.qrString))
            }
            is LoadingState -> {
                Toast.makeText(baseContext, R.string.title_incorrect_link, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }
}
