/*
 * Sealed root for share content, so its subclasses form a closed set.
 */
package app.key.model

sealed class ShareContent
