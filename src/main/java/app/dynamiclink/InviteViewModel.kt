/*
 * Holds the Context and a LiveData event stream that parseLink and the click listeners post
 * InviteResult values to.
 */
package app.dynamiclink

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.invite.result.InviteResult
import org.koin.core.component.KoinComponent

class InviteViewModel(
        val context: Context
): ViewModel(), KoinComponent {

    val events = MutableLiveData<InviteResult>()
}
