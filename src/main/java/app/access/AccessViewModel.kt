/*
 * Holds the live state behind an access settings screen: two switch states (screen-on and
 * hands-free), an NFC availability state, a power correction level, and an event that carries the
 * device's battery optimization activity. The init block seeds each LiveData from Api and resolves
 * the battery optimization target once. The launch functions resolve string resources on
 * viewModelScope and hand them to applyAccessState, together with the matching switch LiveData and
 * requester lambda. applyAccessState checks phone readiness, forwards the choice to Api, then
 * re-reads both Api flags to pick the next accessEvent.
 */
package app.access

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build

import app.animation.ActivityLocation
import app.animation.AvailabilityState
import app.animation.ErrorState
import app.animation.LocationResult
import app.animation.NoneState
import app.animation.OptimizationResult
import app.settings.SwitchState

import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import java.util.Locale

import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

import org.fenvinia.acid.R
import org.lansaria.Api

/**
 * The context is used for resources, system services and every Api call, so it must outlive this
 * view model.
 */
class AccessViewModel(val context: Context): ViewModel(), KoinComponent {
    val screenOnState = MutableLiveData<SwitchState>()
    val handsFreeState = MutableLiveData<SwitchState>()
    val accessEvent = MutableLiveData<OptimizationResult>()
    val nfcState = MutableLiveData<AvailabilityState>()
    /**
     * Read from Api only once, at construction; later changes reach it only by writing the
     * LiveData directly.
     */
    val powerCorrectionLevel = MutableLiveData(Api.getPowerCorrection(context))

    // Vendor battery optimization activity for this device's brand, if it can be resolved
    val batteryOptimizationTarget by lazy {
        // The brand is lowercased with the default locale and must match an entry in the string
        // array exactly.
        val brand = Build.BRAND.lowercase(Locale.getDefault())
        val supportedBrands = context.resources.getStringArray(R.array.battery_optimization_devices)

        var target: ActivityLocation? = null
        if (supportedBrands.contains(brand)) {
            val intent = Intent()
            // Resource names are the brand plus a fixed suffix, for example "x" plus the package
            // suffix; getIdentifier then looks up a string resource with that name in this app's
            // package, and that string holds the real package or class name.
            val packageName = brand + context.getString(R.string.pkg_battery_opt_sufix)
            val className = brand + context.getString(R.string.cls_battery_opt_sufix)
            val pkgResourceId =
                context.resources.getIdentifier(packageName, "string", context.packageName)
            val clsResourceId =
                context.resources.getIdentifier(className, "string", context.packageName)
            val packageNameValue = context.getString(pkgResourceId)
            val classNameValue = context.getString(clsResourceId)
            intent.component = ComponentName(packageNameValue, classNameValue)
            // The target is set only when an activity resolves for the component; otherwise the
            // lazy value stays null for the view model's lifetime.
            if (intent.resolveActivityInfo(context.packageManager, 0) != null)
                target = ActivityLocation(packageNameValue, classNameValue)
        }
        target
    }

    /**
     * The switch states are set first because the accessEvent choice below reads them.
     */
    init {
        screenOnState.value = if (Api.isRequestAccessByScreenOnEnabled(context)) SwitchState.ENABLE else SwitchState.DISABLE
        handsFreeState.value = if (Api.isRequestAccessHandsFreeEnabled(context)) SwitchState.ENABLE else SwitchState.DISABLE
        // With no target, or with both switches off, the first event is ErrorState rather than a
        // LocationResult.
        if (batteryOptimizationTarget == null)
            accessEvent.value = ErrorState.INSTANCE
        else {
            if (screenOnState.value == SwitchState.ENABLE || handsFreeState.value == SwitchState.ENABLE)
                // The else branch already excludes null, so run always executes here.
                batteryOptimizationTarget?.run {
                    accessEvent.value = LocationResult(this)
                }
            else accessEvent.value = ErrorState.INSTANCE
        }
        // Whether NFC is enabled is queried only when it is available; otherwise the state is
        // UNAVAILABLE.
        val nfcAvailable = Api.isRequestAccessViaNFCAvailable(context)
        nfcState.value = if (nfcAvailable) {
            val nfcEnabled = Api.isRequestAccessViaNFCEnabled(context)
            if (nfcEnabled) AvailabilityState.ENABLE else AvailabilityState.DISABLE
        } else AvailabilityState.UNAVAILABLE
    }

    /**
     * Api receives both the icon id and its full resource name; getResourceName throws
     * Resources.NotFoundException for an unknown id.
     */
    val screenOnRequester: (enable: Boolean, notificationText: String, errorNotificationText: String, iconId: Int) -> Unit =
        { enable, notificationText, errorNotificationText, iconId ->
            val notificationIconName = context.resources.getResourceName(iconId)
            Api.requestAccessByScreenOn(context, enable, notificationText, errorNotificationText, iconId, notificationIconName)
        }

    val handsFreeRequester: (enable: Boolean, notificationText: String, errorNotificationText: String, iconId: Int) -> Unit =
        { enable, notificationText, errorNotificationText, iconId ->
            val notificationIconName = context.resources.getResourceName(iconId)
            Api.requestAccessHandsFree(context, enable, notificationText, errorNotificationText, iconId, notificationIconName)
        }

    /**
     * Shared by both switches; it sets LiveData.value, so it must run on the main thread, which
     * viewModelScope's main dispatcher gives the callers below.
     */
    internal fun applyAccessState(
        enable: Boolean, notificationText: String, errorNotificationText: String, iconId: Int,
        state: MutableLiveData<SwitchState>,
        requester: (enable: Boolean, notificationText: String, errorNotificationText: String, iconId: Int) -> Unit
    ) {
        if (enable) {
            // Bluetooth must be on; GPS and the fine location permission are only checked then
            val bluetoothEnabled = BluetoothAdapter.getDefaultAdapter()?.isEnabled ?: false
            // Example: Bluetooth on, GPS off, so not ready. Bluetooth off, so not ready, and the
            // location checks are skipped by short-circuit.
            val phoneNotReady = !bluetoothEnabled ||
                !((context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            if (phoneNotReady) {
                state.value = SwitchState.DISABLE_IN_PHONE_SETTINGS
                // The requester is still called, with false, and the early return leaves
                // accessEvent unchanged.
                requester(false, notificationText, errorNotificationText, iconId)
                return
            }
        }
        state.value = if (enable) SwitchState.ENABLE else SwitchState.DISABLE
        requester(enable, notificationText, errorNotificationText, iconId)
        // The flags are read back from Api rather than from the LiveData. Example: screen-on off
        // and hands-free on gives LocationResult. Both off gives NoneState, not the ErrorState the
        // init block uses.
        val enabled = (Api.isRequestAccessByScreenOnEnabled(context) || Api.isRequestAccessHandsFreeEnabled(context))
        // With no resolved target, accessEvent is not touched.
        batteryOptimizationTarget?.run {
            accessEvent.value = if (enabled) LocationResult(this) else NoneState.INSTANCE
        }
    }

    /**
     * Returns the launched Job; string ids are resolved inside the coroutine.
     */
    fun launchScreenOnRefresh(enable: Boolean, notificationTextId: Int, errorNotificationTextId: Int, iconId: Int) =
        viewModelScope.launch {
            val notificationText = context.getString(notificationTextId)
            val errorNotificationText = context.getString(errorNotificationTextId)
            applyAccessState(enable, notificationText, errorNotificationText, iconId, screenOnState, screenOnRequester)
        }

    /**
     * Same flow as the screen-on variant, but bound to handsFreeState and handsFreeRequester.
     */
    fun launchHandsFreeRefresh(enable: Boolean, notificationTextId: Int, errorNotificationTextId: Int, iconId: Int) =
        viewModelScope.launch {
            val notificationText = context.getString(notificationTextId)
            val errorNotificationText = context.getString(errorNotificationTextId)
            applyAccessState(enable, notificationText, errorNotificationText, iconId, handsFreeState, handsFreeRequester)
        }
}
