/*
 * Wraps a Key so that its internal mobile id, access point type and save value become public.
 */
package org.lansaria.access.key

class KeyJavaBridge(val key: Key) {
    val mobileId: String = key.mobileId
    val accessPointType: Int = key.accessPointType

    fun formSaveValue(): String {
        return key.formSaveValue()
    }
}
