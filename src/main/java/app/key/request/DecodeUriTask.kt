/*
 * Opens the image behind a content Uri and passes the stream to KeyViewModel.decodeStream; an
 * IOException sets qrState to UNKNOWN, and a null stream does nothing.
 */
package app.key.request

import android.net.Uri
import app.key.model.ScanResult
import java.io.IOException

class DecodeUriTask(private val viewModel: KeyViewModel, private val imageUri: Uri) {

  suspend fun run() {
    try {
      viewModel.appContext.contentResolver.openInputStream(imageUri)?.use { KeyViewModel.decodeStream(viewModel, it) }
    } catch (e: IOException) {
      viewModel.qrState.value = ScanResult.UNKNOWN
    }
  }
}
