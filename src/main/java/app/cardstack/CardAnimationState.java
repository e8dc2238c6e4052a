/*
 * Card animator that also carries three integers: a first index, a last index and a count. All
 * three are set once at construction, together with the stack view.
 */
package app.cardstack;

import org.fenvinia.keys_settings.cards_stack.CardStackView;

public class CardAnimationState extends CardAnimator {

    public final int firstIndex;

    public final int lastIndex;

    public final int count;


    public CardAnimationState(CardStackView view, int firstIndex, int lastIndex, int count) {
        super(view);

        this.firstIndex = firstIndex;
        this.lastIndex = lastIndex;
        this.count = count;
    }
}
