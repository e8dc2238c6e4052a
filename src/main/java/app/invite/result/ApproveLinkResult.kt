/*
 * Event carrying the approve link resolved from an invitation link.
 */
package app.invite.result

import android.net.Uri

class ApproveLinkResult(val approveLink: Uri): InviteResult()
