/*
 * Base type for every value posted to InviteViewModel's events.
 */
package app.invite.result

abstract class InviteResult(marker: Any? = null)
