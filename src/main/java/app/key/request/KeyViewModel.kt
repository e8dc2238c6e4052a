/*
 * Holds the key screen's state as LiveData and drives the access library. Creation connects the
 * connection controller and registers the access listener and key-list observer, and onCleared
 * removes them again. Results from access requests, key requests and scans arrive through that
 * listener, observer and the callbacks below, and are written into the matching LiveData fields.
 * keyId and requestPending are shared with KeyListObserver, which reads both and may clear keyId.
 * Scanned images go from decodeStream to submitMobileQr, which checks the code and may request a
 * key over the internet.
 */
package app.key.request

import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.connection.ConnectionController
import app.key.model.DialogState
import app.key.model.InactiveState
import app.key.model.KeyState
import app.key.model.LoginStatus
import app.key.model.NetworkState
import app.key.model.PendingState
import app.key.model.PermissionPrompt
import app.key.model.PromptAction
import app.key.model.RegistrationStatus
import app.key.model.ScanResult
import app.key.model.ShareContent
import app.key.model.ShareEmail
import app.qr.detect.BarcodeScanner
import org.koin.core.component.KoinComponent
import java.io.BufferedInputStream
import java.io.InputStream
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.fenvinia.acid.R
import org.lansaria.Api
import org.lansaria.access.key.Key
import org.lansaria.access.key.KeyAction
import org.lansaria.time_key.util.TimeKeyParams

class KeyViewModel(
  val appContext: Context,
  private val qrDetector: BarcodeScanner,
  val connectivity: ConnectionController
) : ViewModel(), KoinComponent {

  /**
   * Holds a KeyState for the selected key, or PendingState.INSTANCE when no keys are stored.
   */
  val keyListState = MutableLiveData<PromptAction>()
  val accessState = MutableLiveData<LoginStatus>()
  val requestKeyState = MutableLiveData<RegistrationStatus>()
  val notifyState = MutableLiveData<NetworkState>()
  val qrState = MutableLiveData<ScanResult>()
  val demandLetterState = MutableLiveData<ShareContent>()
  val keyAccessState = MutableLiveData<PermissionPrompt>()
  val invalidKeyState = MutableLiveData<DialogState>()
  /**
   * The instance built on first use in init is the same one removed in onCleared, so unregistering
   * matches registering.
   */
  val accessListener by lazy { AccessRequestListener(this) }
  val keyChangesObserver = KeyListObserver(this)
  /**
   * Maps each result to the RegistrationStatus constant with the same name.
   */
  val onBluetoothKeyRequestResult: (Api.RequestKeyResult) -> Unit = { result ->
    requestKeyState.value = RegistrationStatus.valueOf(result.toString())
  }
  val onKeyRequestResult: (Api.RequestKeyResult) -> Unit = { result ->
    when (result) {
      Api.RequestKeyResult.SUCCESS -> qrState.value = ScanResult.SUCCESS
      Api.RequestKeyResult.ALREADY_EXIST -> {
        // The code was already used; the split depends on whether any key is stored on this
        // device.
        if (Api.getKeys(appContext).isEmpty()) qrState.value = ScanResult.REJECTED_QR_USED
        else qrState.value = ScanResult.REJECTED_QR_USED_SAVED
      }
      // UNKNOWN is reported as missing internet only when the controller says there is no
      // connection; otherwise the server answer is treated as unknown. Other results set no
      // state.
      Api.RequestKeyResult.UNKNOWN -> {
        if (connectivity.isConnected) qrState.value = ScanResult.UNKNOWN_SERVER_RESPONSE
        else qrState.value = ScanResult.NO_INTERNET
      }
      else -> {}
    }
  }
  /**
   * Starts as the library's default key id; KeyListObserver sets it to null once that key no
   * longer exists.
   */
  var keyId: String? = null

  init {
    connectivity.connect()
    keyId = Api.getDefaultKey(appContext)?.id
    // The state is the stored key matching keyId, an empty KeyState when none matches, or pending
    // when no keys are stored.
    keyListState.value = if (Api.getKeys(appContext).isNotEmpty()) resolveSelectedKey() else PendingState.INSTANCE
    Api.addRequesterListener(appContext, accessListener)
    Api.observeKeyChanges(keyChangesObserver, viewModelScope)
    val channelId = appContext.getString(R.string.time_key_notification_channel_id)
    val title = appContext.getString(R.string.key_notification_title)
    val startMsg = appContext.getString(R.string.key_start_notification)
    val endMsg = appContext.getString(R.string.key_end_notification)
    val removedMsg = appContext.getString(R.string.key_removed)
    val invalidPhoneMsg = appContext.getString(R.string.key_received_message)
    val notSetMsg = appContext.getString(R.string.default_key_is_not_set)
    val params = TimeKeyParams(
      channelId, title, startMsg, endMsg, invalidPhoneMsg, removedMsg, notSetMsg,
      R.mipmap.icon_application
    )
    Api.enableIfNotTimeKeys(appContext, params)
    Api.resetAllAlarms()
    // The sync runs once, one second after creation, and only if the controller reports a
    // connection at that moment.
    viewModelScope.launch {
      delay(1000)
      if (connectivity.isConnected) Api.syncKeys()
    }
  }

  override fun onCleared() {
    // Undoes each registration from init so the library stops writing into this view model.
    connectivity.disconnect()
    Api.removeRequesterListener(appContext, accessListener)
    Api.removeKeyChangesObserver(keyChangesObserver)
  }

  private fun resolveSelectedKey(): KeyState =
    findSelectedKey(Api.getKeys(appContext))

  fun findSelectedKey(keys: List<Key>): KeyState {
    // An empty KeyState results both without a selection and when the id is absent, e.g. keyId b
    // with stored keys a and c.
    val id = keyId ?: return KeyState()
    val suitableKey = keys.find { k -> k.id == id } ?: return KeyState()
    return KeyState(suitableKey)
  }

  fun isKeyUsable(): Boolean {
    // Only KeyAction.USE counts as usable. SHOW_PHONE_TIME_INVALID also raises the inactive dialog
    // state, and any other action or a missing key just returns false.
    val id = keyId ?: return false
    val apiKey = Api.getKey(appContext, id) ?: return false
    return when (apiKey.validate()) {
      KeyAction.USE -> true
      KeyAction.SHOW_PHONE_TIME_INVALID -> {
        invalidKeyState.value = InactiveState.INSTANCE
        false
      }
      else -> false
    }
  }

  fun refreshKeys() = viewModelScope.launch {
    // Clearing the flag first lets KeyListObserver select keys automatically again; the state is
    // then rebuilt as in init.
    requestPending = false
    keyListState.value = if (Api.getKeys(appContext).isNotEmpty()) resolveSelectedKey() else PendingState.INSTANCE
  }

  fun submitMobileQr(mobileQR: String) = viewModelScope.launch {
    when (Api.checkMobileQR(mobileQR)) {
      Api.MobileQrCheck.ALREADY_EXIST -> {
        qrState.value = ScanResult.ALREADY_EXIST
      }
      Api.MobileQrCheck.VALID -> {
        qrState.value = ScanResult.VALID
        // Set before the async request so KeyListObserver does not select a key while the request
        // is in flight.
        requestPending = true
        Api.requestKeyViaInternetAsync(appContext, mobileQR, onKeyRequestResult)
      }
      else -> {
        qrState.value = ScanResult.UNKNOWN
      }
    }
  }

  fun sendDemandLetter(name: String) = viewModelScope.launch {
    val subject = appContext.resources.getQuantityString(
      R.plurals.title_demand_letter_subject,
      if (TextUtils.isEmpty(name)) 0 else 1, name
    )
    val url = appContext.getString(R.string.indexing_link)
    val demandUrl = Api.prepareDemandUrl(appContext, url, name)
    // The letter text gets a comma and the name only when a name is given; otherwise nothing is
    // inserted.
    val commaLogin = if (TextUtils.isEmpty(name)) "" else ", $name"
    val text = appContext.getString(R.string.title_demand_letter_text, demandUrl, commaLogin)
    demandLetterState.value = ShareEmail(subject, text)
  }

  /**
   * Set only by submitMobileQr for a VALID code and cleared only by refreshKeys.
   */
  var requestPending = false

  companion object {
    /**
     * Closes the passed stream when done. Undecodable image data gives a null bitmap and leaves
     * qrState unchanged. Otherwise the barcode text is passed to submitMobileQr, which launches
     * its own coroutine, and the bitmap is recycled afterwards.
     */
    fun decodeStream(vm: KeyViewModel, input: InputStream) {
      input.use { inputStream ->
        BufferedInputStream(inputStream).use { bis ->
          val bitmap = BitmapFactory.decodeStream(bis)
          if (bitmap != null) {
            val qrInfo = vm.qrDetector.decodeBarcode(bitmap)
            vm.submitMobileQr(qrInfo)
            bitmap.recycle()
          }
        }
      }
    }
  }
}
