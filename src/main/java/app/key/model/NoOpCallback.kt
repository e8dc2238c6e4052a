/*
 * A callback that does nothing, shared through one companion instance.
 */
package app.key.model

class NoOpCallback : () -> Unit {
    override fun invoke() {}

    companion object {
        val noOpDenied = NoOpCallback()
    }
}
