package ru.valvoro.tvis.network

import android.net.Uri
import java.io.IOException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object NetworkManager {
    private val client = OkHttpClient()

    /**
     * GETs the body as text; a failed request or a non-2xx answer fails the deferred.
     */
    fun getData(url: String, forceHttps: Boolean, userAgent: String): Deferred<String> =
            GlobalScope.async(Dispatchers.IO) {
                client.newCall(request(url, forceHttps, userAgent)).execute().use {
                    if (!it.isSuccessful) {
                        throw IOException("HTTP ${it.code()} for $url")
                    }
                    it.body()?.string().orEmpty()
                }
            }

    /**
     * Fires a GET for a tracking URL without waiting; the answer and any failure are ignored.
     */
    fun touch(uri: Uri, forceHttps: Boolean, userAgent: String) {
        try {
            client.newCall(request(uri.toString(), forceHttps, userAgent)).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                }

                override fun onResponse(call: Call, response: Response) {
                    response.close()
                }
            })
        } catch (e: IllegalArgumentException) {
            // Not an HTTP URL: nothing to fire.
        }
    }

    private fun request(url: String, forceHttps: Boolean, userAgent: String) = Request.Builder()
            .url(if (forceHttps && url.startsWith("http://")) "https://" + url.removePrefix("http://") else url)
            .header("User-Agent", userAgent)
            .build()
}
