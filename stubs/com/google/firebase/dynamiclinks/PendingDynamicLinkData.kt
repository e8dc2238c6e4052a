// Stands in for Firebase Dynamic Links' resolved link (firebase-dynamic-links); the service is gone.
package com.google.firebase.dynamiclinks

import android.net.Uri

/** A resolved dynamic link. */
class PendingDynamicLinkData(val link: Uri?)
