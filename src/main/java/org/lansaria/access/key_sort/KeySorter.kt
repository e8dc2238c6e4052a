package org.lansaria.access.key_sort

import org.lansaria.access.key.Key

/**
 * An order for a key list, as Api.getKeys(context, sorter) takes it.
 */
interface KeySorter {
    /**
     * The implementations shown return a sorted copy and leave the given list unchanged.
     */
    fun sortKeys(keys: List<Key>): List<Key>
}
