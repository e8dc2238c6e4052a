/*
 * Animator listener tied to one card animator and a from/to pair of holders. When the animation
 * starts it turns the stack's scrolling off; cancel and end only defer to the base adapter.
 */
package app.cardstack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import org.fenvinia.keys_settings.cards_stack.CardStackView;

public class ItemAnimatorListener extends AnimatorListenerAdapter {
    public final CardAnimator owner;

    public final CardStackView.ViewHolder fromItem;

    public final CardStackView.ViewHolder toItem;

    public ItemAnimatorListener(CardAnimator owner, CardStackView.ViewHolder fromItem, CardStackView.ViewHolder toItem) {
        this.owner = owner;
        this.fromItem = fromItem;
        this.toItem = toItem;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        super.onAnimationCancel(animator);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
    }

    @Override
    public void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
        // This listener never turns scrolling back on. SwipeAnimatorListener re-enables it when
        // its own animation starts.
        this.owner.view.setScrollEnable(false);
    }
}
