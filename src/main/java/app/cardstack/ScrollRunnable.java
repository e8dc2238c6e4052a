/*
 * Deferred click: when run, it looks up the holder at the stored position in the stack's
 * viewHolders and performs an item click on that holder with the same position.
 */
package app.cardstack;

import org.fenvinia.keys_settings.cards_stack.CardStackView;

public final class ScrollRunnable implements Runnable {

    public final CardStackView view;
    public final int position;

    public ScrollRunnable(CardStackView view, int position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public final void run() {
        view.performItemClick(
                view.viewHolders.get(position), position);
    }
}
