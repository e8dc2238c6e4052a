package org.lansaria

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.lifecycle.Observer
import app.ble.scan.BleScanManager
import app.key.filter.DefaultKeyProvider
import app.key.filter.KeyIdProvider
import app.timekey.store.TimeKeyRemover
import app.timekey.sync.TimeKeySync
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import lib.app.key.KeyStore
import lib.app.model.access.AccessPoint
import org.koin.core.context.GlobalContext
import org.lansaria.access.ble.BluetoothKeyRequester
import org.lansaria.access.key.CompanyKey
import org.lansaria.access.key.EncryptedKey
import org.lansaria.access.key.Key
import org.lansaria.access.key.KeysObserver
import org.lansaria.access.key.NetworkKey
import org.lansaria.access.key.PersonalKey
import org.lansaria.access.key.TimeKey
import org.lansaria.access.key_sort.KeySorter
import org.lansaria.requester.web_service.simple_key.RequestSimpleKeyBody
import org.lansaria.requester.web_service.simple_key.SimpleKeyWebService
import org.lansaria.time_key.TimeKeyNotifications
import org.lansaria.time_key.util.TimeKeyParams
import shared.ble.core.BleErrors
import shared.ble.core.BleErrors.BleException

/**
 * The access library: stored keys, key requests (key code, link, Bluetooth reader), door access
 * over Bluetooth and the access settings. Without a context parameter it takes Koin's context.
 */
object Api {
    enum class RequestKeyResult { SUCCESS, ALREADY_EXIST, REJECTED, NO_KEY_LEFT, NO_MASTERCARD, UNKNOWN }

    enum class RequestAccessResult { EMPTY, UNKNOWN, UNIDENTIFIED, ACCEPTED, GRANTED, DENIED }

    /**
     * What a key code is: VALID a code whose key is not stored, ALREADY_EXIST one
     * whose key is stored.
     */
    enum class MobileQrCheck { INVALID, VALID, ALREADY_EXIST }

    interface RequestAccessListener {
        fun started()

        fun result(result: RequestAccessResult)
    }

    private const val SETTINGS = "access_settings"
    private const val NFC = "nfc"
    private const val POWER_CORRECTION = "power_correction"

    /**
     * Copy-on-write, so a listener may remove itself while a loop runs over the list, as
     * AccessTriggers' listener does.
     */
    private val keysObservers = CopyOnWriteArrayList<KeysObserver>()
    private val requesterListeners = CopyOnWriteArrayList<RequestAccessListener>()
    /**
     * SupervisorJob keeps one failed request from cancelling the others. Dispatchers.Main runs the
     * callbacks on the main thread.
     */
    private val requests = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Throws when Koin is not started.
     */
    private val koinContext: Context
        get() = GlobalContext.get().get()

    init {
        // Brings back the screen-on and hands-free triggers saved before the process started.
        GlobalContext.getOrNull()?.getOrNull<Context>()?.let { AccessTriggers.arm(it.applicationContext) }
    }

    fun getKeys(context: Context): List<Key> = KeyStore.getKeys(context)

    fun getKeys(context: Context, sorter: KeySorter): List<Key> = sorter.sortKeys(getKeys(context))

    fun getKey(context: Context, id: String): Key? = KeyStore.getKey(context, id)

    /**
     * The first default key in stored order; null when no key is default.
     */
    fun getDefaultKey(context: Context): Key? = getKeys(context).firstOrNull { it.isDefault }

    /**
     * True when a key with this id, or the key of this key code, is stored.
     */
    fun keyExists(context: Context, id: String): Boolean =
        getKey(context, id) != null || storageIdOf(id)?.let { getKey(context, it) } != null

    /**
     * Saves the key; with [updateDefault], a default key makes every other key non-default.
     */
    fun updateKey(context: Context, key: Key, updateDefault: Boolean) {
        if (updateDefault && key.isDefault) {
            // Other defaults are cleared before the key is saved, so it ends as the only default.
            getKeys(context).filter { it.isDefault && it.id != key.id }.forEach {
                it.isDefault = false
                KeyStore.saveKey(context, it, false)
            }
        }
        KeyStore.saveKey(context, key)
    }

    suspend fun removeKey(context: Context, id: String) =
        GlobalContext.get().get<TimeKeyRemover>().removeKey(id)

    /**
     * Syncs the time keys with their server; false only when the sync failed (server unreachable or
     * answering an error), which changes nothing; true otherwise, also when it was skipped as too
     * recent.
     */
    suspend fun syncKeys(force: Boolean = false): Boolean =
        try {
            GlobalContext.get().get<TimeKeySync>().syncTimeKeys(force)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

    /**
     * The observer gets the key list in its scope, on the main thread, whenever the stored keys
     * change.
     */
    fun observeKeyChanges(observer: Observer<List<Key>>, scope: CoroutineScope) {
        // There is no duplicate check: an observer added twice hears every change twice.
        // removeKeyChangesObserver drops every entry for it.
        keysObservers.add(KeysObserver(observer, scope))
    }

    fun removeKeyChangesObserver(observer: Observer<List<Key>>) {
        keysObservers.removeAll { it.observer == observer }
    }

    internal fun notifyKeysChanged(context: Context) {
        // Read once, so every observer gets the same list.
        val keys = getKeys(context)
        keysObservers.forEach { (observer, scope) ->
            scope.launch(Dispatchers.Main) { observer.onChanged(keys) }
        }
    }

    fun addRequesterListener(context: Context, listener: RequestAccessListener) {
        // A listener already added is not added again, so it hears each event once.
        requesterListeners.addIfAbsent(listener)
    }

    fun removeRequesterListener(context: Context, listener: RequestAccessListener) {
        requesterListeners.remove(listener)
    }

    /**
     * Opens the nearest reader in range with the key [keyId], or with the default key when null.
     * Call it on the main thread; the requester listeners hear started() and the result there.
     */
    fun requestAccess(context: Context, keyId: String?) {
        val provider = if (keyId != null) KeyIdProvider(context, keyId) else DefaultKeyProvider(context)
        val keys = provider.getUsableKeys(AccessPoint(provider.buildAccessPointFlags(true)))
        BleScanManager.ScanManagerHolder.INSTANCE.handler =
            BleScanManager.ScanHandler(context, keys, accessScanListener)
    }

    private val accessScanListener = object : BleScanManager.ScanListener {
        override fun onScanStarted() = requesterListeners.forEach { it.started() }

        override fun onDeviceFound() {}

        override fun onAccessResult(result: String, keyId: String?, error: BleException?) {
            // Order matters. "E" counts as granted even with an error. After that come a missing
            // reader, any other error and no key, and otherwise a refusal.
            val accessResult = when {
                result == "E" -> RequestAccessResult.GRANTED
                error?.code == BleErrors.NO_READER -> RequestAccessResult.EMPTY
                error != null -> RequestAccessResult.UNKNOWN
                keyId == null -> RequestAccessResult.UNIDENTIFIED
                else -> RequestAccessResult.DENIED
            }
            requesterListeners.forEach { it.result(accessResult) }
        }
    }

    /**
     * Asks the nearest reader in range for a key over Bluetooth, the only way this library has.
     */
    fun requestKeyViaBluetoothAsync(context: Context, useBluetooth: Boolean, callback: (RequestKeyResult) -> Unit) =
        BluetoothKeyRequester.request(context, callback)

    fun checkMobileQR(qr: String): MobileQrCheck = checkCode(koinContext, qr)

    private fun checkCode(context: Context, code: String): MobileQrCheck {
        val id = storageIdOf(code) ?: return MobileQrCheck.INVALID
        return if (getKey(context, id) != null) MobileQrCheck.ALREADY_EXIST else MobileQrCheck.VALID
    }

    /**
     * The storage prefix of a key code's type, by the code's first letter; null for a code of no
     * key type.
     */
    private fun storagePrefixOf(code: String): String? {
        // Codes under two characters are rejected before any prefix check. The first type whose
        // prefix matches wins.
        val prefix = code.take(1)
        return when {
            code.length < 2 -> null
            PersonalKey.isPersonalKeyPrefix(prefix) -> PersonalKey.DEFAULT_STORAGE_ID
            EncryptedKey.isEncryptedKeyPrefix(prefix) -> EncryptedKey.DEFAULT_STORAGE_ID
            NetworkKey.isNetworkKeyPrefix(prefix) -> NetworkKey.DEFAULT_STORAGE_ID
            CompanyKey.isCompanyKeyPrefix(prefix) -> CompanyKey.DEFAULT_STORAGE_ID
            TimeKey.isTimeKeyPrefix(prefix) -> TimeKey.DEFAULT_STORAGE_ID
            else -> null
        }
    }

    /**
     * A code's key is stored under its type's storage prefix followed by the code.
     */
    private fun storageIdOf(code: String): String? = storagePrefixOf(code)?.plus(code)

    /**
     * Asks the key server for the key of the code; the callback gets the result on the main thread.
     */
    fun requestKeyViaInternetAsync(context: Context, qr: String, callback: (RequestKeyResult) -> Unit) {
        requests.launch {
            val result = try {
                // Any failure, in the network or in the answer, becomes UNKNOWN.
                val response = GlobalContext.get().get<SimpleKeyWebService>().getKey(RequestSimpleKeyBody(qr))
                val mobileId = response.result?.mobileId
                when {
                    // A mobile id wins over an error in the same answer.
                    mobileId != null -> storeKeyOfCode(context, qr, mobileId)
                    // The server refuses a code it has issued a key for already.
                    response.error != null -> RequestKeyResult.ALREADY_EXIST
                    else -> RequestKeyResult.UNKNOWN
                }
            } catch (e: Exception) {
                RequestKeyResult.UNKNOWN
            }
            // Runs on the main thread, since the scope's dispatcher is Dispatchers.Main.
            callback(result)
        }
    }

    /**
     * Stores the key of the code's type with the mobile id; the first key stored becomes the default.
     * Time keys, with their dates, are listed by the time-key server, so a forced sync fetches them:
     * SUCCESS only when it stored a time key that was not there before.
     */
    private suspend fun storeKeyOfCode(context: Context, code: String, mobileId: String): RequestKeyResult {
        // Callers may pass any code. A code of no key type gets UNKNOWN, after the server has
        // already answered.
        val prefix = storagePrefixOf(code) ?: return RequestKeyResult.UNKNOWN
        val id = prefix + code
        // True only while no default key is stored.
        val isDefault = getDefaultKey(context) == null
        val key = when (prefix) {
            PersonalKey.DEFAULT_STORAGE_ID -> PersonalKey(id, mobileId, isDefault = isDefault)
            EncryptedKey.DEFAULT_STORAGE_ID -> EncryptedKey(id, mobileId, isDefault = isDefault)
            NetworkKey.DEFAULT_STORAGE_ID -> NetworkKey(id, mobileId, isDefault = isDefault)
            CompanyKey.DEFAULT_STORAGE_ID -> CompanyKey(id, mobileId, 0, isDefault = isDefault)
            else -> null
        }
        if (key != null) {
            // saveKey rather than updateKey: the new key is default only when no other default
            // exists, so there is nothing to clear.
            KeyStore.saveKey(context, key)
            return RequestKeyResult.SUCCESS
        }
        // Time key ids from before the sync. A failed sync adds none, so the answer is then
        // UNKNOWN.
        val before = getKeys(context).filterIsInstance<TimeKey>().map { it.id }
        syncKeys(true)
        return if (getKeys(context).any { it is TimeKey && it.id !in before }) RequestKeyResult.SUCCESS
        else RequestKeyResult.UNKNOWN
    }

    /**
     * The indexing link with the name as its "name" query parameter.
     */
    fun prepareDemandUrl(context: Context, indexingLink: String, name: String): String =
        Uri.parse(indexingLink).buildUpon().appendQueryParameter("name", name).build().toString()

    /**
     * The indexing link carrying the invitation's query parameters; null when it has none.
     */
    fun parseInvitationUrl(context: Context, indexingLink: String, invitationUrl: Uri): Uri? {
        val names = invitationUrl.queryParameterNames
        if (names.isEmpty()) return null
        val builder = Uri.parse(indexingLink).buildUpon()
        // Every value of a repeated parameter is copied, in order, after the link's own
        // parameters.
        names.forEach { name ->
            invitationUrl.getQueryParameters(name).forEach { builder.appendQueryParameter(name, it) }
        }
        return builder.build()
    }

    /**
     * True when the link's "id" parameter is a key code; a code whose key is not stored is then
     * requested, and the key observers hear of the stored key.
     */
    fun parseAcceptUrl(context: Context, acceptUrl: Uri): Boolean {
        // Without an "id" parameter the answer is false, and nothing is requested.
        val code = acceptUrl.getQueryParameter("id") ?: return false
        val check = checkCode(context, code)
        // Fire and forget: true says the code is valid, not that the key was stored. An
        // ALREADY_EXIST code requests nothing.
        if (check == MobileQrCheck.VALID) requestKeyViaInternetAsync(context, code) {}
        return check != MobileQrCheck.INVALID
    }

    /**
     * All access settings live in one private preferences file.
     */
    internal fun settings(context: Context) = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)

    /**
     * While on, access is requested with the default key each time the screen turns on.
     */
    fun requestAccessByScreenOn(
        context: Context, enable: Boolean, notificationText: String, errorNotificationText: String,
        iconId: Int, iconName: String
    ) = AccessTriggers.save(context, AccessTriggers.SCREEN_ON, enable, notificationText, errorNotificationText, iconName)

    fun isRequestAccessByScreenOnEnabled(context: Context) = settings(context).getBoolean(AccessTriggers.SCREEN_ON, false)

    /**
     * While on, access is requested with the default key each time a reader comes in range.
     */
    fun requestAccessHandsFree(
        context: Context, enable: Boolean, notificationText: String, errorNotificationText: String,
        iconId: Int, iconName: String
    ) = AccessTriggers.save(context, AccessTriggers.HANDS_FREE, enable, notificationText, errorNotificationText, iconName)

    fun isRequestAccessHandsFreeEnabled(context: Context) = settings(context).getBoolean(AccessTriggers.HANDS_FREE, false)

    /**
     * While on, NfcAccessService answers an NFC reader with the default key's mobile id.
     */
    fun requestAccessViaNFC(context: Context, enable: Boolean) {
        // apply writes in the background, but the new value is read back at once.
        settings(context).edit().putBoolean(NFC, enable).apply()
    }

    fun isRequestAccessViaNFCEnabled(context: Context) = settings(context).getBoolean(NFC, false)

    fun isRequestAccessViaNFCAvailable(context: Context) =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)

    /**
     * The sensitivity level of the access scan, saved as set.
     */
    fun setPowerCorrection(context: Context, powerCorrection: Int) {
        settings(context).edit().putInt(POWER_CORRECTION, powerCorrection).apply()
    }

    /**
     * 0 until a level is set.
     */
    fun getPowerCorrection(context: Context) = settings(context).getInt(POWER_CORRECTION, 0)

    fun enableIfNotTimeKeys(context: Context, params: TimeKeyParams) = TimeKeyNotifications.enable(context, params)

    fun resetAllAlarms() = TimeKeyNotifications.resetAllAlarms(koinContext)
}
