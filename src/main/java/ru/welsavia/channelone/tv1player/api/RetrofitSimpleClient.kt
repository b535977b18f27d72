package ru.welsavia.channelone.tv1player.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import ru.welsavia.channelone.tv1player.BuildConfig

/**
 * Every call passes a full URL, so the base URL is only Retrofit's required default.
 */
object RetrofitSimpleClient {
    val client: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BuildConfig.API_URL_HLS_SESSION)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
