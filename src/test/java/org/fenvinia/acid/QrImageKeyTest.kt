package org.fenvinia.acid

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.net.ServerSocket
import org.fenvinia.main_screen.view.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.lansaria.Api
import org.lansaria.access.key.KeyJavaBridge
import org.lansaria.stub.KeyServerStub
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetwork

/**
 * A key from a QR code in an image file: the scanner's open-file button, the picked
 * image, the key server stand-in, the key store and the status line of the main screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PhoneSurfaceView::class])
class QrImageKeyTest {
    @get:Rule
    val dir = TemporaryFolder()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        // Port 0 lets the stub take a free port; its URL, read by the app, ends in "/" so paths
        // can be appended.
        System.setProperty("acid.key.server", "http://127.0.0.1:${KeyServerStub.start(0)}/")
        // No time-key server listens there: the view model's first sync changes nothing.
        System.setProperty("acid.timekey.server", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        // Every pick opens the scanner, so the camera permission is granted beforehand.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() {
        // Each test gets a new Application that starts Koin again, and Koin refuses to start while
        // a global context is still running.
        stopKoin()
        KeyServerStub.stop()
        // System properties are JVM-wide, so they are cleared to keep the next test away from a
        // stopped server.
        System.clearProperty("acid.key.server")
        System.clearProperty("acid.timekey.server")
    }

    @Test
    fun keyFromAnImageIsStoredOnceAndItsOutcomeShown() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Called after setup: it reaches only the callbacks registered by then.
        connected(true)

        assertEquals(text(R.string.title_no_key), text(activity, R.id.key_text))
        assertEquals(text(R.string.qr_success), pick(activity, qrImage("Pdoor-1")))
        // The stored key's id is "personal" plus the code, and its mobile id is the one the server
        // stub gives for that code.
        assertEquals(KeyServerStub.mobileIdOf("Pdoor-1"), KeyJavaBridge(Api.getKey(app, "personalPdoor-1")!!).mobileId)
        // The key list follows: the first key, the default one, is selected.
        assertEquals(Api.getKey(app, "personalPdoor-1")!!.name, text(activity, R.id.key_text))
        // The stored key is known before the server is asked.
        assertEquals(text(R.string.qr_already_exist), pick(activity, qrImage("Pdoor-1")))
        // The repeated code stored no second key.
        assertEquals(1, Api.getKeys(app).size)

        // Codes another phone has used: refused by the server, told apart by whether keys are stored.
        usedElsewhere("Edoor-2")
        // The "saved" wording is chosen because one key is already stored.
        assertEquals(text(R.string.qr_rejected_qr_used_saved), pick(activity, qrImage("Edoor-2")))
        // An image with no code, a file that was never written and the code Xdoor-3 all end as
        // unknown and store nothing.
        assertEquals(text(R.string.qr_unknown), pick(activity, qrImage(null)))
        assertEquals(text(R.string.qr_unknown), pick(activity, Uri.fromFile(java.io.File(dir.root, "gone.png"))))
        assertEquals(text(R.string.qr_unknown), pick(activity, qrImage("Xdoor-3")))
        assertEquals(1, Api.getKeys(app).size)
        // Images whose short side is between 300 and 599 pixels keep their proportions when scaled.
        assertEquals(text(R.string.qr_success), pick(activity, qrImage("Pdoor-7", 500)))
        assertTrue(Api.keyExists(app, "Pdoor-7"))
    }

    @Test
    fun aCodeUsedElsewhereWithNoKeyStoredIsRejected() {
        usedElsewhere("Ndoor-4")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        connected(true)
        assertEquals(text(R.string.qr_rejected_qr_used), pick(activity, qrImage("Ndoor-4")))
        assertTrue(Api.getKeys(app).isEmpty())
    }

    @Test
    fun unreachableServerIsToldFromNoInternet() {
        // The key server is down while the phone is online, which must be told apart from being
        // offline.
        KeyServerStub.stop()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        connected(true)
        // One of two networks lost: the phone is still online.
        connected(true, network = 2)
        connected(false, network = 2)
        assertEquals(text(R.string.qr_unknown_server_response), pick(activity, qrImage("Cdoor-5")))
        // The last network is lost with the scanner already open, so its pick sees no internet.
        openScanner(activity)
        connected(false)
        assertEquals(text(R.string.qr_no_internet), pickImage(activity, qrImage("Cdoor-5")))
        assertFalse(Api.keyExists(app, "Cdoor-5"))
    }

    @Test
    fun keyLinkExtraRequestsTheKey() {
        val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.REQUEST_KEY_VIA_QR, "Pdoor-6")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertEquals(text(R.string.qr_success), awaitStatus(activity))
        assertTrue(Api.keyExists(app, "Pdoor-6"))
    }

    /** Tells the app's connectivity callbacks that a network came or went. */
    private fun connected(on: Boolean, network: Int = 1) {
        // Networks with the same id are equal, so onLost of network 2 undoes its onAvailable.
        val net = ShadowNetwork.newInstance(network)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
            .forEach { if (on) it.onAvailable(net) else it.onLost(net) }
    }

    /** Another phone takes the code from the key server. */
    private fun usedElsewhere(code: String) {
        val url = java.net.URL(System.getProperty("acid.key.server") + "api/mobile_qr/")
        (url.openConnection() as java.net.HttpURLConnection).run {
            doOutput = true
            // Setting doOutput makes this a POST.
            outputStream.use { it.write("{\"mobile_qr\":\"$code\"}".toByteArray()) }
            // Reading the answer waits until the server has taken the code.
            inputStream.use { it.readBytes() }
        }
    }

    /** A [size]-pixel square PNG file with the QR code of [text] on white, or a blank white one. */
    private fun qrImage(text: String?, size: Int = 300): Uri {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        if (text != null) {
            // For 300 pixels the matrix is exactly size by size, quiet zone included.
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
            for (x in 0 until size) for (y in 0 until size) if (matrix[x, y]) bitmap.setPixel(x, y, Color.BLACK)
        }
        // TemporaryFolder.newFile throws if the file exists, so each image gets a new name.
        val file = dir.newFile("qr${System.nanoTime()}.png")
        // PNG is lossless, so the modules stay pure black and white. The quality argument is
        // ignored for PNG.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    private fun openScanner(activity: MainActivity) {
        activity.findViewById<View>(R.id.qr_button).performClick()
        // Idling lets the scanner's views appear before its buttons are clicked.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the scanner and picks the image through its open-file button; returns the outcome shown. */
    private fun pick(activity: MainActivity, image: Uri): String {
        openScanner(activity)
        return pickImage(activity, image)
    }

    private fun pickImage(activity: MainActivity, image: Uri): String {
        activity.findViewById<View>(R.id.qr_code_open_file).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        assertEquals("image/*", picker.intent.type)
        // Cleared so that the same outcome twice in a row, such as two unknowns, isn't read from
        // the previous pick.
        activity.findViewById<TextView>(R.id.status_text).text = ""
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(image))
        return awaitStatus(activity)
    }

    private fun text(id: Int) = app.getString(id)

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Waits up to 5 s for an outcome other than "requesting"; returns it. */
    private fun awaitStatus(activity: MainActivity): String {
        val status = activity.findViewById<TextView>(R.id.status_text)
        val pending = listOf("", activity.getString(R.string.qr_valid))
        val end = System.currentTimeMillis() + 5000
        // Decoding and the request run off the main thread, and their results are posted back to
        // it, so the loop idles it. After 5 s the current text is returned.
        while (status.text.toString() in pending && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return status.text.toString()
    }
}
