/*
 * Tests time keys under Robolectric. A stub time-key server issues and removes keys for the phone
 * id held by the Koin SyncStore. The app's Api syncs those keys into the key store, posts
 * notifications and schedules alarms. Each test starts the stub in setUp and points the app at it
 * through the acid.timekey.server property. tearDown stops Koin and both stubs and clears the
 * properties, so every test starts clean. Retrofit and WorkManager run off the main thread, so
 * results are polled with waitFor, which idles the main looper between tries.
 */
package org.fenvinia.acid

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.text.format.DateUtils
import androidx.test.core.app.ApplicationProvider
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.di.domain.sync.store.SyncStore
import java.net.ServerSocket
import java.util.Date
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.coroutines.runBlocking
import lib.app.key.KeyStore
import org.fenvinia.main_screen.view.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.lansaria.Api
import org.lansaria.access.key.KeyAction
import org.lansaria.access.key.PersonalKey
import org.lansaria.access.key.TimeKey
import org.lansaria.stub.KeyServerStub
import org.lansaria.stub.TimeKeyServerStub
import org.lansaria.time_key.push.worker.OnMessageDeletedWorker
import org.lansaria.time_key.util.TimeKeyParams
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork

/**
 * Time keys: synced from the time-key server (stand-in on a free port), removed, notified by alarm.
 */
@RunWith(RobolectricTestRunner::class)
class TimeKeyTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val now = System.currentTimeMillis()
    private val day = DateUtils.DAY_IN_MILLIS
    /**
     * Notification strings and icon for time keys; the tests compare posted texts with "received",
     * "removed" and "started" from here.
     */
    private val params = TimeKeyParams(
        "time_keys", "Acid", "started", "ended", "received", "removed", "not set", R.mipmap.icon_application
    )

    /**
     * The port comes from a ServerSocket opened on port 0 and closed at once, so the stub can be
     * started on it again later in a test while the property still points there.
     */
    private val port = ServerSocket(0).use { it.localPort }

    @Before
    fun setUp() {
        TimeKeyServerStub.start(port)
        System.setProperty("acid.timekey.server", "http://127.0.0.1:$port/")
    }

    @After
    fun tearDown() {
        stopKoin()
        TimeKeyServerStub.stop()
        KeyServerStub.stop()
        System.clearProperty("acid.timekey.server")
        System.clearProperty("acid.key.server")
    }

    /**
     * Issued for this phone's id with mobile id "m"+id and name "Key "+id; issue("1", …) later
     * shows up in the store as timekey1 with mobile id m1.
     */
    private fun issue(id: String, from: Long, till: Long) = TimeKeyServerStub.addKey(
        GlobalContext.get().get<SyncStore>().phoneId, id, "m$id", "Key $id", Date(from), Date(till)
    )

    private fun notificationTexts() = shadowOf(app.getSystemService(NotificationManager::class.java))
        .allNotifications.map { it.extras.getString(Notification.EXTRA_TEXT) }

    /** Off-main work (Retrofit, WorkManager) needs real waiting: up to 5 s, idling the main looper. */
    private fun <T : Any> waitFor(what: () -> T?): T {
        // 50 tries 100 ms apart give the 5 s bound; the extra try after the loop catches a result
        // that came during the last sleep.
        repeat(50) {
            what()?.let { return it }
            ShadowLooper.idleMainLooper()
            Thread.sleep(100)
        }
        return what() ?: throw AssertionError("not within 5 s")
    }

    @Test
    fun mainScreenSyncsTheIssuedTimeKeyWhenConnectedAndPostsItsReceipt() {
        issue("1", now - day, now + day)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        // Advancing the main looper by a second runs work posted, or posted with up to that delay,
        // by the connectivity callback.
        ShadowLooper.idleMainLooper(1, SECONDS)

        val key = waitFor { Api.getKey(app, "timekey1") } as TimeKey
        // The dates are compared as epoch milliseconds, so they must come back from the server
        // exact to the millisecond.
        assertEquals(listOf("m1", now - day, now + day), listOf(key.mobileId, key.dateFrom.time, key.dateTill.time))
        assertTrue(notificationTexts().contains(app.getString(R.string.key_received_message)))
    }

    @Test
    fun syncAddsRemovesAndReportsOnlyAServerFailure() {
        Api.enableIfNotTimeKeys(app, params)
        issue("1", now - day, now + day)
        issue("2", now + day, now + 2 * day)
        // syncKeys returns true on success; only the first sync posts a notification, and it is
        // "received".
        assertTrue(runBlocking { Api.syncKeys() })
        assertEquals(listOf("timekey1", "timekey2"), Api.getKeys(app).map { it.id })
        assertEquals(listOf("received"), notificationTexts())

        // Nothing new, or skipped as too recent, is no failure.
        assertTrue(runBlocking { Api.syncKeys(true) } && runBlocking { Api.syncKeys() })

        TimeKeyServerStub.removeKey("1")
        assertTrue(runBlocking { Api.syncKeys(true) })
        assertEquals(listOf("timekey2"), Api.getKeys(app).map { it.id })
        assertTrue(notificationTexts().contains("removed"))

        TimeKeyServerStub.stop()
        // With the stub down, a forced sync reports false and keeps the stored key instead of
        // dropping it.
        assertFalse(runBlocking { Api.syncKeys(true) })
        assertEquals(listOf("timekey2"), Api.getKeys(app).map { it.id })
    }

    @Test
    fun onMessageDeletedWorkerSyncsEvenRightAfterASync() {
        issue("1", now - day, now + day)
        // A sync without force would be skipped now.
        GlobalContext.get().get<SyncStore>().lastSyncTime = now
        val request = OneTimeWorkRequest.from(OnMessageDeletedWorker::class.java)
        val workManager = WorkManager.getInstance(app)
        workManager.enqueue(request)

        // takeIf gives null until the work reaches a finished state, which keeps waitFor polling.
        val info = waitFor { workManager.getWorkInfoById(request.id).get().takeIf { it.state.isFinished } }
        assertEquals(WorkInfo.State.SUCCEEDED, info.state)
        assertTrue(Api.getKey(app, "timekey1") is TimeKey)
    }

    @Test
    fun alarmAtATimeKeysStartPostsTheStartMessage() {
        val from = now + day
        KeyStore.saveKey(app, TimeKey("timekey1", "m1", Date(from), Date(from + day)))
        Api.enableIfNotTimeKeys(app, params)
        Api.resetAllAlarms()

        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        // One alarm is set at each key's start and one at its end; they are sorted because
        // scheduling order is not asserted. For from = now + day the list is [now + day, now + 2
        // days].
        assertEquals(listOf(from, from + day), alarms.map { it.triggerAtMs }.sorted())
        // Firing only the start alarm's PendingIntent and idling delivers it, so exactly one
        // notification, "started", is expected.
        alarms.first { it.triggerAtMs == from }.operation!!.send()
        ShadowLooper.idleMainLooper()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(listOf("started"), posted.map { it.extras.getString(Notification.EXTRA_TEXT) })
        assertEquals(R.mipmap.icon_application, posted[0].smallIcon.resId)
    }

    @Test
    fun aTimeKeyCodeIsAddedOnlyWhenTheSyncBringsANewTimeKey() {
        System.setProperty("acid.key.server", "http://127.0.0.1:${KeyServerStub.start(0)}/")
        // The async callback stores the result in a local variable, and waitFor polls that
        // variable until it is set.
        fun request(code: String): Api.RequestKeyResult {
            var result: Api.RequestKeyResult? = null
            Api.requestKeyViaInternetAsync(app, code) { result = it }
            return waitFor { result }
        }
        // With no time key issued yet, the code brings nothing new and is answered UNKNOWN.
        assertEquals(Api.RequestKeyResult.UNKNOWN, request("Tdoor-1"))
        issue("1", now - day, now + day)
        assertEquals(Api.RequestKeyResult.SUCCESS, request("Tdoor-2"))
        assertTrue(Api.getKey(app, "timekey1") is TimeKey)
    }

    @Test
    fun removedTimeKeyIsDroppedOnTheServerFirstAndItsAlarmsPostNothing() {
        Api.enableIfNotTimeKeys(app, params)
        issue("1", now + day, now + 2 * day)
        assertTrue(runBlocking { Api.syncKeys(true) })
        // A personal key is kept so the final list shows that only the time key went away.
        KeyStore.saveKey(app, PersonalKey("personal1", "m2"))
        // The server can't be asked to drop it: the key stays.
        TimeKeyServerStub.stop()
        // The server can't be asked to drop the key, so removal leaves it stored.
        runBlocking { Api.removeKey(app, "timekey1") }
        assertTrue(Api.getKey(app, "timekey1") is TimeKey)

        TimeKeyServerStub.start(port)
        issue("1", now + day, now + 2 * day)
        runBlocking { Api.removeKey(app, "timekey1") }
        // The server no longer lists it for this phone: a forced sync does not bring it back.
        assertTrue(runBlocking { Api.syncKeys(true) })
        assertEquals(listOf("personal1"), Api.getKeys(app).map { it.id })
        // Earlier notifications are cleared so that only what the fired alarms post gets counted.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.forEach { it.operation!!.send() }
        ShadowLooper.idleMainLooper()
        assertEquals(emptyList<String>(), notificationTexts())

        runBlocking { Api.removeKey(app, "personal1") }
        assertTrue(Api.getKeys(app).isEmpty())
    }

    @Test
    fun validateIsUseOnlyBetweenTheDates() {
        // Dates are set relative to now: from in the future gives NOT_STARTED, now between from
        // and till gives USE, and till in the past gives EXPIRED.
        fun validate(from: Long, till: Long) = TimeKey("timekey1", "m1", Date(now + from), Date(now + till)).validate()
        assertEquals(KeyAction.NOT_STARTED, validate(day, 2 * day))
        assertEquals(KeyAction.USE, validate(-day, day))
        assertEquals(KeyAction.EXPIRED, validate(-2 * day, -day))
    }
}
