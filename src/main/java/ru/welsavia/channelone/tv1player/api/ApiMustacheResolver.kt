package ru.welsavia.channelone.tv1player.api

import java.util.TimeZone

/**
 * Fills the {{access_token}} and {{timezone}} placeholders of API URLs.
 */
class ApiMustacheResolver(private val accessToken: String?, private val timezone: String?) {
    fun createValidUrl(url: String?): String? = url
        ?.replace("{{access_token}}", accessToken.orEmpty())
        ?.replace("{{timezone}}", timezone ?: TimeZone.getDefault().id)
}
