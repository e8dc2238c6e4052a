package org.lansaria.access.key_sort

import org.lansaria.access.key.Key

/**
 * Usable keys first, then by KeyAction's order; keys with the same action keep their order.
 */
class SortByValidation : KeySorter {
    /**
     * validate is called per key and reads the clock for time keys, so the order can change
     * between calls.
     */
    override fun sortKeys(keys: List<Key>): List<Key> = keys.sortedBy { it.validate().ordinal }
}
