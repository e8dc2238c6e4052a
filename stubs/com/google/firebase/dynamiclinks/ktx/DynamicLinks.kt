// Stands in for Firebase Dynamic Links' Kotlin extension (firebase-dynamic-links-ktx); the service is gone.
package com.google.firebase.dynamiclinks.ktx

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.ktx.Firebase

/** The dynamic-link resolver. */
val Firebase.dynamicLinks: FirebaseDynamicLinks
    get() = FirebaseDynamicLinks()
