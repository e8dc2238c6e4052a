/*
 * Wraps one private SharedPreferences file with getters and setters for long and string values,
 * each looked up by name.
 */
package app.di.data.preference

import android.content.Context

/**
 * The app's own settings file.
 */
class Preference(context: Context) {
    private val prefs = context.getSharedPreferences("acid_preferences", Context.MODE_PRIVATE)

    fun getLong(name: String, default: Long): Long = prefs.getLong(name, default)

    /**
     * apply writes to disk in the background, but a read right after it already sees the new
     * value.
     */
    fun putLong(name: String, value: Long) = prefs.edit().putLong(name, value).apply()

    /**
     * Null when nothing was ever stored under the name.
     */
    fun getString(name: String): String? = prefs.getString(name, null)

    fun putString(name: String, value: String) = prefs.edit().putString(name, value).apply()
}
