/*
 * Gson model carrying the vlight_url value read by the reserve flag loop.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

data class ReserveFlagNetModel(
    @SerializedName("vlight_url")
    val vlightUrl: String?
)
