package org.lansaria.time_key.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import lib.app.key.KeyStore
import org.lansaria.time_key.TimeKeyNotifications

/**
 * Receives the alarm set at a time key's start or end and posts its message.
 */
class TimeKeyAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // An intent without a key id posts nothing.
        val keyId = intent.getStringExtra(EXTRA_KEY_ID) ?: return
        // A key removed since its alarm was set posts nothing.
        if (KeyStore.getKey(context, keyId) == null) return
        // A missing start extra is taken as start.
        TimeKeyNotifications.postAlarm(context, keyId, intent.getBooleanExtra(EXTRA_START, true))
    }

    companion object {
        const val EXTRA_KEY_ID = "key_id"
        const val EXTRA_START = "start"
    }
}
