package org.fenvinia.keys_settings.view

import android.content.DialogInterface
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class RenameCancelClickListener(private val continuation: Continuation<String>, private val name: String) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Cancel returns the name the card showed, leaving the rename caller unchanged.
        continuation.resume(name)
    }
}
