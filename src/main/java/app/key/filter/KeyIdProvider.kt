/*
 * Narrows keys to those whose id equals keyId; for usable keys only the first match is kept, so
 * several keys sharing that id yield one entry.
 */
package app.key.filter

import android.content.Context
import lib.app.model.access.AccessPoint
import org.lansaria.access.key.Key

class KeyIdProvider(context: Context, val keyId: String) : KeyProvider(context) {
    override fun getKeys(): List<Key> {
        return super.getKeys().filter {
            it.id == keyId
        }
    }

    override fun getUsableKeys(accessPoint: AccessPoint): List<Key> {
        return super.getUsableKeys(accessPoint).filter {
            it.id == keyId
        }.firstOrNull()?.let {
            listOf(it)
        } ?: emptyList()
    }
}
