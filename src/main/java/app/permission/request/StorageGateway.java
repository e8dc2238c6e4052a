package app.permission.request;

import app.device.enable.ActivityCheck;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Suspending storage calls; returns may be the coroutine suspension marker.
 */
public interface StorageGateway {

    Object save(ActivityCheck[] items, Continuation<? super Boolean> continuation);

    Object setRange(int fromIndex, int toIndex, Continuation<? super Unit> continuation);

}
