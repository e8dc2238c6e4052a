package app.animation

/**
 * The battery optimisation screen to offer; the settings button opens it.
 */
class LocationResult(val location: ActivityLocation) : OptimizationResult()
