package org.fenvinia.acid

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.TimeUnit
import lib.app.ble.StandInReaders
import lib.app.key.KeyStore
import org.fenvinia.main_screen.view.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.lansaria.access.key.CompanyKey
import org.lansaria.access.key.KeyJavaBridge
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * The settings' desktop-key button asks the nearest reader in range for a key over
 * Bluetooth (through MainActivity's NfcCallback.onStop()), stores what it issues and shows the
 * outcome.
 */
@RunWith(RobolectricTestRunner::class)
class DesktopKeyTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun setUp() {
        // Bluetooth is on before the activity is built and the settings are opened.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<View>(R.id.settings_button).performClick()
        ShadowLooper.idleMainLooper()
    }

    @After
    fun tearDown() {
        main.destroy()
        // Placed readers carry over between tests unless they are cleared.
        StandInReaders.clear()
        stopKoin()
    }

    private fun text(id: Int) = main.get().findViewById<TextView>(id).text.toString()

    /** Presses the desktop-key button and lets the scan (1 s) and the request run. */
    private fun requestKey() {
        main.get().findViewById<View>(R.id.desktop_key_request_text).performClick()
        assertEquals(app.getString(R.string.request_started), text(R.id.status_text))
        // Advances the main looper's clock by 1 s, the scan's length, so the scan ends and the
        // request to the chosen reader runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    @Test
    fun readerIssuesAKeyThatIsStoredAndThenRefusesASecond() {
        // This reader issues "c-1" first, then "c-2". Its keyParams become the key's profile id 12
        // and name "Acme".
        StandInReaders.place(StandInReaders.Reader("desk", "ACIDp", 1.0, keyType = "company",
            keyParams = listOf("12", "Acme"), toIssue = listOf("c-1", "c-2")))
        assertEquals(app.getString(R.string.title_no_key), text(R.id.key_text))
        requestKey()
        assertEquals(app.getString(R.string.request_success), text(R.id.status_text))
        val key = KeyStore.getKeys(app).single() as CompanyKey
        assertEquals("c-1", KeyJavaBridge(key).mobileId)
        assertEquals(12, key.profileId)
        assertEquals("Acme", key.name)
        // The first key is the default one, and the main screen selects it.
        assertTrue(key.isDefault)
        assertEquals("Acme", text(R.id.key_text))

        // The phone tells the reader which keys it holds; the reader has given it one already.
        requestKey()
        assertEquals(app.getString(R.string.request_already_exist), text(R.id.status_text))
        assertEquals(1, KeyStore.getKeys(app).size)
    }

    @Test
    fun refusalIsShownAndNoReaderInRangeIsUnknown() {
        // A reader that refuses with "REJECTED" is shown as request_rejected.
        StandInReaders.place(StandInReaders.Reader("desk", "ACIDp", 1.0, toIssue = listOf("p-1"), refusal = "REJECTED"))
        requestKey()
        assertEquals(app.getString(R.string.request_rejected), text(R.id.status_text))

        // 5 m is beyond the 3 m the access scan takes as in range.
        StandInReaders.place(StandInReaders.Reader("desk", "ACIDp", 5.0, toIssue = listOf("p-1")))
        requestKey()
        assertEquals(app.getString(R.string.request_unknown), text(R.id.status_text))
        // Neither the refusal nor the out-of-range reader stored a key.
        assertTrue(KeyStore.getKeys(app).isEmpty())
    }
}
