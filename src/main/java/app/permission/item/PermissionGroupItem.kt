/*
 * Treats a fixed set of runtime permissions as one item that is enabled only when all of them are
 * granted, with no enabling checks. An empty array counts as enabled.
 */
package app.permission.item

import androidx.core.content.ContextCompat
import android.content.Context
import android.content.pm.PackageManager
import app.device.enable.ActivityCheck

class PermissionGroupItem(private val context: Context, private val permissions: Array<String>) : ItemSource {

    override val items: Array<ActivityCheck>
        get() = arrayOf()

    override val isEnabled: Boolean
        get() = permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    override val names: Array<out String>
        get() = permissions
}
