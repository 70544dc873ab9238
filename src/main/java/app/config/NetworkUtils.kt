package app.config

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.im.AppContextHolder
import im.sdk.manager.XmppConnectionManager
import java.net.URL

object NetworkUtils {

    /**
     * Whether the device has a network connection at all (Wi-Fi, mobile data, ethernet, …),
     * whatever the state of the app's own server connection.
     */
    @JvmStatic
    fun isNetWorkAvailableInPhysical(): Boolean {
        val context = AppContextHolder.get() ?: return false
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * Whether the app can talk to its server: the device is online and the XMPP connection is
     * usable.
     */
    @JvmStatic
    fun isNetWorkAvailable(): Boolean {
        return isNetWorkAvailableInPhysical() && XmppConnectionManager.getInstance().isEffective
    }

    /**
     * The scheme, host and port of a URL with a closing "/", as a Retrofit base URL:
     * "https://a.b:8443/x/y.zip" gives "https://a.b:8443/".
     */
    @JvmStatic
    fun getHttpBasUrl(url: String): String {
        val u = URL(url)
        val port = if (u.port == -1) "" else ":" + u.port
        return u.protocol + "://" + u.host + port + "/"
    }
}
