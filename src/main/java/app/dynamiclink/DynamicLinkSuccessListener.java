/*
 * Bridges a successful Firebase pending-dynamic-link lookup into a suspended coroutine by resuming
 * it with the link's Uri.
 */
package app.dynamiclink;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import kotlin.coroutines.Continuation;

public final class DynamicLinkSuccessListener<TResult> implements OnSuccessListener {

    public final Continuation<Uri> continuation;

    @Override
    public void onSuccess(Object result) {
        // The cast throws ClassCastException if the task's result is not PendingDynamicLinkData.
        PendingDynamicLinkData data = (PendingDynamicLinkData) result;
        // A null result resumes the coroutine with null instead of failing on getLink.
        Uri link = data == null ? null : data.getLink();
        continuation.resumeWith(link);
    }

    public DynamicLinkSuccessListener(Continuation<? super Uri> continuation) {
        super();
        this.continuation = (Continuation<Uri>) continuation;
    }
}
