// The app's connectivity check, used by UsefullFeatures.noInternet.
package com.melveno.Others

import android.content.Context
import android.net.ConnectivityManager

/**
 * Stateless, so callers use CheckNetwork.isConnected directly.
 */
object CheckNetwork {

    // True when the device has an active network that is connected. A null context counts as no
    // connection.
    fun isConnected(context: Context?): Boolean {
        // A null context or service gives a null manager, and with no active network
        // activeNetworkInfo is null; both end in false.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected ?: false
    }
}
