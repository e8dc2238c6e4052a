/*
 * Drives the settings screen under Robolectric: each test opens MainActivity, clicks the settings
 * button, works SettingsFragment's controls and checks the choices Api reports, the activities
 * started and, for NFC, what NfcAccessService answers. Bluetooth, GPS, permissions, brand and the
 * NFC feature are set through shadows before the screen opens.
 */
package org.fenvinia.acid

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Application
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.nfc.NfcAdapter
import android.os.Build
import android.view.View
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.settings.screen.SettingsFragment
import java.net.ServerSocket
import java.util.concurrent.TimeUnit.MILLISECONDS
import lib.app.ble.BleScanner
import lib.app.ble.StandInReaders
import lib.app.key.KeyStore
import org.fenvinia.core.requester.HelperActivity
import org.fenvinia.main_screen.view.MainActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.lansaria.Api
import org.lansaria.access.key.PersonalKey
import org.lansaria.access.nfc.NfcAccessService
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

/**
 * The access settings: MainActivity's settings button opens SettingsFragment, whose
 * switches, seek bar and battery button go through AccessViewModel to Api.
 */
@RunWith(RobolectricTestRunner::class)
class AccessSettingsTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Port 0 lets ServerSocket take a free local port, closed again by use before the URL is
     * built.
     */
    @Before
    fun setUp() {
        // No time-key server listens there: the main screen's first sync changes nothing.
        System.setProperty("acid.timekey.server", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
    }

    @After
    fun tearDown() {
        // Stops the global Koin context the Application start set up, so the next test's
        // Application can start one again.
        stopKoin()
        System.clearProperty("acid.timekey.server")
        StandInReaders.clear()
        // The triggers outlive the test's Application: turned off here, while it is still theirs.
        Api.requestAccessByScreenOn(app, false, "", "", 0, "")
        Api.requestAccessHandsFree(app, false, "", "", 0, "")
    }

    /**
     * Advances the main looper clock by millis and runs what is then due; with 0 it only runs
     * tasks already queued.
     */
    private fun idle(millis: Long = 0) = ShadowLooper.idleMainLooper(millis, MILLISECONDS)

    /** Bluetooth and GPS on; fine location as given. */
    private fun phone(fineLocation: Boolean = true) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        if (fineLocation) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        else shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION)
    }

    private fun openSettings(): Pair<MainActivity, View> {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before the click.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.settings_button).performClick()
        // Runs the fragment transaction posted by the click; without it first would find no
        // SettingsFragment and throw.
        idle()
        return activity to activity.supportFragmentManager.fragments.first { it is SettingsFragment }.requireView()
    }

    /**
     * For an unlisted brand the battery button stays hidden; for a listed one whose screen
     * resolves it shows while either feature is on and opens that screen.
     */
    @Test
    fun switchesSaveTheChoiceAndOfferTheVendorBatteryScreen() {
        phone()
        // BRAND is a static field of Build, set by reflection; each brand is set before the screen
        // is opened again.
        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", "google")
        val unlisted = openSettings().second
        unlisted.findViewById<Switch>(R.id.screen_on_switch).performClick()
        idle()
        assertTrue(Api.isRequestAccessByScreenOnEnabled(app))
        assertEquals(View.GONE, unlisted.findViewById<View>(R.id.battery_optimization_disabling_button).visibility)

        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", "Xiaomi")
        val vendor = ComponentName(app.getString(R.string.xiaomi_pkg_battery_opt), app.getString(R.string.xiaomi_cls_battery_opt))
        // Registering the vendor's component, built from the app's string resources for that
        // brand, lets it resolve.
        shadowOf(app.packageManager).addActivityIfNotPresent(vendor)
        val (activity, view) = openSettings()
        val screenOn = view.findViewById<Switch>(R.id.screen_on_switch)
        val handsFree = view.findViewById<Switch>(R.id.hands_free_switch)
        val battery = view.findViewById<View>(R.id.battery_optimization_disabling_button)
        handsFree.performClick()
        idle()
        // Screen-on was switched on from the first screen; this newly opened screen shows the
        // saved choice.
        assertTrue(screenOn.isChecked)
        assertTrue(Api.isRequestAccessHandsFreeEnabled(app))
        assertEquals(View.VISIBLE, battery.visibility)
        battery.performClick()
        assertEquals(vendor, shadowOf(activity).nextStartedActivity.component)

        screenOn.performClick()
        idle()
        assertFalse(Api.isRequestAccessByScreenOnEnabled(app))
        assertEquals(View.VISIBLE, battery.visibility)
        handsFree.performClick()
        idle(400)
        assertFalse(Api.isRequestAccessHandsFreeEnabled(app))
        assertEquals(View.GONE, battery.visibility)
    }

    /** Fine location not granted: each switch asks through HelperActivity; refused it shows off, granted on. */
    @Test
    fun phoneNotReadyAsksThenAppliesTheSwitchOrShowsItOff() {
        phone(fineLocation = false)
        val (activity, view) = openSettings()
        val features = mapOf(
            R.id.screen_on_switch to { Api.isRequestAccessByScreenOnEnabled(app) },
            R.id.hands_free_switch to { Api.isRequestAccessHandsFreeEnabled(app) })
        // Each switch goes through the same three answers, in the order null, refused, granted.
        for ((switchId, enabled) in features) {
            val switch = view.findViewById<Switch>(switchId)
            // null: the request was interrupted, its results empty; that counts as refused.
            for (grant in listOf(null, false, true)) {
                switch.performClick()
                idle()
                // The click alone does not turn the feature on: it starts HelperActivity to ask
                // first.
                assertFalse(enabled())
                val prompt = shadowOf(activity).nextStartedActivity
                assertEquals(HelperActivity::class.java.name, prompt.component!!.className)
                // The prompt's intent builds the HelperActivity the app started, so its permission
                // request can be read and answered.
                val helper = Robolectric.buildActivity(HelperActivity::class.java, prompt).setup().get()
                assertArrayEquals(arrayOf(ACCESS_FINE_LOCATION), shadowOf(helper).lastRequestedPermission.requestedPermissions)
                // The shadow grant lets later permission checks by the app also see fine location.
                if (grant == true) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
                val result = if (grant == true) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
                val asked = if (grant == null) arrayOf() else arrayOf(ACCESS_FINE_LOCATION)
                // null sends empty arrays; false and true send the one permission with
                // PERMISSION_DENIED or PERMISSION_GRANTED.
                helper.onRequestPermissionsResult(HelperActivity.REQUEST_CODE, asked, IntArray(asked.size) { result })
                idle()
                // Only a grant leaves the switch checked and the feature on.
                assertEquals(grant == true, switch.isChecked)
                assertEquals(grant == true, enabled())
            }
            // The last pass granted fine location; denying it again starts the next switch from a
            // phone that is not ready.
            shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION)
        }
    }

    @Test
    fun nfcSwitchFollowsThePhonesNfcAndTheServiceAnswersWhileOn() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, false)
        assertEquals(View.GONE, openSettings().second.findViewById<View>(R.id.nfc_switch).visibility)

        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val adapter = shadowOf(NfcAdapter.getDefaultAdapter(app))
        val (activity, view) = openSettings()
        val nfc = view.findViewById<Switch>(R.id.nfc_switch)
        assertEquals(View.VISIBLE, nfc.visibility)
        adapter.setEnabled(false)
        nfc.performClick()
        idle()
        // NFC off on the phone: the click opens the system NFC settings and the feature stays off.
        assertEquals("android.settings.NFC_SETTINGS", shadowOf(activity).nextStartedActivity.action)
        assertFalse(Api.isRequestAccessViaNFCEnabled(app))

        adapter.setEnabled(true)
        // A default key gives NfcAccessService, which answers with Api.getDefaultKey's mobile id,
        // something to send.
        KeyStore.saveKey(app, PersonalKey("personalP1", "mobile-1", isDefault = true))
        val service = Robolectric.buildService(NfcAccessService::class.java).create().get()
        // NfcAccessService reads only the first two bytes, class 0x00 and instruction 0xA4, and
        // treats that as SELECT.
        val select = byteArrayOf(0x00, 0xA4.toByte(), 0x04, 0x00)
        // The three clicks are expected to leave the feature off, on and off again.
        for (on in listOf(false, true, false)) {
            nfc.performClick()
            idle()
            assertEquals(on, nfc.isChecked)
            assertEquals(on, Api.isRequestAccessViaNFCEnabled(app))
            // On: the key's mobile id bytes followed by the service's OK bytes; off: its NOT_FOUND
            // bytes.
            val answer = if (on) "mobile-1".toByteArray() + byteArrayOf(0x90.toByte(), 0x00) else byteArrayOf(0x6A, 0x82.toByte())
            assertArrayEquals(answer, service.processCommandApdu(select, null))
        }
    }

    @Test
    fun sensitivityLevelIsSavedAndShownBack() {
        val seekBar = openSettings().second.findViewById<SeekBar>(R.id.sensitivity_seek_bar)
        seekBar.progress = 13
        // Setting progress does not save the level; the listener's onStopTrackingTouch, called
        // here as at the end of a drag, does.
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        idle()
        // Progress 13 is expected to be stored as power correction 3.
        assertEquals(3, Api.getPowerCorrection(app))

        val view = openSettings().second
        assertEquals(13, view.findViewById<SeekBar>(R.id.sensitivity_seek_bar).progress)
        assertEquals("3", view.findViewById<TextView>(R.id.sensitivity_number_text).text.toString())
    }

    @Test
    fun screenTurningOnOrAReaderInRangeRequestsAccessWhileTheFeatureIsOn() {
        phone()
        val view = openSettings().second
        // Callbacks in the order they came: the string "started", then each RequestAccessResult.
        val events = mutableListOf<Any>()
        val listener = object : Api.RequestAccessListener {
            override fun started() { events += "started" }
            override fun result(result: Api.RequestAccessResult) { events += result }
        }
        Api.addRequesterListener(app, listener)
        val screenOn = view.findViewById<Switch>(R.id.screen_on_switch)
        screenOn.performClick()
        idle()
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        idle()
        assertEquals(listOf<Any>("started"), events)
        // One full scan time lets the scan stop and report.
        idle(BleScanner.SCAN_MILLIS)
        // No reader in range: the error text replaces the working text.
        assertEquals(listOf("started", Api.RequestAccessResult.EMPTY), events)
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(app.getString(R.string.notification_error_text), shadowOf(notification).contentText.toString())

        screenOn.performClick()
        view.findViewById<Switch>(R.id.hands_free_switch).performClick()
        // Screen-on off and hands-free on: a screen-on broadcast must no longer start a request.
        idle()
        events.clear()
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        idle()
        assertTrue(events.isEmpty())
        // A placed reader is found by the hands-free scan, which starts a request.
        StandInReaders.place(StandInReaders.Reader("reader-1", "ACIDn", 1.0))
        idle()
        assertEquals(listOf<Any>("started"), events)
        // The scan runs to its end before the listener is removed.
        idle(BleScanner.SCAN_MILLIS)
        Api.removeRequesterListener(app, listener)
    }
}
