/*
 * When invoked, starts a rotate of all views from startRotation to endRotation.
 */
package app.transition

import android.view.View

class RotateViewsAction(private val views:Array<View>, private val startRotation:Float,
                        private val endRotation:Float): ()-> Unit
{
    override fun invoke() {

        views.rotate(startRotation, endRotation)
    }
}
