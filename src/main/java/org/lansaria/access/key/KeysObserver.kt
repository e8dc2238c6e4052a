/*
 * Holds an observer of key lists together with a coroutine scope, as a data class.
 */
package org.lansaria.access.key

import androidx.lifecycle.Observer
import kotlinx.coroutines.CoroutineScope

internal data class KeysObserver(val observer: Observer<List<Key>>, val scope: CoroutineScope)
