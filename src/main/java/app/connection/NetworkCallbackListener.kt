package app.connection

import android.net.ConnectivityManager
import android.net.Network

/**
 * Writes connectivity changes into the store's connected flag. onLosing leaves the flag unchanged.
 */
class NetworkCallbackListener (private val monitor:PreferenceStore): ConnectivityManager.NetworkCallback()
{
    override fun onAvailable(network: Network) {

        monitor.connected = true
    }

    override fun onLosing(network: Network, maxMsToLive: Int) {

    }

    override fun onLost(network: Network) {


        monitor.connected = false
    }

    override fun onUnavailable() {

        monitor.connected = false
    }

}
