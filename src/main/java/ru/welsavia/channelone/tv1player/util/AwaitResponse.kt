package ru.welsavia.channelone.tv1player.util

import retrofit2.Call
import retrofit2.Response
import retrofit2.awaitResponse as retrofitAwaitResponse

/**
 * Suspends until the call answers, whatever its HTTP status; network failures throw.
 */
suspend fun <T> Call<T>.awaitResponse(): Response<T> = retrofitAwaitResponse()
