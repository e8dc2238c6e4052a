/*
 * Links a suspended caller to the permission flow. The caller leaves its prompt and continuation
 * in PermissionHolder, and this screen runs the handler and then the gateway in its lifecycle
 * scope. The system's permission and activity results come back through the two overrides, which
 * pass them on to the same two objects.
 */
package org.fenvinia.core.requester

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.permission.PermissionHolder
import app.permission.flow.PermissionHandler
import app.permission.request.StorageGateway
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf

/**
 * Screen without a layout that asks for the prompt in PermissionHolder: its permissions, then its
 * phone settings. The outcome resumes PermissionHolder.continuation and the screen closes.
 */
class HelperActivity : AppCompatActivity() {

    /**
     * Lazy, so Koin builds it on first use, with this activity, REQUEST_CODE and lifecycleScope as
     * parameters.
     */
    private val handler: PermissionHandler by lazy {
        get<PermissionHandler> { parametersOf(this, REQUEST_CODE, lifecycleScope) }
    }

    private val gateway: StorageGateway by lazy {
        get<StorageGateway> { parametersOf(this, REQUEST_CODE, lifecycleScope) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val request = PermissionHolder.request
        // With no prompt waiting, the screen closes at once and resumes no continuation.
        if (request == null) {
            finish()
            return
        }
        lifecycleScope.launch {
            // The settings are asked for only once the permissions are granted.
            val granted = handler.hasPermissions(request.names) && gateway.requestChecks(request.items)
            // The holder is emptied before resuming, so this screen resumes the continuation at
            // most once, and a new prompt starts from an empty holder.
            val continuation = PermissionHolder.continuation
            PermissionHolder.continuation = null
            PermissionHolder.request = null
            continuation?.resume(granted)
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the system's permission answer to the handler.
        lifecycleScope.launch { handler.onPermissionResult(requestCode, permissions, grantResults) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands the result of the settings screen to the gateway, with the request code it
        // carries.
        lifecycleScope.launch { gateway.onCheckResult(requestCode, resultCode) }
    }

    companion object {
        /**
         * Both the handler and the gateway are given this same code.
         */
        const val REQUEST_CODE = 7
    }
}
