/*
 * Email share content holding a subject line and body text.
 */
package app.key.model

class ShareEmail(val subject: String, val text: String) : ShareContent()
