/*
 * Defines the personal kind of SimpleKey, with access point type 0, key prefix "P" and storage ids
 * starting with "personal". Otherwise it mirrors EncryptedKey.
 */
package org.lansaria.access.key

import android.graphics.Color
import kotlin.text.startsWith

class PersonalKey(
    id: String = DEFAULT_STORAGE_ID,
    mobileId: String,
    name: String = DEFAULT_KEY_NAME,
    color: Int = Color.WHITE,
    isDefault: Boolean = false
) : SimpleKey(id, mobileId, name, color, isDefault) {

    override val defaultKeyName: String
        get() = DEFAULT_KEY_NAME

    companion object {
        /**
         * Keeps the caller's id and takes mobile id, name, colour and default flag from the parsed
         * SimpleKey.
         */
        fun fromStorage(id: String, value: String): PersonalKey {
            val simpleKey = SimpleKey.fromStorage(value)
            return PersonalKey(
                id = id,
                mobileId = simpleKey.mobileId,
                name = simpleKey.name,
                color = simpleKey.color,
                isDefault = simpleKey.isDefault
            )
        }

        const val DEFAULT_STORAGE_ID = "personal"

        const val DEFAULT_KEY_NAME = "Personal"

        /**
         * Exact match only, so "p" or "PX" is rejected.
         */
        fun isPersonalKeyPrefix(prefix: String) = prefix == DEFAULT_PREFIX

        /**
         * Any id starting with "personal", including "personal" itself, matches.
         */
        fun isPersonalStorageKeyId(storageId: String) =
            storageId.startsWith(DEFAULT_STORAGE_ID)

        private const val DEFAULT_PREFIX = "P"
    }

    override val accessPointType: Int
        get() = 0

    override fun isKeyPrefix(prefix: String) = isPersonalKeyPrefix(prefix)
}
