/*
 * Builds an ExoPlayer MediaSource for a stream URL, routing all data reads through a disk cache
 * backed by a network-capable default data source.
 */
package ru.valvoro.ctc_android_adsdk.yandex

import android.content.Context

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.util.Util

class MediaSourceCreator(private val context: Context) {
    fun createMediaSource(streamUrl: String): MediaSource {
        val cache = DiskCacheProvider.getCache(context)
        val mediaItem = MediaItem.fromUri(streamUrl)

        // The package name stands in for the app name in the user agent string.
        val userAgent = Util.getUserAgent(context, context.packageName)
        val upstreamSourceFactory = DefaultDataSourceFactory(context, userAgent)

        // Reads are served from the cache first; missing data comes through the upstream factory.
        val cacheDataSourceFactory = CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(upstreamSourceFactory)

        // DefaultMediaSourceFactory chooses the media source type from the item's URI.
        return DefaultMediaSourceFactory(cacheDataSourceFactory).createMediaSource(mediaItem)
    }
}
