package org.fenvinia.acid

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit.MILLISECONDS
import kotlinx.coroutines.job
import lib.app.key.KeyStore
import org.fenvinia.keys_settings.cards_stack.CardStackView
import org.fenvinia.keys_settings.view.WalletActivity
import org.fenvinia.main_screen.view.MainActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.lansaria.Api
import org.lansaria.access.key.*
import org.lansaria.stub.TimeKeyServerStub
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The key wallet: the cards of each key type, choosing a key, rename, default and delete in the
 * settings view, Back, pull to refresh.
 */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The same pattern and locale are used to parse and to check the dates shown on the cards.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    /**
     * Kept so every started activity is torn down before Koin stops.
     */
    private val controllers = mutableListOf<ActivityController<*>>()
    private lateinit var wallet: WalletActivity
    private val port = ServerSocket(0).use { it.localPort }

    @Before
    fun setUp() {
        // No time-key server listens there until a test starts one: a refresh fails.
        System.setProperty("acid.timekey.server", "http://127.0.0.1:$port/")
    }

    @After
    fun tearDown() {
        // The activities go down while Koin still runs.
        controllers.forEach { it.pause().stop().destroy() }
        stopKoin()
        TimeKeyServerStub.stop()
        System.clearProperty("acid.timekey.server")
    }

    private fun store(vararg keys: Key) = keys.forEach { KeyStore.saveKey(app, it) }

    private fun timeKey(id: String, from: String, till: String) =
        TimeKey(id, "m-$id", format.parse(from)!!, format.parse(till)!!)

    /**
     * One key in use until 2099, one that expired in 2021.
     */
    private val valid = timeKey("timekey1", "2020-05-01 10:30", "2099-12-31 18:00")
    private val expired = timeKey("timekey2", "2020-01-01 00:00", "2021-01-01 00:00")

    private fun <A : Activity> start(type: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(type, intent).also { controllers.add(it) }.setup().get()

    private fun idle(ms: Long = 0) = ShadowLooper.idleMainLooper(ms, MILLISECONDS)

    private fun click(view: View) = view.performClick().also { idle() }

    private fun stack() = wallet.findViewById<CardStackView>(R.id.wallet_view)

    private fun cards() = (0 until stack().childCount).map { stack().getChildAt(it) }

    private fun names() = cards().map { it.findViewById<TextView>(R.id.key_name).text.toString() }

    /**
     * An unknown name gives index -1 and throws.
     */
    private fun card(name: String) = cards()[names().indexOf(name)]

    private fun shown(view: View) = view.visibility == View.VISIBLE

    private fun settingsView() = click(wallet.findViewById(R.id.wallet_settings_image))

    /** Taps the card (in the settings view: expands it), then one of its views. */
    private fun tapOn(name: String, id: Int) = card(name).performClick().also { click(card(name).findViewById(id)) }

    private fun dialogButton(id: Int) = click(ShadowDialog.getLatestDialog().findViewById(id))

    private fun alertButton(which: Int) = click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(which))

    @Test
    fun choosingAKeyFromTheMainScreenReturnsItsIdAndEachTypeShowsItsLabel() {
        // One key of each type. The cards show them sorted by name.
        store(NetworkKey(mobileId = "m-n", isDefault = true), CompanyKey(mobileId = "m-c", profileId = 42),
            EncryptedKey(mobileId = "m-e"), PersonalKey(mobileId = "m-p"), valid, expired)
        val main = start(MainActivity::class.java)
        main.findViewById<View>(R.id.wallet_button).performClick()
        // Started with the main screen's intent, the wallet is in choose mode: a tap returns the
        // key.
        val started = shadowOf(main).nextStartedActivityForResult
        wallet = start(WalletActivity::class.java, started.intent)

        // The choose view leaves out the expired time key.
        assertEquals(listOf("Company key 42", "Encrypted key", "Network key", "Personal key", "Time key"), names())
        assertEquals("2020-05-01 10:30", card("Time key").findViewById<TextView>(R.id.from_date).text)
        assertEquals("2099-12-31 18:00", card("Time key").findViewById<TextView>(R.id.to_date).text)

        card("Personal key").performClick()
        assertTrue(wallet.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(wallet).resultCode)
        val result = shadowOf(wallet).resultIntent
        // The personal key's id is "personal".
        assertEquals("personal", result.getStringExtra(MainActivity.CHOSEN_KEY_ID))
        // Robolectric doesn't deliver results between activities, so the test hands it back.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result)
        idle()
        assertEquals(PersonalKey.DEFAULT_KEY_NAME, main.findViewById<TextView>(R.id.key_text).text)
    }

    @Test
    fun backLeavesTheSettingsViewForTheChooseViewThenClosesTheScreen() {
        store(expired)
        // Started without an intent, the wallet also opens in choose view.
        wallet = start(WalletActivity::class.java)
        // No usable key: the message instead of the stack.
        val message = wallet.findViewById<View>(R.id.disabled_keys_message_text)
        assertTrue(shown(message) && !shown(stack()))

        settingsView()
        assertTrue(shown(stack()) && !shown(message))
        assertEquals(listOf("Time key"), names())
        // An unusable key can't become the default.
        assertFalse(card("Time key").findViewById<CheckBox>(R.id.use_default_checkbox).isEnabled)

        // The first Back only leaves the settings view.
        wallet.onBackPressed()
        idle()
        assertTrue(shown(message) && !shown(stack()) && !wallet.isFinishing)
        wallet.onBackPressed()
        idle()
        assertTrue(wallet.isFinishing)
    }

    @Test
    fun renameDefaultAndDeleteChangeTheStoredKeysAndTheCards() {
        store(PersonalKey(mobileId = "m-p", isDefault = true), NetworkKey(mobileId = "m-n"), valid)
        // The time-key server is asked to drop the time key before it is deleted.
        TimeKeyServerStub.start(port)
        wallet = start(WalletActivity::class.java)
        settingsView()

        // A tap expands a card (at the top, with its settings image); another tap collapses it.
        val timeCard = card("Time key")
        val top = timeCard.y
        // A second of idling lets the card animation end.
        click(timeCard).also { idle(1000) }
        // An expanded card sits at the stack's top padding.
        assertEquals(stack().paddingTop.toFloat(), timeCard.y)
        assertTrue(shown(timeCard.findViewById(R.id.settings_image)))
        click(timeCard).also { idle(1000) }
        assertTrue(timeCard.y == top && !shown(timeCard.findViewById(R.id.settings_image)))

        // Cancel keeps the name; Save stores and shows the new one.
        tapOn("Personal key", R.id.settings_image)
        dialogButton(R.id.change_key_name_text)
        alertButton(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(listOf("Network key", "Personal key", "Time key"), names())
        // Back, or a tap outside, ends the rename too.
        click(card("Personal key").findViewById(R.id.settings_image))
        dialogButton(R.id.change_key_name_text)
        // Cancel is what Back or a tap outside the dialog does.
        ShadowDialog.getLatestDialog().cancel()
        idle()
        // No coroutine is left waiting on the cancelled rename.
        assertTrue(wallet.lifecycleScope.coroutineContext.job.children.none())
        click(card("Personal key").findViewById(R.id.settings_image))
        dialogButton(R.id.change_key_name_text)
        val edit = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.key_name_edit_text)
        assertEquals("Personal key", edit.text.toString())
        edit.setText("Front door")
        alertButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Front door", Api.getKey(app, "personal")!!.name)
        assertEquals(listOf("Network key", "Front door", "Time key"), names())

        // One default key, whose checkbox is locked checked.
        tapOn("Network key", R.id.use_default_checkbox)
        assertEquals(listOf("network"), Api.getKeys(app).filter { it.isDefault }.map { it.id })
        val boxes = cards().map { it.findViewById<CheckBox>(R.id.use_default_checkbox) }
        // Cards are in the order Network key, Front door, Time key. Only the default's box is
        // checked and locked.
        assertEquals(listOf(true, false, false), boxes.map { it.isChecked })
        assertEquals(listOf(false, true, true), boxes.map { it.isEnabled })

        // A key of the store, then a time key (through the time-key manager).
        for (name in listOf("Network key", "Time key")) {
            tapOn(name, R.id.settings_image)
            dialogButton(R.id.remove_key_text)
            alertButton(AlertDialog.BUTTON_POSITIVE)
        }
        // The time key is removed only after the server answers off the main thread.
        waitUntil { Api.getKeys(app).size == 1 }
        idle()
        assertEquals(listOf("personal"), Api.getKeys(app).map { it.id })
        assertEquals(listOf("Front door"), names())
    }

    @Test
    fun onlyAFailedRefreshTurnsTheSpinnerRedThenBlackAndRefreshStartsOnlyAtTheTop() {
        store(NetworkKey(mobileId = "m-n"), CompanyKey(mobileId = "m-c", profileId = 1),
            EncryptedKey(mobileId = "m-e"), PersonalKey(mobileId = "m-p"), valid)
        wallet = start(WalletActivity::class.java)
        val refresh = wallet.findViewById<SwipeRefreshLayout>(R.id.refresh_area)
        // At the top the stack can't scroll up, so a pull refreshes.
        assertFalse(refresh.canChildScrollUp())
        // Dragging up, from 300 to 100, scrolls the stack down.
        drag(300f, 100f)
        assertTrue(refresh.canChildScrollUp())
        drag(100f, 300f)
        assertFalse(refresh.canChildScrollUp())

        // Private fields of SwipeRefreshLayout, read by reflection. Their names hold only while
        // the library keeps them.
        val spinner = field<CircularProgressDrawable>(refresh, "mProgress")
        // No server listens yet, so the refresh fails and the spinner turns red.
        pullToRefresh(refresh)
        assertArrayEquals(intArrayOf(Color.RED), spinner.colorSchemeColors)
        // After 500 ms the spinner is black again.
        idle(500)
        assertArrayEquals(intArrayOf(Color.BLACK), spinner.colorSchemeColors)
        // With the server up, neither a refresh (dropping the time key it doesn't list) nor one
        // skipped as too recent is a failure.
        TimeKeyServerStub.start(port)
        // The second refresh is skipped as too recent and still isn't a failure.
        repeat(2) {
            pullToRefresh(refresh)
            assertArrayEquals(intArrayOf(Color.BLACK), spinner.colorSchemeColors)
        }
    }

    /** What SwipeRefreshLayout does when the stack is pulled down at its top; waits for its end. */
    private fun pullToRefresh(refresh: SwipeRefreshLayout) {
        // Setting isRefreshing doesn't call the listener, which only a real pull calls, so it is
        // called directly.
        refresh.isRefreshing = true
        field<SwipeRefreshLayout.OnRefreshListener>(refresh, "mListener").onRefresh()
        waitUntil { !refresh.isRefreshing }
        assertFalse(refresh.isRefreshing)
    }

    /** Idles the main looper until [done], for up to 5 s: the time-key server is asked off it. */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
    }

    /** A finger moved on the stack from one height to another. */
    private fun drag(fromY: Float, toY: Float) {
        val time = SystemClock.uptimeMillis()
        // Down, two moves and up at x 50. For example, 300 to 100 passes 200.
        listOf(MotionEvent.ACTION_DOWN to fromY, MotionEvent.ACTION_MOVE to (fromY + toY) / 2,
            MotionEvent.ACTION_MOVE to toY, MotionEvent.ACTION_UP to toY).forEach { (action, y) ->
            stack().dispatchTouchEvent(MotionEvent.obtain(time, time, action, 50f, y, 0))
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> field(view: SwipeRefreshLayout, name: String) =
        SwipeRefreshLayout::class.java.getDeclaredField(name).apply { isAccessible = true }.get(view) as T
}
