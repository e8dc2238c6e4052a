package org.fenvinia.keys_settings.view

import android.content.DialogInterface
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import org.lansaria.access.key.Key

class RenameCancelClickListener(private val continuation: Continuation<String>, private val key: Key) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        // Cancel returns the key's current name, leaving the rename caller unchanged.
        continuation.resume(key.name)
    }
}
