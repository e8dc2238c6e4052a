/*
 * Listener for a swipe animation on one card. It re-enables stack scrolling when the animation
 * starts and resets the selected position when it ends; cancel only defers to the base adapter.
 */
package app.cardstack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import org.fenvinia.keys_settings.cards_stack.CardStackView;

public class SwipeAnimatorListener extends AnimatorListenerAdapter {
    public final CardAnimator owner;

    public final CardStackView.ViewHolder item;

    public SwipeAnimatorListener(CardAnimator owner, CardStackView.ViewHolder item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        super.onAnimationCancel(animator);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // No card selected, matching TopItemClickListener's check.
        owner.view.setSelectPosition(CardStackView.DEFAULT_STATE);
    }

    @Override
    public void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
        // This undoes the scroll lock that ItemAnimatorListener sets when its animation starts.
        owner.view.setScrollEnable(true);
    }
}
