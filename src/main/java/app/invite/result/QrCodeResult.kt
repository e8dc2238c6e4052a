/*
 * Event carrying a QR id taken from a link's id parameter.
 */
package app.invite.result

class QrCodeResult(val qrString: String): InviteResult()
