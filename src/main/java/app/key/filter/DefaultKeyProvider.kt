package app.key.filter

import android.content.Context
import lib.app.model.access.AccessPoint
import org.lansaria.access.key.Key

/**
 * Provides usable Keys from KeyStore
 *
 * Further limits available keys to those marked as default
 */
class DefaultKeyProvider(context: Context) : KeyProvider(context) {
    /**
     * Inherits the full key store list, then keeps only keys whose isDefault flag is set.
     */
    override fun getKeys(): List<Key> {
        //Limit available keys to ONLY default keys
        return super.getKeys().filter { it.isDefault }
    }

    /**
     * Default filtering runs after the access point type and validation checks, so all three must
     * pass.
     */
    override fun getUsableKeys(accessPoint: AccessPoint): List<Key> {
        //Limit usable keys to ONLY default keys
        return super.getUsableKeys(accessPoint).filter { it.isDefault }
    }
}
