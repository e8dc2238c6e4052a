package app.keys.ui

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.keys.viewmodel.SyncKeysJob
import app.transition.launchViewModelScope
import org.fenvinia.keys_settings.view.WalletActivity

/**
 * Pull to refresh: syncs the keys in the view model's scope; the result comes back as
 * refreshResult.
 */
class RefreshListener(private val activity: WalletActivity) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        val viewModel = activity.viewModel
        // The job gets the view model, not the activity, so it keeps no reference to the screen.
        viewModel.launchViewModelScope { SyncKeysJob(viewModel).run() }
    }
}
