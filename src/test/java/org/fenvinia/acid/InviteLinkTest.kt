/*
 * Opens InviteActivity with ACTION_VIEW intents for various links and checks what it shows and
 * does. Invitation links copy a mail text to the clipboard and share it; links without parameters
 * show an error state; accept links request a key from KeyServerStub; id links either hand the
 * code to MainActivity or report that the key is already stored. Long dynamic links are resolved
 * to the link they carry, and a new intent is read on resume. The helpers open, click and idle
 * each run the main looper so that posted UI work lands before the checks.
 */
package org.fenvinia.acid

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import java.net.ServerSocket
import java.util.concurrent.TimeUnit.MILLISECONDS
import lib.app.key.KeyStore
import org.fenvinia.invite_screen.view.InviteActivity
import org.fenvinia.main_screen.view.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.lansaria.Api
import org.lansaria.access.key.KeyJavaBridge
import org.lansaria.access.key.PersonalKey
import org.lansaria.stub.KeyServerStub
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * Invite and key links: a link opens InviteActivity, which resolves it through the
 * Dynamic Links stand-in and offers what the link is.
 */
@RunWith(RobolectricTestRunner::class)
class InviteLinkTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        System.setProperty("acid.key.server", "http://127.0.0.1:${KeyServerStub.start(0)}/")
        // No time-key server listens there.
        System.setProperty("acid.timekey.server", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
    }

    @After
    fun tearDown() {
        stopKoin()
        KeyServerStub.stop()
        System.clearProperty("acid.key.server")
        System.clearProperty("acid.timekey.server")
    }

    /**
     * Runs only the main-thread work that is already due; it does not advance the clock.
     */
    private fun idle() = ShadowLooper.idleMainLooper()

    /**
     * setup() creates, starts and resumes the activity, and the idle then runs the work it posted
     * while reading the link.
     */
    private fun open(link: String): ActivityController<InviteActivity> =
        Robolectric.buildActivity(InviteActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            .setup().also { idle() }

    private fun InviteActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Only VISIBLE counts as shown, so both GONE and INVISIBLE count as hidden.
     */
    private fun InviteActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * The !! fails the test if nothing was copied; only the first clip item is read.
     */
    private fun clipboard() =
        app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun acceptedInvitationIsCopiedAndSharedByMail() {
        val activity = open("https://acid.fenvinia.org/group/invite?inviter=ann&code=42").get()
        assertTrue(activity.shown(R.id.choise_block))
        activity.click(R.id.apply_invite_button)

        // The expected body is title_email_body filled with indexing_link plus the invitation's
        // own query, so inviter and code are carried over unchanged.
        val body = app.getString(R.string.title_email_body, "${app.getString(R.string.indexing_link)}?inviter=ann&code=42")
        assertEquals(body, clipboard())
        assertEquals(app.getString(R.string.title_text_copied), ShadowToast.getTextOfLatestToast())
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(app.getString(R.string.title_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(body, mail.getStringExtra(Intent.EXTRA_TEXT))
        // Sharing finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun invitationWithoutParametersFailsAndCancelCloses() {
        // A link with no query: applying it shows the approve button and the demand-accept status,
        // and the activity stays open until approve is pressed.
        val activity = open("https://invite/").get()
        activity.click(R.id.apply_invite_button)
        assertTrue(activity.shown(R.id.demamd_approve_button))
        assertFalse(activity.shown(R.id.choise_block))
        assertEquals(app.getString(R.string.title_demand_accept), activity.findViewById<TextView>(R.id.status_text).text)
        assertFalse(activity.isFinishing)
        activity.click(R.id.demamd_approve_button)
        assertTrue(activity.isFinishing)

        // A link with only a code: cancel closes the activity without starting anything.
        val other = open("https://invite/?code=1").get()
        other.click(R.id.cancel_invite_button)
        assertTrue(other.isFinishing)
        assertEquals(null, shadowOf(other).nextStartedActivity)
    }

    @Test
    fun acceptLinkRequestsTheKeyOfItsCodeOrFails() {
        val activity = open("https://acid.fenvinia.org/accept?id=Pdoor-7").get()
        assertEquals(app.getString(R.string.title_incorrect_link), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        // The key server's answer arrives off the main thread.
        val deadline = System.currentTimeMillis() + 5000
        // The key is stored under "personal" followed by the id; each round advances the looper
        // clock 50 ms and also sleeps 50 ms of real time, for up to 5 s.
        while (Api.getKey(app, "personalPdoor-7") == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(50, MILLISECONDS)
            Thread.sleep(50)
        }
        // The stored mobile id is the one the stub issues for this code.
        assertEquals(KeyServerStub.mobileIdOf("Pdoor-7"), KeyJavaBridge(Api.getKey(app, "personalPdoor-7")!!).mobileId)

        // An accept link with no id shows the error state and stays open.
        val failed = open("https://accept/?name=ann").get()
        assertTrue(failed.shown(R.id.demamd_approve_button))
        assertFalse(failed.isFinishing)
    }

    @Test
    fun idLinkOffersANewKeyToMainScreenAndSaysWhenItIsStored() {
        // The stored name "personalPstored" matches the id Pstored in the link opened next, so a
        // dialog says the key already exists instead of offering it.
        KeyStore.saveKey(app, PersonalKey("personalPstored", "mobile-1"))
        open("https://acid.fenvinia.org/key?id=Pstored")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.title_already_exists_key),
            dialog.findViewById<TextView>(android.R.id.message).text.toString())

        // A new id shows the add-key question; applying it starts MainActivity with the id in
        // REQUEST_KEY_VIA_QR and finishes.
        val activity = open("https://acid.fenvinia.org/key?id=Pnew").get()
        assertEquals(app.getString(R.string.title_add_new_key_dialog), activity.findViewById<TextView>(R.id.question_text).text)
        activity.click(R.id.apply_invite_button)
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("Pnew", main.getStringExtra(MainActivity.REQUEST_KEY_VIA_QR))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun longDynamicLinkIsResolvedToTheLinkItCarries() {
        // The inner link is URL-encoded into the link parameter; once resolved, it behaves like
        // opening that id link directly.
        val inner = Uri.encode("https://acid.fenvinia.org/key?id=Pinner")
        val activity = open("https://acid.page.link/?link=$inner&apn=org.fenvinia.acid").get()
        activity.click(R.id.apply_invite_button)
        assertEquals("Pinner", shadowOf(activity).nextStartedActivity.getStringExtra(MainActivity.REQUEST_KEY_VIA_QR))
    }

    @Test
    fun newIntentIsReadOnTheNextResume() {
        val controller = open("https://acid.fenvinia.org/key?id=Pfirst")
        val activity = controller.get()
        assertTrue(activity.shown(R.id.status_text))
        // The new intent arrives while the activity is paused, and only the resume reads it: the
        // status text of the id link is then hidden, and applying the invitation copies a body
        // ending in its code 9.
        controller.pause()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://invite/?code=9")))
        controller.resume()
        idle()
        assertFalse(activity.shown(R.id.status_text))
        activity.click(R.id.apply_invite_button)
        assertTrue(clipboard().endsWith("${app.getString(R.string.indexing_link)}?code=9"))
    }
}
