package lib.app.key

import android.content.Context
import org.lansaria.Api
import org.lansaria.access.key.CompanyKey
import org.lansaria.access.key.EncryptedKey
import org.lansaria.access.key.Key
import org.lansaria.access.key.NetworkKey
import org.lansaria.access.key.PersonalKey
import org.lansaria.access.key.TimeKey

/**
 * The stored keys: SharedPreferences "keys", each key's id mapped to its formSaveValue. The id's
 * storage prefix ("personal", "encrypted", "network", "company", "timekey") names the key type.
 */
object KeyStore {
    private const val PREFERENCES = "keys"

    private fun preferences(context: Context) =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * Sorted by id, so the order does not change between calls.
     */
    fun getKeys(context: Context): List<Key> =
        preferences(context).all.toSortedMap().mapNotNull { (id, value) -> fromStorage(id, value as String) }

    /**
     * Null when the id is absent or when its prefix names no key type.
     */
    fun getKey(context: Context, id: String): Key? =
        preferences(context).getString(id, null)?.let { fromStorage(id, it) }

    fun saveKey(context: Context, key: Key, notify: Boolean = true) {
        // commit writes synchronously, so the key is on disk before observers are told.
        preferences(context).edit().putString(key.id, key.formSaveValue()).commit()
        if (notify) Api.notifyKeysChanged(context)
    }

    /**
     * The first key whose id starts with the storage prefix.
     */
    fun findKey(storageIdPrefix: String, keys: List<Key>): Key? =
        keys.firstOrNull { it.id.startsWith(storageIdPrefix) }

    fun removeKeyFromStore(context: Context, id: String, notify: Boolean) {
        // Removing an absent id changes nothing, but observers are still told when notify is set.
        preferences(context).edit().remove(id).commit()
        if (notify) Api.notifyKeysChanged(context)
    }

    /**
     * The first matching prefix wins. An id with no known prefix gives null, and getKeys skips it.
     */
    private fun fromStorage(id: String, value: String): Key? = when {
        PersonalKey.isPersonalStorageKeyId(id) -> PersonalKey.fromStorage(id, value)
        EncryptedKey.isEncryptedStorageKeyId(id) -> EncryptedKey.fromStorage(id, value)
        NetworkKey.isNetworkStorageKeyId(id) -> NetworkKey.fromStorage(id, value)
        CompanyKey.isCompanyStorageKeyId(id) -> CompanyKey.fromStorage(id, value)
        TimeKey.isStorageTimeKeyId(id) -> TimeKey.fromStorage(id, value)
        else -> null
    }
}
