/*
 * Turns an incoming intent into one InviteResult event on the view model. The code first waits for
 * Firebase to resolve a dynamic link and falls back to the intent's data. It then picks an event
 * from the link's host or path.
 */
package app.dynamiclink

import android.content.Intent
import android.net.Uri
import app.invite.result.EmptyState
import app.invite.result.FailedState
import app.invite.result.InvitationLinkResult
import app.invite.result.LoadingState
import app.invite.result.QrCodeResult
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import kotlin.coroutines.suspendCoroutine
import org.lansaria.Api

suspend fun InviteViewModel.parseLink(intent: Intent?) {
    // A null intent returns without posting any event.
    intent ?: return
    // Falls back to the intent's own data when no dynamic link is resolved
    val deepLink = suspendCoroutine<Uri?> { continuation ->
        Firebase.dynamicLinks
                .getDynamicLink(intent)
                .addOnSuccessListener(DynamicLinkSuccessListener<Any?>(continuation))
                .addOnFailureListener(DynamicLinkFailureListener(continuation))
    }
            ?: (intent.data ?: return)
    when {
        "invite" in deepLink.pathSegments || "invite" == deepLink.host -> {
            events.value = InvitationLinkResult(invitationLink = deepLink)
        }
        "accept" in deepLink.pathSegments || "accept" == deepLink.host -> {
            when {
                // Posts LoadingState when the accept URL is taken and FailedState when it is not.
                Api.parseAcceptUrl(context = context, acceptUrl = deepLink) -> {
                    events.value = LoadingState.INSTANCE
                }
                else -> {
                    events.value = FailedState.INSTANCE
                }
            }
        }
        else -> {
            // Any other link needs an id parameter; without one nothing is posted.
            val qrString = deepLink.getQueryParameter("id") ?: return
            events.value = when {
                // For ?id=abc, a stored key gives EmptyState, otherwise QrCodeResult("abc").
                Api.keyExists(context = context, id = qrString) -> EmptyState.INSTANCE
                else -> QrCodeResult(qrString = qrString)
            }
        }
    }
}
