package app.listener

import i.n.u

/**
 * Adapts a Kotlin lambda to the u interface so callers can pass a plain function.
 */
class FunctionConsumer<T>(val handler: (T?) -> Unit): u<T> {
    override fun a(t: T) {
        handler(t)
    }
}
