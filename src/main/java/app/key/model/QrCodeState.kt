/*
 * A scan state carrying the mobile QR string.
 */
package app.key.model

class QrCodeState(val mobileQr: String) : ScanState()
