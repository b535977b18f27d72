package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

/**
 * The player's remote configuration; every field may be absent.
 */
data class RemoteConfig(
    @SerializedName("stream_url")
    val streamUrl: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("tracking")
    val tracking: String?,
    @SerializedName("epg_id")
    val epgId: String?,
    @SerializedName("error_if_no_first_play_or_ad_after_msec")
    val errorIfNoFirstPlayOrAdAfterMsec: Long?,
    @SerializedName("reserve_flag_url")
    val reserveFlagUrl: String?,
    @SerializedName("caf_sender")
    val cafSender: String?
)
