/*
 * A key kind stored as SimpleKey's JSON plus a profileId field: toJson adds the field on save, and
 * fromStorage rebuilds the shared fields through SimpleKey.fromStorage and reads profileId back
 * from the same string.
 */
package org.lansaria.access.key

import android.graphics.Color
import org.json.JSONObject

class CompanyKey(
    id: String = DEFAULT_STORAGE_ID,
    mobileId: String,
    val profileId: Int,
    name: String = DEFAULT_KEY_NAME,
    color: Int = Color.WHITE,
    isDefault: Boolean = false
) : SimpleKey(id, mobileId, name, color, isDefault) {

    override val defaultKeyName: String
        get() = DEFAULT_KEY_NAME

    /**
     * Company keys report access point type 1.
     */
    override val accessPointType: Int
        get() = 1

    override fun toJson(): JSONObject = super.toJson().put("profileId", profileId)

    companion object {
        fun fromStorage(id: String, value: String): CompanyKey {
            val simpleKey = SimpleKey.fromStorage(value)
            // getInt throws JSONException when the stored value has no profileId, so a value saved
            // by a plain SimpleKey cannot be read back as a CompanyKey.
            val profileId = JSONObject(value).getInt("profileId")
            return CompanyKey(id, simpleKey.mobileId, profileId, simpleKey.name, simpleKey.color, simpleKey.isDefault)
        }

        const val DEFAULT_STORAGE_ID = "company"

        const val DEFAULT_KEY_NAME = "Company"

        fun isCompanyKeyPrefix(prefix: String) = prefix == DEFAULT_PREFIX

        fun isCompanyStorageKeyId(storageId: String) = storageId.startsWith(DEFAULT_STORAGE_ID)

        private const val DEFAULT_PREFIX = "C"
    }

    override fun isKeyPrefix(prefix: String) = isCompanyKeyPrefix(prefix)
}
