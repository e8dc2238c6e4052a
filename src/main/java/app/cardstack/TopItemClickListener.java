/*
 * Click handler that re-clicks the currently selected card. It reads the stack's selectPosition
 * and, when a card is selected, passes that holder to performItemClick.
 */
package app.cardstack;

import android.view.View;

import org.fenvinia.keys_settings.cards_stack.CardStackView;

public final class TopItemClickListener implements View.OnClickListener {

    public final CardStackView view;

    public TopItemClickListener(CardStackView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View clicked) {
        int pos = view.selectPosition;
        // No selection would otherwise fail the list lookup.
        if (pos != CardStackView.DEFAULT_STATE) {
            CardStackView.ViewHolder item = view.viewHolders.get(pos);
            // The holder's own position field is passed here, not the lookup index pos.
            view.performItemClick(item, item.position);
        }
    }
}
