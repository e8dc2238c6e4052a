package app.connection

import android.net.ConnectivityManager
import android.net.Network

/**
 * Writes connectivity changes into the store's connected flag: connected while any network is
 * up. onLosing leaves the flag unchanged.
 */
class NetworkCallbackListener (private val monitor:PreferenceStore): ConnectivityManager.NetworkCallback()
{
    private val networks = mutableSetOf<Network>()

    override fun onAvailable(network: Network) {
        networks.add(network)
        monitor.connected = true
    }

    override fun onLosing(network: Network, maxMsToLive: Int) {

    }

    override fun onLost(network: Network) {
        networks.remove(network)

        monitor.connected = networks.isNotEmpty()
    }

    override fun onUnavailable() {

        monitor.connected = false
    }

}
