package app.keys.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.keys.state.KeyListState
import app.keys.state.KeysState
import org.lansaria.Api
import org.lansaria.access.key.Key
import org.lansaria.access.key.KeyAction
import org.lansaria.access.key_sort.SortByValidation

/**
 * The wallet screen's state: which view it shows, the keys on the cards, the outcome of a
 * pull-to-refresh and the request to close the screen.
 */
class HomeViewModel(val context: Context) : ViewModel() {

    val walletMode = MutableLiveData<KeyListState>()
    val keyList = MutableLiveData<List<Key>>()
    val refreshResult = MutableLiveData<Boolean>()
    val finishEvent = MutableLiveData<Boolean>()

    /**
     * Every stored key, unfiltered, as last loaded.
     */
    var allKeys: List<Key> = emptyList()

    /**
     * Declared before init, so it already exists when init registers it.
     */
    val keysObserver = KeysLoadedObserver(this)

    init {
        // Starts in the choose view, with the usable keys only.
        allKeys = Api.getKeys(context, SortByValidation())
        walletMode.value = buildKeysState(allKeys)
        // Holds the same filtered keys that buildKeysState tested, so a disabled state comes with
        // an empty list.
        keyList.value = filterKeys(allKeys)
        // Registered with viewModelScope; onCleared also removes it from Api.
        Api.observeKeyChanges(keysObserver, viewModelScope)
    }

    /**
     * The choose view for these keys, disabled when none of them can be used.
     */
    fun buildKeysState(keys: List<Key>) = KeysState(filterKeys(keys).isEmpty())

    /**
     * The keys that can be chosen: validation allows use, or only warns about the phone's time.
     */
    fun filterKeys(keys: List<Key>) = keys.filter {
        val keyAction = it.validate()
        // Every other action leaves the key out of the choose view.
        keyAction == KeyAction.USE || keyAction == KeyAction.SHOW_PHONE_TIME_INVALID
    }

    override fun onCleared() {
        // Unregisters the observer that init added.
        Api.removeKeyChangesObserver(keysObserver)
    }
}
