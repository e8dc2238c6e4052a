/*
 * Keeps the key list state in step with stored keys. No keys means pending, and a pending screen
 * with no request in flight selects a key.
 */
package app.key.request

import androidx.lifecycle.Observer
import app.key.model.KeyState
import app.key.model.PendingState
import org.lansaria.Api
import org.lansaria.access.key.Key

class KeyListObserver(private val model: KeyViewModel): Observer<List<Key>> {

  override fun onChanged(keys: List<Key>) {
    if (keys.isEmpty()) model.keyListState.value = PendingState.INSTANCE
    else if (model.keyListState.value == PendingState.INSTANCE && !model.requestPending && model.keyListState.value !is KeyState)
      model.keyListState.value = model.findSelectedKey(keys)
    else {
      val id = model.keyId
      // If the selected key was deleted, the id is dropped and refreshKeys rebuilds the state,
      // which then yields an empty KeyState.
      if (id != null && !Api.keyExists(model.appContext, id)) {
        model.keyId = null
        model.refreshKeys()
      }
    }
  }
}
