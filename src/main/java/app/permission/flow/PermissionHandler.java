/*
 * Suspending permission contract: both methods take a Kotlin continuation and may return the
 * coroutine suspension marker instead of a value.
 */
package app.permission.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface PermissionHandler {

    Object hasPermissions(String[] permissions, Continuation<? super Boolean> continuation);

    Object onPermissionResult(int requestCode, String[] permissions, int[] grantResults, Continuation<? super Unit> continuation);
}
