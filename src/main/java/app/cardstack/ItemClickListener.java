/*
 * Click handler for one card: any click on the view it is attached to passes the bound holder and
 * that holder's position to the stack's performItemClick.
 */
package app.cardstack;

import android.view.View;

import org.fenvinia.keys_settings.cards_stack.CardStackView;

public final class ItemClickListener implements View.OnClickListener {
    public final CardStackView view;

    public final CardStackView.ViewHolder holder;

    public ItemClickListener(CardStackView view, CardStackView.ViewHolder holder) {
        this.view = view;
        this.holder = holder;
    }

    @Override
    public final void onClick(View clicked) {
        view.performItemClick(holder, holder.position);
    }
}
