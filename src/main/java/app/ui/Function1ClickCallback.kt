/*
 * Wraps a View function so a click calls it with that view.
 */
package app.ui

import android.view.View

class Function1ClickCallback(
    private val function: Function1<View, Unit>
) : View.OnClickListener {

    override fun onClick(view: View) {
        function(view)
    }
}
