/*
 * Registers a NetworkCallbackListener on Android O and later, which keeps the volatile connected
 * flag current, so isConnected only reads that flag. Older versions skip registration and ask the
 * deprecated active network info on each call. Call connect before disconnect, because Android
 * rejects unregistering a callback that was never registered.
 */
package app.connection

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Build

class PreferenceStore internal constructor(context: Context): ConnectionController, ConnectivityManager.NetworkCallback()
{
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Lazy, so connect and disconnect register and unregister the same listener instance.
     */
    private val callback: NetworkCallbackListener by lazy {
        NetworkCallbackListener(
            this
        )

    }

    private val supportsNetworkCallback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /**
     * The listener's callback thread writes this flag and isConnected callers read it, so Volatile
     * keeps every read current.
     */
    @Volatile internal var connected: Boolean = false

    override fun connect() {
        if(supportsNetworkCallback)
        {
            // An empty request matches any network, so the listener hears about every network that
            // comes up.
            val builtNetworkRequest = NetworkRequest.Builder().build()

            connectivityManager.registerNetworkCallback(builtNetworkRequest, callback)

        }
    }

    override fun disconnect() {

        if(supportsNetworkCallback)
        {
            connectivityManager.unregisterNetworkCallback(callback)
        }
    }

    override fun isConnected(): Boolean {
        
        return if(supportsNetworkCallback)
        {
            connected
        } else
        {
            @Suppress("DEPRECATION")
            connectivityManager.activeNetworkInfo?.isConnected ?: false
        }
    }


}
