package org.lansaria

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import lib.app.ble.BleScanner

/**
 * Api's screen-on and hands-free access: while on, access is requested with the default key when
 * the screen turns on or when a reader comes in range, with a notification while it runs.
 */
internal object AccessTriggers {
    /**
     * These are the preference keys of the on flags, and the prefixes of the "_text",
     * "_error_text" and "_icon" keys.
     */
    const val SCREEN_ON = "screen_on"
    const val HANDS_FREE = "hands_free"
    private const val CHANNEL_ID = "access"
    /**
     * One id for both features, so a newer notification replaces the one shown.
     */
    private const val NOTIFICATION_ID = 7001

    /**
     * Reader callbacks are posted here, since requestAccess is to be called on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Kept with its context, because a receiver is unregistered through the context it was
     * registered on.
     */
    private var screenOnReceiver: Pair<Context, BroadcastReceiver>? = null

    /**
     * The icon is saved by its resource name, which still finds it after an update of the app.
     */
    fun save(
        context: Context, feature: String, enable: Boolean, text: String, errorText: String, iconName: String
    ) {
        Api.settings(context).edit()
            .putBoolean(feature, enable)
            .putString(feature + "_text", text)
            .putString(feature + "_error_text", errorText)
            .putString(feature + "_icon", iconName)
            .commit()
        // The application context, so the receiver holds no activity.
        arm(context.applicationContext)
    }

    /**
     * Registers the screen-on receiver and the reader-in-range trigger that are on, and drops the others.
     */
    fun arm(context: Context) {
        // The old receiver is dropped first, so repeated arm calls never register it twice.
        screenOnReceiver?.let { (registeredOn, receiver) -> registeredOn.unregisterReceiver(receiver) }
        screenOnReceiver = null
        if (Api.isRequestAccessByScreenOnEnabled(context)) {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(c: Context, intent: Intent) = triggerAccess(context, SCREEN_ON)
            }
            // Screen-on broadcasts reach only receivers registered at run time, so this
            // registration lasts as long as the process.
            context.registerReceiver(receiver, IntentFilter(Intent.ACTION_SCREEN_ON))
            screenOnReceiver = context to receiver
        }
        // Replaces any earlier callback on the shared scanner; null turns it off.
        BleScanner.Holder.instance.onReaderInRange = if (Api.isRequestAccessHandsFreeEnabled(context)) {
            { _ -> mainHandler.post { triggerAccess(context, HANDS_FREE) } }
        } else null
    }

    /**
     * Requests access with the default key, showing the feature's text while it runs and its error
     * text when access is not granted.
     */
    private fun triggerAccess(context: Context, feature: String) {
        val settings = Api.settings(context)
        // With no type or package given, the saved name must be a full one, like
        // "package:drawable/name".
        val icon = context.resources.getIdentifier(settings.getString(feature + "_icon", ""), null, null)
        notify(context, icon, settings.getString(feature + "_text", "")!!)
        // The listener removes itself at its first result, so each trigger hears one outcome.
        Api.addRequesterListener(context, object : Api.RequestAccessListener {
            override fun started() {}

            override fun result(result: Api.RequestAccessResult) {
                Api.removeRequesterListener(context, this)
                if (result == Api.RequestAccessResult.GRANTED) {
                    // The same id is used throughout, so the running text is cleared on success or
                    // replaced by the error text.
                    context.getSystemService(NotificationManager::class.java).cancel(NOTIFICATION_ID)
                } else {
                    notify(context, icon, settings.getString(feature + "_error_text", "")!!)
                }
            }
        })
        Api.requestAccess(context, null)
    }

    private fun notify(context: Context, icon: Int, text: String) {
        val manager = context.getSystemService(NotificationManager::class.java)
        // Notification channels exist from API 26 on. Creating an existing one again keeps it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.applicationInfo.loadLabel(context.packageManager)
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(icon)
            .setContentText(text)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }
}
