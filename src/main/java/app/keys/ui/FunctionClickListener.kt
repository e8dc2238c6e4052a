/*
 * Adapts a lambda that takes the clicked View into a View.OnClickListener.
 */
package app.keys.ui

import android.view.View

class FunctionClickListener(private val handler: (view: View) -> Unit) : View.OnClickListener {

    override fun onClick(view: View) {
        handler.invoke(view)
    }
}
