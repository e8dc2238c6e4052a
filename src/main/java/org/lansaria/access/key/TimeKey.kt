/*
 * A key valid in a date window, stored as SimpleKey's JSON with dateFrom and dateTill added as
 * epoch milliseconds; fromStorage parses the same string twice, once through SimpleKey.fromStorage
 * for the shared fields and once for the two dates.
 */
package org.lansaria.access.key

import android.graphics.Color
import org.json.JSONObject
import java.util.Date

/**
 * A key usable only between dateFrom and dateTill.
 */
class TimeKey(
    id: String,
    mobileId: String,
    val dateFrom: Date,
    val dateTill: Date,
    name: String = DEFAULT_KEY_NAME,
    color: Int = Color.WHITE,
    isDefault: Boolean = false
) : SimpleKey(id, mobileId, name, color, isDefault) {

    override val defaultKeyName: String
        get() = DEFAULT_KEY_NAME

    /**
     * Time keys report access point type 3.
     */
    override val accessPointType: Int
        get() = 3

    override fun toJson(): JSONObject =
        super.toJson().put("dateFrom", dateFrom.time).put("dateTill", dateTill.time)

    /**
     * A phone clock earlier than 2020-01-01 is taken as wrong, since no key can be checked against it.
     */
    override fun validate(): KeyAction {
        val now = System.currentTimeMillis()
        // The checks run in order, so a wrong phone clock wins over the dates; both ends are
        // inclusive: now equal to dateTill.time gives USE, one millisecond later EXPIRED.
        return when {
            now < EARLIEST_VALID_PHONE_TIME -> KeyAction.SHOW_PHONE_TIME_INVALID
            now < dateFrom.time -> KeyAction.NOT_STARTED
            now > dateTill.time -> KeyAction.EXPIRED
            else -> KeyAction.USE
        }
    }

    companion object {
        fun fromStorage(id: String, value: String): TimeKey {
            val simpleKey = SimpleKey.fromStorage(value)
            val json = JSONObject(value)
            // The storage id passed in is kept; the "id" inside the JSON is not read.
            return TimeKey(
                id, simpleKey.mobileId, Date(json.getLong("dateFrom")), Date(json.getLong("dateTill")),
                simpleKey.name, simpleKey.color, simpleKey.isDefault
            )
        }

        const val DEFAULT_STORAGE_ID = "timekey"

        const val DEFAULT_KEY_NAME = "Time"

        fun isTimeKeyPrefix(prefix: String) = prefix == DEFAULT_PREFIX

        /**
         * A prefix test on the storage id, unlike isTimeKeyPrefix, which needs an exact "T".
         */
        fun isStorageTimeKeyId(id: String) = id.startsWith(DEFAULT_STORAGE_ID)

        private const val DEFAULT_PREFIX = "T"

        // 2020-01-01T00:00:00Z
        private const val EARLIEST_VALID_PHONE_TIME = 1577836800000L
    }

    override fun isKeyPrefix(prefix: String) = isTimeKeyPrefix(prefix)
}
