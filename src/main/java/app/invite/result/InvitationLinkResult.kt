/*
 * Event carrying a deep link recognised as an invitation.
 */
package app.invite.result

import android.net.Uri

class InvitationLinkResult(val invitationLink: Uri): InviteResult()
