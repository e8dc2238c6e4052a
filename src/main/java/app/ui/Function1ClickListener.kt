package app.ui

import android.view.View
import org.fenvinia.main_screen.view.MainActivity

class Function1ClickListener(
    private val function: (View) -> Unit
) : View.OnClickListener {

    override fun onClick(view: View) {
        MainActivity.DEFAULT_FLAG
        function(view)
    }
}
