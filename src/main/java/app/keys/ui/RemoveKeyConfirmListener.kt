/*
 * On any dialog button click, launches a view-model coroutine that removes the given key by its id
 * through Api. The which argument is ignored.
 */
package app.keys.ui

import android.content.DialogInterface
import app.transition.launchViewModelScope
import org.fenvinia.keys_settings.view.WalletActivity
import org.lansaria.Api
import org.lansaria.access.key.Key

class RemoveKeyConfirmListener(

    private val activity: WalletActivity,

    private val key: Key
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.viewModel.run {

            launchViewModelScope {

                Api.removeKey(context, key.id)
            }
        }
    }
}
