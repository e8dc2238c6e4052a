package app.animation

/**
 * An activity named by its package and class, such as a vendor's battery optimisation screen.
 */
class ActivityLocation(val packageName: String, val className: String)
