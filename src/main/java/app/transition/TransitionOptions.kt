package app.transition

/**
 * Callbacks that do nothing, for the events a caller of createDefaultCallbacks leaves out.
 */
object TransitionOptions {
    /**
     * Stateless, so one instance serves every animation.
     */
    val defaultRepeat: () -> Unit = {}
    val defaultEnd: () -> Unit = {}
    val defaultCancel: () -> Unit = {}
    val defaultStart: () -> Unit = {}
}
