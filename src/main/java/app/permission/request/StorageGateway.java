package app.permission.request;

import app.device.enable.ActivityCheck;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Runs activity checks one after another and takes their results; returns may be the coroutine
 * suspension marker.
 */
public interface StorageGateway {

    Object requestChecks(ActivityCheck[] items, Continuation<? super Boolean> continuation);

    Object onCheckResult(int requestCode, int resultCode, Continuation<? super Unit> continuation);

}
