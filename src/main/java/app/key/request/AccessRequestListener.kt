/*
 * Mirrors the library's access-request callbacks into the view model's accessState, mapping each
 * result to the LoginStatus constant with the same name.
 */
package app.key.request

import app.key.model.LoginStatus
import org.lansaria.Api

class AccessRequestListener(
  private val model: KeyViewModel
) : Api.RequestAccessListener {

  override fun started() {
    model.accessState.value = LoginStatus.STARTED
  }

  override fun result(result: Api.RequestAccessResult) {
    model.accessState.value = LoginStatus.valueOf(result.toString())
  }
}
