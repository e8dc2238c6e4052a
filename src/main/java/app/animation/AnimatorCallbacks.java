/*
 * Adapts an Animator's four lifecycle events to four Kotlin no-argument functions, one per event,
 * and invokes the matching function when that event arrives; the animator argument is ignored.
 */
package app.animation;

import android.animation.Animator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AnimatorCallbacks implements Animator.AnimatorListener {


    /**
     * The arguments come in repeat, end, cancel, start order, which is not the order of the
     * callbacks below. None may be null, because each callback invokes its function without a
     * check.
     */
    public AnimatorCallbacks(Function0<Unit> onRepeatAction,
            Function0<Unit> onEndAction,
            Function0<Unit> onCancelAction,
            Function0<Unit> onStartAction) {

        this.onRepeatAction = onRepeatAction;
        this.onEndAction = onEndAction;
        this.onCancelAction = onCancelAction;
        this.onStartAction = onStartAction;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        onCancelAction.invoke();
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        onEndAction.invoke();
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        onRepeatAction.invoke();
    }

    @Override
    public void onAnimationStart(Animator animator) {
        onStartAction.invoke();
    }

    public final Function0<Unit> onRepeatAction;

    public final Function0<Unit> onEndAction;

    public final Function0<Unit> onCancelAction;

    public final Function0<Unit>  onStartAction;
}
