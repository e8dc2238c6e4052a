/*
 * Abstract contract for a key: public display fields, internal access-point values and a save
 * value, and a validate step that returns a KeyAction.
 */
package org.lansaria.access.key

abstract class Key {
    abstract val id: String
    abstract val defaultKeyName: String

    abstract var name: String
    abstract var isDefault: Boolean
    abstract var color: Int

    internal abstract val mobileId: String
    internal abstract val accessPointType: Int

    internal abstract fun formSaveValue(): String
    internal abstract fun isKeyPrefix(prefix: String): Boolean

    abstract fun validate(): KeyAction
}
