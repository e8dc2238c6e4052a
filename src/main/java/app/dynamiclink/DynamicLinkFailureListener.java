/*
 * Bridges a failed dynamic-link lookup into a suspended Kotlin coroutine. The exception is dropped
 * and the continuation resumes with null, the same value the success path gives when there is no
 * link.
 */
package app.dynamiclink;

import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.coroutines.Continuation;

public final class DynamicLinkFailureListener implements OnFailureListener {

    public final Continuation<Uri> continuation;

    @Override
    public final void onFailure(Exception exception) {
        continuation.resumeWith(null);
    }

    public DynamicLinkFailureListener(Continuation<? super Uri> continuation) {
        super();
        this.continuation = (Continuation<Uri>) continuation;
    }
}
