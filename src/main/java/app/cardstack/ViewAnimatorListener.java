/*
 * Forwards the end of a stack-level animation to the view's onAnimationEnded; start, repeat and
 * cancel fall back to the adapter's empty defaults.
 */
package app.cardstack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import org.fenvinia.keys_settings.cards_stack.CardStackView;

public class ViewAnimatorListener extends AnimatorListenerAdapter {
    public final CardStackView view;

    public ViewAnimatorListener(CardStackView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        view.onAnimationEnded();
    }
}
