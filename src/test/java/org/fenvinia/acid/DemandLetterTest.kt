/*
 * Checks the key-request letter that MainActivity shares from two places: the settings' mail
 * field, sent by its button or by Enter, and the dialog the demand button opens when no key is
 * stored, closed by Enter or by its positive button. Every route ends in assertLetter, which idles
 * the main looper and pops the next started activity. It expects a chooser wrapping an ACTION_SEND
 * intent, checks the subject and the text, and then checks that nothing else was started.
 */
package org.fenvinia.acid

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.fenvinia.main_screen.view.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A demand letter: the name from the settings' mail field or the no-key dialog, the
 * letter's subject and text with the demand link, in ACTION_SEND inside the share chooser.
 */
@RunWith(RobolectricTestRunner::class)
class DemandLetterTest {
    /**
     * Prefix of the demand link; the entered name is appended to it directly.
     */
    private val link = "https://acid.fenvinia.org/key?name="

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun settingsMailSendsTheLetterByButtonOrEnter() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.settings_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val name = activity.findViewById<EditText>(R.id.mail_name_edit)
        val send = activity.findViewById<View>(R.id.mail_send_button)

        name.setText("Ann")
        send.performClick()
        assertLetter(activity, "Key request from Ann", "${link}Ann", ", Ann")

        // With an empty name, the subject drops its "from" part, the link has nothing appended,
        // and the text ends in "Regards" with no comma, so the name sign-off is left out entirely.
        name.setText("")
        send.performClick()
        val text = assertLetter(activity, "Key request", link, "Regards")
        assertFalse(text.contains(","))

        name.setText("Ann")
        // Both key down and key up are sent, yet assertLetter's final null check proves only one
        // letter was started.
        name.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        name.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        assertLetter(activity, "Key request from Ann", "${link}Ann", ", Ann")
    }

    @Test
    fun withNoKeyTheMainScreenAsksForTheNameInADialog() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val demand = activity.findViewById<View>(R.id.demand_button)
        assertEquals(View.VISIBLE, demand.visibility)

        demand.performClick()
        // The cast fails the test if the latest dialog is not an AlertDialog.
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        input(dialog).setText("Ann")
        // Only key down is sent here: it alone must dismiss the dialog and send the letter.
        input(dialog).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertFalse(dialog.isShowing)
        assertLetter(activity, "Key request from Ann", "${link}Ann", ", Ann")

        demand.performClick()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        input(dialog).setText("Bob")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertFalse(dialog.isShowing)
        assertLetter(activity, "Key request from Bob", "${link}Bob", ", Bob")
    }

    private fun input(dialog: AlertDialog): EditText {
        // Depth-first search of the view tree for the first EditText; the !! below fails the test
        // if the dialog holds none.
        fun find(view: View): EditText? = view as? EditText
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(dialog.window!!.decorView)!!
    }

    /**
     * The one letter sent since the last check: its subject, and a text holding [demandLink] and
     * ending with [ending]. Returns the text.
     */
    private fun assertLetter(activity: MainActivity, subject: String, demandLink: String, ending: String): String {
        // Idles first so a send posted to the main thread has already started the chooser.
        shadowOf(Looper.getMainLooper()).idle()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val letter = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, letter.action)
        assertEquals(subject, letter.getStringExtra(Intent.EXTRA_SUBJECT))
        val text = letter.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text is the failure message, so a failed check prints the whole letter; the link
        // must be followed by a newline, which also holds when no name is appended.
        assertTrue(text, text.contains("$demandLink\n") && text.endsWith(ending))
        // Each action must start exactly one activity.
        assertNull(shadowOf(activity).nextStartedActivity)
        return text
    }
}
