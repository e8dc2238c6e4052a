package org.lansaria.time_key

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import lib.app.key.KeyStore
import org.lansaria.access.key.TimeKey
import org.lansaria.time_key.alarm.TimeKeyAlarmReceiver
import org.lansaria.time_key.util.TimeKeyParams

/**
 * Time-key notifications: a key's start and end (by alarm), and keys received or removed by a sync.
 */
object TimeKeyNotifications {
    private const val PREFS = "time_key_notifications"
    private const val PARAMS = "params"
    private const val RECEIVED_ID = 1
    private const val REMOVED_ID = 2

    /**
     * Keeps the texts, which alarms and syncs read later without a screen, and creates the channel.
     */
    fun enable(context: Context, params: TimeKeyParams) {
        // Kept as Gson JSON so that alarms and syncs can rebuild the texts without the caller.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(PARAMS, Gson().toJson(params)).apply()
        // Channels exist only from API 26; before that NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                params.channelId, params.title, NotificationManager.IMPORTANCE_DEFAULT
            )
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    /**
     * Sets an alarm at the start and at the end of each stored time key that are still to come.
     */
    fun resetAllAlarms(context: Context) {
        val alarms = context.getSystemService(AlarmManager::class.java)
        val now = System.currentTimeMillis()
        KeyStore.getKeys(context).filterIsInstance<TimeKey>().forEach { key ->
            if (key.dateFrom.time > now) {
                // set is inexact from API 19, so the system may deliver the alarm somewhat late.
                alarms.set(AlarmManager.RTC_WAKEUP, key.dateFrom.time, alarmIntent(context, key.id, true))
            }
            if (key.dateTill.time > now) {
                alarms.set(AlarmManager.RTC_WAKEUP, key.dateTill.time, alarmIntent(context, key.id, false))
            }
        }
    }

    /**
     * Called by the time-key manager after a sync that added or removed time keys.
     */
    fun onTimeKeysChanged(context: Context, added: Int, removed: Int) {
        // Alarms are reset even when the texts were never kept, so new keys still get their start
        // and end alarms.
        resetAllAlarms(context)
        // Without enable no texts are kept, and nothing is posted.
        val params = params(context) ?: return
        if (added > 0) post(context, params, RECEIVED_ID, params.invalidPhoneMsg)
        if (removed > 0) post(context, params, REMOVED_ID, params.removedMsg)
    }

    /**
     * Posts the start or end message of a time key; nothing before enable has kept the texts.
     */
    fun postAlarm(context: Context, keyId: String, start: Boolean) {
        val params = params(context) ?: return
        // Same id as the alarm's pending intent, e.g. ("timekeym1" + true).hashCode(). A second
        // message for the same key and edge replaces the first.
        post(context, params, (keyId + start).hashCode(), if (start) params.startMsg else params.endMsg)
    }

    private fun params(context: Context): TimeKeyParams? {
        val json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PARAMS, null)
        // Null until enable has stored the texts.
        return json?.let { Gson().fromJson(it, TimeKeyParams::class.java) }
    }

    private fun post(context: Context, params: TimeKeyParams, id: Int, text: String) {
        val notification = NotificationCompat.Builder(context, params.channelId)
            .setSmallIcon(params.iconId)
            .setContentTitle(params.title)
            .setContentText(text)
            .setAutoCancel(true)
            .build()
        context.getSystemService(NotificationManager::class.java).notify(id, notification)
    }

    // One pending intent per key and edge: setting it again replaces the earlier alarm.
    private fun alarmIntent(context: Context, keyId: String, start: Boolean): PendingIntent {
        val intent = Intent(context, TimeKeyAlarmReceiver::class.java)
            .putExtra(TimeKeyAlarmReceiver.EXTRA_KEY_ID, keyId)
            .putExtra(TimeKeyAlarmReceiver.EXTRA_START, start)
        return PendingIntent.getBroadcast(
            context, (keyId + start).hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
