/*
 * Runs MainActivity's access button against StandInReaders placed at given distances, with
 * Bluetooth and location on and one default EncryptedKey saved before the activity is created.
 * pressAccess clicks the button and, when told to, answers the fine-location prompt through the
 * HelperActivity that the click started. The outcome is then read from the status text after one
 * second of main-looper time. Work off the main thread is awaited with waitUntil, which polls in
 * real time. tearDown destroys the activity, clears the placed readers, stops Koin and the
 * key-server stub, and clears its property.
 */
package org.fenvinia.acid

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.TimeUnit
import lib.app.ble.StandInReaders
import lib.app.key.KeyStore
import org.fenvinia.core.requester.HelperActivity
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
import org.lansaria.access.key.EncryptedKey
import org.lansaria.stub.KeyServerStub
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * The main screen's access button opens the nearest door reader in range with the
 * selected key, after the location prompt (HelperActivity) when it is needed.
 */
@RunWith(RobolectricTestRunner::class)
class DoorAccessTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // Location services and the GPS provider are on, so across the tests only the permission
        // decides whether a prompt appears.
        val location = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        location.setLocationEnabled(true)
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Its mobile id "m-1" is what the readers list in accepted.
        KeyStore.saveKey(app, EncryptedKey("encrypted1", "m-1", isDefault = true))
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        main.destroy()
        StandInReaders.clear()
        stopKoin()
        // Only one test starts the stub and sets the property, but both are cleared after every
        // test.
        KeyServerStub.stop()
        System.clearProperty("acid.key.server")
    }

    private fun status() = main.get().findViewById<TextView>(R.id.status_text).text.toString()

    /** Idles the main looper until [done], for up to [millis]: work off it needs real waiting. */
    private fun waitUntil(millis: Long, done: () -> Boolean) {
        // The loop ends when done holds or the time runs out; it never fails by itself, so the
        // caller asserts afterwards.
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Presses the access button; the HelperActivity it starts, if any, answers the permission. */
    private fun pressAccess(grant: Boolean? = null) {
        main.get().findViewById<View>(R.id.access_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // With null, no prompt is expected and the next started activity is not read.
        if (grant != null) {
            val helper = Robolectric.buildActivity(HelperActivity::class.java,
                shadowOf(main.get()).nextStartedActivity).setup().get()
            val names = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
            assertEquals(names.toList(), shadowOf(helper).lastRequestedPermission.requestedPermissions.toList())
            if (grant) shadowOf(app).grantPermissions(*names)
            val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            // HelperActivity.REQUEST_CODE is the code the result must carry for the helper to act
            // on it.
            helper.onRequestPermissionsResult(HelperActivity.REQUEST_CODE, names, intArrayOf(result))
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(helper.isFinishing)
        }
    }

    @Test
    fun accessButtonAsksForLocationThenOpensTheReaderInRange() {
        StandInReaders.place(StandInReaders.Reader("door", "ACIDe", 1.0, accepted = listOf("m-1")))
        pressAccess(grant = true)
        // The started status is set at once on the press, before any scan result.
        assertEquals(app.getString(R.string.access_started), status())
        // The light indicator blinks while the scan runs (the Timer ticks on its own thread).
        waitUntil(2000) { main.get().isSearching }
        assertTrue(main.get().isSearching)

        // One second of looper time lets the scan finish, after which the indicator stops.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(app.getString(R.string.access_granted), status())
        assertFalse(main.get().isSearching)
    }

    @Test
    fun readerOutOfRangeOrRefusingIsReportedAndSensitivityWidensTheRange() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // 3.5 m is beyond the 3 m the scan takes: no reader in range.
        StandInReaders.place(StandInReaders.Reader("door", "ACIDe", 3.5, accepted = listOf("m-1")))
        pressAccess()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(app.getString(R.string.access_empty), status())

        // Three levels more sensitive, the same reader is estimated at 2.5 m.
        Api.setPowerCorrection(app, 3)
        // Same reader, same press: only the power correction changed the outcome from access_empty
        // to access_granted.
        pressAccess()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(app.getString(R.string.access_granted), status())

        // A reader in range that accepts no mobile id gives access_denied, which differs from
        // access_empty for no reader in range.
        StandInReaders.place(StandInReaders.Reader("door", "ACIDe", 1.0))
        pressAccess()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(app.getString(R.string.access_denied), status())
    }

    @Test
    fun aFirstKeyFromACodeOpensTheDoorAtOnce() {
        // The setUp activity is destroyed and its key removed, so the new activity starts with no
        // key and with the code passed in REQUEST_KEY_VIA_QR.
        main.destroy()
        KeyStore.removeKeyFromStore(app, "encrypted1", false)
        System.setProperty("acid.key.server", "http://127.0.0.1:${KeyServerStub.start(0)}/")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val link = Intent(app, MainActivity::class.java).putExtra(MainActivity.REQUEST_KEY_VIA_QR, "Edoor-1")
        main = Robolectric.buildActivity(MainActivity::class.java, link).setup()
        // Waits up to 5 s for the key from the code to be stored, which the qr_success status
        // signals.
        waitUntil(5000) { status() == app.getString(R.string.qr_success) }
        // The reader accepts the mobile id that the stub issues for this code, so access works
        // only with the newly stored key.
        StandInReaders.place(StandInReaders.Reader("door", "ACIDe", 1.0, accepted = listOf(KeyServerStub.mobileIdOf("Edoor-1"))))
        pressAccess()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(app.getString(R.string.access_granted), status())
    }

    @Test
    fun refusedLocationPermissionStartsNoScan() {
        StandInReaders.place(StandInReaders.Reader("door", "ACIDe", 1.0, accepted = listOf("m-1")))
        pressAccess(grant = false)
        // Two seconds of looper time, more than a scan takes, still leave the status empty: no
        // scan started.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals("", status())
    }
}
