package app.di.data.timekey

import android.content.Context
import org.lansaria.access.key.TimeKey

/**
 * Built by appModule for one time key; nothing calls its members.
 */
class TimeKeyService(private val context: Context, private val timeKey: TimeKey)
