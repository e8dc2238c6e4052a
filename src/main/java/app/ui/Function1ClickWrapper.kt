/*
 * OnClickListener around a (View) -> Unit; onClick just calls it.
 */
package app.ui

import android.view.View

class Function1ClickWrapper(
    private val function: (View) -> Unit
) : View.OnClickListener {

    override fun onClick(view: View) {
        function(view)
    }
}
