/*
 * Supplies keys from KeyStore and builds access point flags from their types; subclasses narrow
 * the results by overriding getKeys and getUsableKeys.
 */
package app.key.filter

import android.content.Context
import lib.app.key.KeyStore
import lib.app.model.access.AccessPoint
import lib.app.model.access.AccessPoint.AccessPointFlags
import org.lansaria.access.key.Key
import org.lansaria.access.key.KeyAction

/**
 * Provides usable keys to access
 *
 * Not specifying any particular limitations on access keys
 */
open class KeyProvider(val context: Context) {

    fun buildAccessPointFlags(includeNetwork: Boolean): AccessPointFlags {
        val flags = AccessPointFlags()
        // Uses the overridable getKeys, so a subclass's filter shapes the flags; keys of types 0
        // and 2 set bits 0 and 2.
        getKeys().forEach { flags.bits.set(it.accessPointType) }
        if (includeNetwork) {
            flags.bits.set(4)
        }
        return flags
    }

    open fun getKeys(): List<Key> {
        return KeyStore.getKeys(context)
    }

    open fun getUsableKeys(accessPoint: AccessPoint): List<Key> {
        // Reads KeyStore directly, so an override of getKeys does not narrow this list.
        val keys = KeyStore.getKeys(context)
        return keys.filter {
            accessPoint.flags.bits.get(it.accessPointType) && it.validate() == KeyAction.USE
        }
    }
}
