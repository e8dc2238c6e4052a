/*
 * Handles Save in the rename dialog built by WalletActivity.renameKey: it reads the typed text and
 * starts RenameKeyJob for the key in the activity's view model scope.
 */
package org.fenvinia.keys_settings.view

import android.content.DialogInterface
import android.widget.EditText
import app.transition.launchViewModelScope
import app.keys.viewmodel.RenameKeyJob
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import org.lansaria.access.key.Key

class RenameKeyClickListener(private val editText: EditText, private val activity: WalletActivity, private val key: Key, private val continuation: Continuation<String>) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val name = editText.text.toString()
        val viewModel = activity.viewModel
        viewModel.launchViewModelScope { RenameKeyJob(key, name, viewModel).run() }
        // Resumes right after launching, so the caller gets the new name without waiting for the
        // job to finish.
        continuation.resume(name)
    }
}
