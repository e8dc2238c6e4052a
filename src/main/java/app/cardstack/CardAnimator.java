/*
 * Base for card-stack animators: it holds the stack view and an AnimatorSet, which stays null
 * until something assigns it.
 */
package app.cardstack;

import android.animation.AnimatorSet;

import org.fenvinia.keys_settings.cards_stack.CardStackView;

public abstract class CardAnimator {

    public CardStackView view;

    public AnimatorSet animatorSet;

    public CardAnimator(CardStackView view) {
        this.view = view;
    }
}
