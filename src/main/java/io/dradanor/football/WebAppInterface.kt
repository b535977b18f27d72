/*
 * Gives the web page device information and player controls as the android object that
 * MainActivity registers. The getters read platform values directly: network state, model,
 * ANDROID_ID, OS release, SDK level and the Wi-Fi MAC address. The playback methods forward to
 * MainActivity: play and valvoroTvPlay pick a player type in playerSelection, pause and resume go
 * through actionPlayer, and both stop methods call stopPlayer. Methods marked @JavascriptInterface
 * run on a WebView background thread, not on the UI thread.
 */
package io.dradanor.football

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.webkit.JavascriptInterface

import java.util.Locale

/** Instantiate the interface and set the context */
class WebAppInterface(private val context: Context) {
    /**
     * The cast runs at construction, so creating the interface with any other Context throws.
     */
    private val mainActivity: MainActivity = context as MainActivity

    @JavascriptInterface
    fun networkIsConnected(): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // From API 23, the active network counts only if it has Wi-Fi, cellular or Ethernet
        // transport, so a network with only Bluetooth transport returns false. Older versions use
        // NetworkInfo.isConnected instead.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork ?: return false
            val actNw =
                connectivityManager.getNetworkCapabilities(network) ?: return false
            return when {
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                else -> false
            }
        } else {
            @Suppress("DEPRECATION")
            val nwInfo = connectivityManager.activeNetworkInfo ?: return false
            return nwInfo.isConnected
        }
    }

    @JavascriptInterface
    fun getModel(): String {
        return Build.MODEL
    }

    @JavascriptInterface
    fun getDeviceId(): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    @JavascriptInterface
    fun getFirmware(): String {
        return Build.VERSION.RELEASE
    }

    @JavascriptInterface
    fun getSDK(): String {
        return Build.VERSION.SDK_INT.toString()
    }

    @JavascriptInterface
    fun getDeviceMAC(): String {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        val macAddress = wifiInfo.macAddress
        // Locale.ROOT keeps the upper-casing independent of the device language.
        return macAddress.uppercase(Locale.ROOT)
    }

    @JavascriptInterface
    fun play(url: String) {
        mainActivity.playerSelection("default", url)
    }

    @JavascriptInterface
    fun pause(){
        mainActivity.actionPlayer("Pause")
    }

    @JavascriptInterface
    fun resume(){
        mainActivity.actionPlayer("Resume")
    }

    /**
     * Both stop and valvoroTvStop remove whichever player fragment is active.
     */
    @JavascriptInterface
    fun stop() {
        mainActivity.stopPlayer()
    }

    @JavascriptInterface
    fun exit() {
        // The type check smart-casts context, so exitApp can be called on it directly.
        if (context is MainActivity) {
            context.exitApp()
        }
    }

    @JavascriptInterface
    fun valvoroTvPlay(url: String) {
        mainActivity.playerSelection("vitrinatv", url)
    }

    @JavascriptInterface
    fun valvoroTvStop() {
        mainActivity.stopPlayer()
    }
}
