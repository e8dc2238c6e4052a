/*
 * Pairs a request with accept and deny callbacks; deny defaults to nothing.
 */
package app.key.model

import app.permission.item.ItemSource

class PermissionPrompt(
    val request: ItemSource,
    val onAccepted: () -> Unit,
    val onDenied: () -> Unit = NoOpCallback.noOpDenied
)
