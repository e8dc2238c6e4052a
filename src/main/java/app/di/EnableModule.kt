/*
 * Registers Koin factories that build a fresh connection preference store and fresh permission
 * flows on every lookup.
 */
package app.di

import android.app.Activity
import android.content.Context
import app.connection.ConnectionController
import app.connection.PreferenceStore
import app.permission.flow.PermissionFlow
import app.permission.flow.PermissionHandler
import app.permission.request.PermissionRequestFlow
import app.permission.request.StorageGateway
import kotlinx.coroutines.CoroutineScope
import org.koin.dsl.module

val enableModule = module {
    factory<ConnectionController> { PreferenceStore(get<Context>()) }

    // Parameters are read by position, so callers must supply the activity, the request code and
    // the scope in exactly this order.
    factory<PermissionHandler> { (activity: Activity, requestCode: Int, scope: CoroutineScope) ->
        PermissionFlow(
            activity,
            requestCode,
            scope
        )
    }

    // Takes the same parameter order as the definition above.
    factory<StorageGateway> { (activity: Activity, requestCode: Int, scope: CoroutineScope) ->
        PermissionRequestFlow(
            activity,
            requestCode,
            scope
        )
    }
}
