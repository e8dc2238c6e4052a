/*
 * Sets each wrapped view to GONE when invoked.
 */
package app.transition

import android.view.View

class HideViewsAction(private val views:Array<View>): ()-> Unit
{
    override fun invoke() {

        views.forEach { it.visibility = View.GONE }

    }
}
