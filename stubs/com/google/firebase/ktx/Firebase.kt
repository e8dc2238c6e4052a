// Stands in for Firebase's Kotlin entry point (com.google.firebase:firebase-common-ktx); the Dynamic Links
// service it leads to is gone.
package com.google.firebase.ktx

/** The receiver of the Firebase service extensions. */
object Firebase
