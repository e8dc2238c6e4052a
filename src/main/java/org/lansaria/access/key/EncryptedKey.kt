/*
 * Defines the encrypted kind of SimpleKey. It reports access point type 2, recognises the key
 * prefix "E" and storage ids starting with "encrypted", and can be rebuilt from a stored value
 * plus its storage id.
 */
package org.lansaria.access.key

import android.graphics.Color
import kotlin.text.startsWith

class EncryptedKey(
    id: String = DEFAULT_STORAGE_ID,
    mobileId: String,
    name: String = DEFAULT_KEY_NAME,
    color: Int = Color.WHITE,
    isDefault: Boolean = false
) : SimpleKey(id, mobileId, name, color, isDefault) {

    override val defaultKeyName: String
        get() =
            DEFAULT_KEY_NAME

    override val accessPointType: Int
        get() =
            2

    companion object {
        /**
         * The id comes from the caller, not from the parsed value. Mobile id, name, colour and
         * default flag are copied from what SimpleKey.fromStorage returns.
         */
        fun fromStorage(id: String, value: String): EncryptedKey {
            val simpleKey = SimpleKey.fromStorage(value)
            return EncryptedKey(
                id = id,
                mobileId = simpleKey.mobileId,
                name = simpleKey.name,
                color = simpleKey.color,
                isDefault = simpleKey.isDefault
            )
        }

        const val DEFAULT_STORAGE_ID = "encrypted"

        const val DEFAULT_KEY_NAME = "Encrypted"

        fun isEncryptedKeyPrefix(prefix: String) = prefix == DEFAULT_PREFIX

        /**
         * Matches by prefix, so "encrypted" and any longer id beginning with it both count.
         */
        fun isEncryptedStorageKeyId(storageId: String) =
            storageId.startsWith(DEFAULT_STORAGE_ID)

        private const val DEFAULT_PREFIX = "E"
    }

    override fun isKeyPrefix(prefix: String) = isEncryptedKeyPrefix(prefix)
}
