/*
 * Makes the stack's children overlap while scrolling. Each child moves up by the scroll offset
 * until it would pass the first child's y plus its index times the overlap gap; from then on it
 * stays pinned there.
 */
package app.cardstack;

import android.view.View;

import org.fenvinia.keys_settings.cards_stack.CardStackView;

public class OverlapLayoutHelper implements ScrollListener {
    public int scrollOffset;
    public int topOffset;

    public CardStackView cardStack;

    public OverlapLayoutHelper(CardStackView view) {
        cardStack = view;
    }

    public void updateTranslations(int topOffset, int scrollOffset) {
        // Negative offsets are clamped to 0.
        this.scrollOffset = Math.max(scrollOffset, 0);
        this.topOffset = Math.max(topOffset, 0);

        for (int position = 0; position < cardStack.getChildCount(); position++) {
            View child = cardStack.getChildAt(position);
            // Example: top 300, gap 20, index 2, scroll 280, first child at y 0 gives 300-(280+40)
            // = -20 < 0. The child is pinned with translation 0-300+40 = -260, so it shows at y
            // 40.
            boolean isInStickyPinnedHeader = (child.getTop() - (this.scrollOffset + (position * cardStack.getOverlapGapsScroll()))) < cardStack.getChildAt(0).getY();

            if (isInStickyPinnedHeader) {
                // Child 0 is handled first, so every later child compares against child 0's y
                // after its translation has been set.
                child.setTranslationY(cardStack.getChildAt(0).getY()
                        - child.getTop()
                        + (position * cardStack.getOverlapGapsScroll()));
            } else if (child.getTop() - this.scrollOffset > child.getTop()) {
                child.setTranslationY(0f);
            } else {
                child.setTranslationY(-this.scrollOffset);
            }
        }

    }
}
