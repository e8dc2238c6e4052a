/*
 * Contract for a check: isGranted reports the current state, isHandled judges a result code, and
 * requestPermission suspends through a Kotlin continuation.
 */
package app.device.enable;

import android.app.Activity;

import kotlin.coroutines.Continuation;

public interface ActivityCheck {

    boolean isGranted();

    boolean isHandled(int resultCode);

    Object requestPermission(Activity activity, int requestCode, Continuation<? super Boolean> continuation);
}
