// Stands in for Firebase Dynamic Links (firebase-dynamic-links); the service is gone, so a link is resolved
// on the phone: a long dynamic link carries its target in its `link` parameter.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDynamicLinks {

    /** The link that the intent's long dynamic link carries, or null data for any other intent. */
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData> {
        val link = intent.data?.takeIf { it.isHierarchical }?.getQueryParameter("link")
        return Tasks.forResult(link?.let { PendingDynamicLinkData(Uri.parse(it)) })
    }
}
