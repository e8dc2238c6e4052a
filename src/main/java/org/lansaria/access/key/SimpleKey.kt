package org.lansaria.access.key

import org.json.JSONObject

/**
 * A key that is always usable; its fields are stored as one JSON object.
 */
open class SimpleKey(
    override val id: String,
    override val mobileId: String,
    override var name: String,
    override var color: Int,
    override var isDefault: Boolean
) : Key() {

    /**
     * The current name stands in, since a plain SimpleKey has no type name of its own.
     */
    override val defaultKeyName: String
        get() = name

    override val accessPointType: Int
        get() = 0

    /**
     * Goes through toJson, so a subclass's extra fields are part of the saved value.
     */
    override fun formSaveValue(): String = toJson().toString()

    /**
     * The stored fields; subclasses add their own to this object.
     */
    internal open fun toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("mobileId", mobileId)
        .put("name", name)
        .put("color", color)
        .put("isDefault", isDefault)

    override fun isKeyPrefix(prefix: String) = false

    /**
     * Never anything but USE; TimeKey overrides this.
     */
    override fun validate() = KeyAction.USE

    companion object {
        /**
         * Each getter throws a JSONException on a missing or mistyped field. Extra fields such as
         * "profileId" are ignored here.
         */
        fun fromStorage(value: String): SimpleKey {
            val json = JSONObject(value)
            return SimpleKey(
                json.getString("id"),
                json.getString("mobileId"),
                json.getString("name"),
                json.getInt("color"),
                json.getBoolean("isDefault")
            )
        }
    }
}
