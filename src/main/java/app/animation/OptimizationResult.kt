package app.animation

/**
 * Root for battery optimisation results; the Java subclasses call the constructor with null.
 */
abstract class OptimizationResult(marker: Any? = null)
