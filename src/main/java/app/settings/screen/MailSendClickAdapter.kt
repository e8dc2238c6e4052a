/*
 * Forwards view clicks to a lambda, asserting that the clicked view is not null.
 */
package app.settings.screen

import android.view.View

class MailSendClickAdapter(
    private val handler: (View) -> Unit
) : View.OnClickListener {

    override fun onClick(view: View?) {
        handler(view!!)
    }
}
