package app.ui

import android.view.View
import org.fenvinia.main_screen.view.MainActivity

class Function1ClickCallback(
    private val function: Function1<View, Unit>
) : View.OnClickListener {

    override fun onClick(view: View) {
        MainActivity.DEFAULT_FLAG
        function(view)
    }
}
