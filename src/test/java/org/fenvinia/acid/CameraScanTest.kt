/*
 * Drives MainActivity's QR-scan flow under Robolectric with native graphics and the
 * PhoneSurfaceView shadow, so the scanner's SurfaceView hands out a Surface the way a phone's
 * does. Before each test, the key-server property points at a KeyServerStub on a free port, the
 * time-key property points at a port where nothing listens, and one back-facing camera is
 * registered; tearDown undoes all of this and stops Koin. The first test feeds synthetic NV21
 * frames to the camera's preview callback and checks the hint and pass button after each frame.
 * The second test walks the camera prompt through HelperActivity.
 */
package org.fenvinia.acid

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.hardware.Camera
import android.net.ConnectivityManager
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.qr.ui.ScannerFragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.net.ServerSocket
import org.fenvinia.core.requester.HelperActivity
import org.fenvinia.main_screen.view.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.lansaria.Api
import org.lansaria.stub.KeyServerStub
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowSurfaceView

/**
 * A key by scanning its QR code with the camera: the camera permission, the scanner,
 * camera frames with and without a code, the hint and pass button, and the key request on pass.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PhoneSurfaceView::class])
class CameraScanTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Shadow of the main looper: idle() runs everything queued on the main thread, so each click
     * or callback that posts UI work is followed by it before the checks.
     */
    private val main = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() {
        // start(0) lets the stub pick a free port, and the port it returns goes into the URL.
        System.setProperty("acid.key.server", "http://127.0.0.1:${KeyServerStub.start(0)}/")
        // The socket is bound to a free port, its number is read and the socket is closed by use,
        // so this URL names a port with no listener.
        System.setProperty("acid.timekey.server", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        // Camera id 0 is registered as facing back; tearDown clears it again with clearCameraInfo.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
    }

    @After
    fun tearDown() {
        // Koin is stopped before the stub and properties are cleared, so each test starts the
        // activity against a fresh context.
        stopKoin()
        KeyServerStub.stop()
        ShadowCamera.clearCameraInfo()
        System.clearProperty("acid.key.server")
        System.clearProperty("acid.timekey.server")
    }

    @Test
    fun aCodeInTheFrameLightsTheHintAndPassRequestsItsKey() {
        // The permission is granted before the click, so the QR button opens the scanner directly
        // instead of going through HelperActivity as in the second test.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs after setup(), so the network callbacks the activity registered exist and each one
        // is told a network is available.
        connected()
        activity.findViewById<View>(R.id.qr_button).performClick()
        main.idle()
        // single() fails the test if there is no scanner fragment or more than one.
        val scanner = activity.supportFragmentManager.fragments.filterIsInstance<ScannerFragment>().single()
        // The phone creates the preview surface: the camera starts on it.
        val holder = scanner.requireView().findViewById<SurfaceView>(R.id.camera_view).holder
        (holder as ShadowSurfaceView.FakeSurfaceHolder).callbacks.toList().forEach { it.surfaceCreated(holder) }
        // Lets the camera start that surfaceCreated set off run before the camera is read.
        main.idle()
        // The !! fails here if the detector has not opened a camera on the surface.
        val camera = scanner.viewModel.detector.camera!!.camera
        val hint = scanner.requireView().findViewById<View>(R.id.qr_code_hint)
        val pass = scanner.requireView().findViewById<View>(R.id.qr_code_pass)
        // Hands the bytes to the preview callback as if the camera had captured them, then idles
        // so the UI update the detector posts is applied.
        fun frame(nv21: ByteArray) {
            shadowOf(camera).invokePreviewCallback(nv21)
            main.idle()
        }
        // Green means the light_on colour, full alpha and a clickable pass button; otherwise
        // black, alpha 0.5 and not clickable.
        fun shows(green: Boolean) {
            val color = if (green) activity.getColor(R.color.light_on) else Color.BLACK
            assertEquals(color, (hint.background as GradientDrawable).color!!.defaultColor)
            assertEquals(if (green) 1f else 0.5f, pass.alpha)
            assertEquals(green, pass.isClickable)
        }

        // Blank, code, blank, code: checks both that losing the code turns the hint off again and
        // that it relights, not only the first detection.
        frame(nv21(null))
        shows(green = false)
        frame(nv21("Pgate-1"))
        shows(green = true)
        frame(nv21(null))
        shows(green = false)
        frame(nv21("Pgate-1"))
        shows(green = true)

        // Pass closes the scanner, releases the camera and requests the key for the text that was
        // scanned.
        pass.performClick()
        main.idle()
        assertTrue(activity.supportFragmentManager.fragments.none { it is ScannerFragment })
        assertTrue(shadowOf(camera).isReleased)
        val status = activity.findViewById<TextView>(R.id.status_text)
        // The key server answers off the main thread, so this polls for up to 5 s, idling every 20
        // ms so callbacks posted to the main thread can store the key.
        val end = System.currentTimeMillis() + 5000
        while (!Api.keyExists(app, "Pgate-1") && System.currentTimeMillis() < end) {
            main.idle()
            Thread.sleep(20)
        }
        // One more idle so the status text set after the key is stored is applied before it is
        // read.
        main.idle()
        assertTrue(Api.keyExists(app, "Pgate-1"))
        assertEquals(activity.getString(R.string.qr_success), status.text.toString())
    }

    @Test
    fun theScannerShowsOnlyOnceTheCameraIsAllowed() {
        // No permission is granted here, so each QR click starts HelperActivity.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        connected()
        // When the prompt is denied, no scanner fragment is added.
        assertEquals(PackageManager.PERMISSION_DENIED, askForCamera(activity, allow = false))
        assertTrue(activity.supportFragmentManager.fragments.none { it is ScannerFragment })

        askForCamera(activity, allow = true)
        assertNotNull(activity.supportFragmentManager.fragments.singleOrNull { it is ScannerFragment })
    }

    /** Presses the QR button and answers the camera prompt that HelperActivity shows. */
    private fun askForCamera(activity: MainActivity, allow: Boolean): Int {
        activity.findViewById<View>(R.id.qr_button).performClick()
        main.idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(HelperActivity::class.java.name, started.component!!.className)
        // HelperActivity is built from the very intent MainActivity started, so it sees the same
        // extras.
        val helper = Robolectric.buildActivity(HelperActivity::class.java, started).setup().get()
        val asked = shadowOf(helper).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // The grant is recorded before the result callback, so a permission check made inside it
        // already sees the camera allowed.
        if (allow) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The result is delivered with the request code and names the helper itself asked for; the
        // helper must finish either way.
        helper.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(result))
        main.idle()
        assertTrue(helper.isFinishing)
        return result
    }

    private fun connected() {
        // A Network with net id 1, handed to every registered callback.
        val network = ShadowNetwork.newInstance(1)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.forEach { it.onAvailable(network) }
    }

    /** A 640x480 NV21 preview frame: white, with the QR code of [text] in its middle. */
    private fun nv21(text: String?): ByteArray {
        // NV21 is a full Y plane followed by interleaved VU at quarter size: 640*480 = 307200 luma
        // bytes set to -1 (255, white), then 153600 chroma bytes at -128 (128, no colour), 460800
        // in all.
        val frame = ByteArray(640 * 480 * 3 / 2) { i -> if (i < 640 * 480) -1 else -128 }
        if (text != null) {
            // A 160x160 bit matrix in which true marks a dark module.
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160)
            // Dark modules write 0 into the Y plane only, at rows 160..319 and columns 240..399;
            // (480-160)/2 = 160 and (640-160)/2 = 240 centre the code.
            for (x in 0 until 160) for (y in 0 until 160) if (matrix[x, y]) frame[(160 + y) * 640 + 240 + x] = 0
        }
        return frame
    }
}

/**
 * A phone's SurfaceView holder has a Surface, not valid until the phone creates it; Robolectric's
 * has none.
 */
@Implements(SurfaceView::class)
class PhoneSurfaceView : ShadowSurfaceView() {
    /**
     * One holder per shadow, so every getHolder call returns the same object; the test casts it to
     * FakeSurfaceHolder and calls the callbacks the fragment added to it. getSurface builds a new
     * Surface on each call.
     */
    private val phoneHolder = object : FakeSurfaceHolder() {
        override fun getSurface() = Surface()
    }

    /**
     * Replaces SurfaceView.getHolder for every SurfaceView while this shadow is in the test's
     * Config.
     */
    @Implementation
    public override fun getHolder(): SurfaceHolder = phoneHolder
}
