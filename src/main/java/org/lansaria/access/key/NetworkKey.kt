/*
 * A key kind whose stored value is plain SimpleKey JSON with no fields of its own; fromStorage
 * rebuilds it from that value and keeps the storage id it is given, not the "id" inside the JSON.
 */
package org.lansaria.access.key

import android.graphics.Color

class NetworkKey(
    id: String = DEFAULT_STORAGE_ID,
    mobileId: String,
    name: String = DEFAULT_KEY_NAME,
    color: Int = Color.WHITE,
    isDefault: Boolean = false
) : SimpleKey(id, mobileId, name, color, isDefault) {

    override val defaultKeyName: String
        get() = DEFAULT_KEY_NAME

    /**
     * Network keys report access point type 4, the bit KeyProvider sets for network access.
     */
    override val accessPointType: Int
        get() = 4

    companion object {
        fun fromStorage(id: String, value: String): NetworkKey {
            val simpleKey = SimpleKey.fromStorage(value)
            return NetworkKey(id, simpleKey.mobileId, simpleKey.name, simpleKey.color, simpleKey.isDefault)
        }

        const val DEFAULT_STORAGE_ID = "network"

        const val DEFAULT_KEY_NAME = "Network"

        fun isNetworkKeyPrefix(prefix: String) = prefix == DEFAULT_PREFIX

        /**
         * Storage ids start with the type's storage id, as in BluetoothKeyRequester's "network"
         * followed by the mobile id, so a prefix test finds them.
         */
        fun isNetworkStorageKeyId(storageId: String) = storageId.startsWith(DEFAULT_STORAGE_ID)

        private const val DEFAULT_PREFIX = "N"
    }

    override fun isKeyPrefix(prefix: String) = isNetworkKeyPrefix(prefix)
}
