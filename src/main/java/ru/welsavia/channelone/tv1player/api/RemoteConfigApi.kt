/*
 * Retrofit GET that fetches the player's remote configuration from a full URL given per call.
 */
package ru.welsavia.channelone.tv1player.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

import ru.welsavia.channelone.tv1player.api.entries.RemoteConfig

interface RemoteConfigApi {
    @GET
    fun getRemoteConfig(@Url url: String): Call<RemoteConfig>
}
