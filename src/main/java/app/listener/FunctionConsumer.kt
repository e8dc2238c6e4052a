package app.listener

import androidx.lifecycle.Observer

/**
 * Adapts a Kotlin lambda to the Observer interface so callers can pass a plain function.
 */
class FunctionConsumer<T>(val handler: (T) -> Unit): Observer<T> {
    override fun onChanged(t: T) {
        handler(t)
    }
}
