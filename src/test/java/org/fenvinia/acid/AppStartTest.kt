/*
 * Starts the app under Robolectric with native graphics and checks that its Application class and
 * Koin modules load, that the launcher intent opens MainActivity and that the main screen shows
 * the access title. Two local server stubs are started first and stopped in tearDown together with
 * Koin.
 */
package org.fenvinia.acid

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.connection.ConnectionController
import app.qr.detect.BarcodeScanner
import app.timekey.store.TimeKeyRemover
import app.timekey.sync.TimeKeySync
import java.io.File
import lib.app.timekey.manager.AppSettings
import org.fenvinia.main_screen.view.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.lansaria.stub.KeyServerStub
import org.lansaria.stub.TimeKeyServerStub
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app starts as its manifest declares it. Run alone (README), it also prints what the main
 * screen shows and saves a picture of it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @After
    fun tearDown() {
        stopKoin()
        KeyServerStub.stop()
        TimeKeyServerStub.stop()
    }

    @Test
    fun appStartsWithItsModulesAndShowsTheMainScreen() {
        // The stand-in servers listen where ConfigKey points by default.
        KeyServerStub.start(8089)
        TimeKeyServerStub.start(8090)
        val app = ApplicationProvider.getApplicationContext<Application>()
        assertTrue(app is AcidApplication)
        // koin.get throws when no module provides the class, so fetching each one checks the
        // modules load; the instances are not used.
        val koin = GlobalContext.get()
        listOf(ConnectionController::class, BarcodeScanner::class, AppSettings::class,
            TimeKeySync::class, TimeKeyRemover::class).forEach { koin.get<Any>(it) }

        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher intent comes from the manifest, so this checks the declared entry activity.
        assertEquals(MainActivity::class.java.name, launcher.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        val root = activity.window.decorView

        val texts = mutableListOf<String>()
        collectTexts(root, texts)
        println("Main screen shows: " + texts.joinToString(" | "))
        assertTrue(texts.contains(activity.getString(R.string.title_access)))

        // The bitmap takes the decor view's laid-out size after setup; a zero width or height
        // would make createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // outputStream needs target/ to exist; quality 100 is ignored by PNG, which is lossless.
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        // A view that is not VISIBLE is skipped with its whole subtree, so a visible child of a
        // hidden group is not collected.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }
}
