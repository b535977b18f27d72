/*
 * Polls a reserve flag endpoint once a minute while the coroutine is active, and sets the
 * fragment's switch flag and reserve config URL from each answer. A valid vlight URL turns reserve
 * on. An empty, invalid or unparsable answer turns it off. Any other failure leaves both values as
 * they were.
 */
package ru.welsavia.channelone.tv1player.player

import android.webkit.URLUtil

import com.google.gson.stream.MalformedJsonException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

import ru.welsavia.channelone.tv1player.api.ReserveFlagApi
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.awaitResponse

private const val TAG_GET_RESERVE_FLAG = "GET_RESERVE_FLAG"

internal suspend fun CoroutineScope.reserveFlagLoop(
    flagUrl: String,
    fragment: ValvoroTVPlayerFragment
) {
    while (true) {
        // Stops the loop once the scope is no longer active.
        if (!this.isActive) break

        try {
            RetrofitSimpleClient
                .client
                .create(ReserveFlagApi::class.java)
                .getEpg(flagUrl)
                .awaitResponse().let {
                    Loggi.d(TAG_GET_RESERVE_FLAG, "GET_RESERVE_FLAG task completed")
                    val url = it.body()?.result?.vlightUrl
                    // Both checks must pass; a null or empty URL, or one URLUtil rejects, clears
                    // reserve mode.
                    if (url.isNullOrEmpty().not() && URLUtil.isValidUrl(url)) {
                        fragment.isNeedSwitchToReserve = true
                        // Stores the URL after passing it through createValidUrl, not the raw
                        // value.
                        fragment.reserveConfigUrl = fragment.apiMustacheResolver.createValidUrl(url)
                    } else {
                        fragment.isNeedSwitchToReserve = false
                        fragment.reserveConfigUrl = null
                    }
                    Loggi.w("")
                }
        } catch (ex: MalformedJsonException) {
            Loggi.d(TAG_GET_RESERVE_FLAG, "Flag api is unparsible, but api is available, switch to main stream if need.")
            fragment.isNeedSwitchToReserve = false
            fragment.reserveConfigUrl = null
        } catch (ex: Exception) {
            Loggi.w(TAG_GET_RESERVE_FLAG, "Api is unavailable: ${ex.message}. Skip cycle")
            //при недоступности API - ничего не делаем. Если не было активного переключения на запасной поток, все
            //будет дефолтно, по норме. Если же переключение было, все продолжаем работать на резерве
        }
        // Waits 60 seconds between polls, after errors too.
        delay(60_000L)
    }
}
