package org.lansaria.access.key_sort

import org.lansaria.access.key.Key

/**
 * Keys in the order their ids have in the other list; keys not in it follow, in their own order.
 */
class SortAccordingToOtherList(private val otherList: List<Key>) : KeySorter {
    override fun sortKeys(keys: List<Key>): List<Key> {
        val positions = otherList.map { it.id }
        // Ids not in the other list get Int.MAX_VALUE. Since sortedBy is stable, those keys stay
        // in their own order after the listed ones.
        return keys.sortedBy { key -> positions.indexOf(key.id).let { if (it < 0) Int.MAX_VALUE else it } }
    }
}
