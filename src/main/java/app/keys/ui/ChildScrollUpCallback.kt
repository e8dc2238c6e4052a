package app.keys.ui

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.fenvinia.acid.R
import org.fenvinia.keys_settings.cards_stack.CardStackView
import org.fenvinia.keys_settings.view.WalletActivity

/**
 * Pull to refresh starts only when the card stack is scrolled to its top.
 */
class ChildScrollUpCallback(private val activity: WalletActivity) : SwipeRefreshLayout.OnChildScrollUpCallback {

    /**
     * True while the stack's scrollOffset is above zero, so the refresh gesture waits until it is
     * back at 0.
     */
    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean =
        activity.findViewById<CardStackView>(R.id.wallet_view).canScrollVertically(-1)
}
