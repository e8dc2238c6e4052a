/*
 * Describes one request: the phone checks to run, the permission names and an enabled flag.
 */
package app.permission.item

import app.device.enable.ActivityCheck

interface ItemSource {

    val items: Array<ActivityCheck>

    val names: Array<out String>

    val isEnabled: Boolean
}
