/*
 * Sends one tracking event per call as a GET request, built by adding the event name, SDK version,
 * tracker name, the config URL and the EPG id to trackingUrl's query. The two setters only store
 * values, so they must run before track for those values to appear in the request.
 */
package ru.welsavia.channelone.tv1player.tracking

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl
import okhttp3.Request

import ru.welsavia.channelone.tv1player.BuildConfig
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.util.Loggi

/**
 * Sends player events to the config's tracking URL as GET query parameters.
 */
class ValvoroStatisticTracker(private val trackingUrl: String) {
    private var sdkConfigUrl: String? = null
    private var epgId: String? = null

    fun setSdkConfigUrl(url: String) {
        sdkConfigUrl = url
    }

    fun setEpgId(epgId: String?) {
        this.epgId = epgId
    }

    suspend fun track(event: String) = withContext(Dispatchers.IO) {
        // HttpUrl.parse returns null for a string it cannot read as an HTTP(S) URL, and the elvis
        // return then drops the event without logging.
        val url = HttpUrl.parse(trackingUrl)?.newBuilder()
            ?.addQueryParameter("event", event)
            ?.addQueryParameter("sdk_version", BuildConfig.SDK_VERSION)
            ?.addQueryParameter("tracker", BuildConfig.CHANNEL_ONE_TRACKER_NAME)
            ?.addQueryParameter("config_url", sdkConfigUrl)
            ?.addQueryParameter("epg_id", epgId)
            ?.build() ?: return@withContext
        // The response is closed unread, which releases the connection, and any Exception from the
        // call is only logged as a warning.
        try {
            RetrofitSimpleClient.client.callFactory()
                .newCall(Request.Builder().url(url).build()).execute().close()
        } catch (ex: Exception) {
            Loggi.w("Tracking $event failed: ${ex.message}")
        }
    }
}
