package app.keys.state

import org.lansaria.access.key.Key

/**
 * What a key card asks of its screen: the default checkbox, rename and delete.
 */
interface KeyActionListener {
    /**
     * isDefault is the checkbox's new state after the user's tap.
     */
    fun onKeyDefaultChanged(key: Key, isDefault: Boolean)

    /**
     * Suspends until the user answers; returns the name the card shows afterwards.
     */
    suspend fun renameKey(key: Key, oldLocalizedKeyName: String): String

    fun showDeleteConfirmation(key: Key)
}
