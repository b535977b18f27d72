/*
 * Lazily creates and hands out the media disk cache. It is a SimpleCache in the ad_media_cache
 * folder of the app's cache directory, and it evicts the least recently used content once the
 * total passes 100 MiB.
 */
package ru.valvoro.ctc_android_adsdk.yandex

import android.content.Context
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

/**
 * A SimpleCache locks its folder, so the process keeps exactly one.
 */
object DiskCacheProvider {
    private const val CACHE_DIR = "ad_media_cache"
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes.
     */
    private const val MAX_CACHE_BYTES = 100L * 1024 * 1024

    private var cache: Cache? = null

    /**
     * Synchronized so that two first calls cannot each build a SimpleCache on the same folder;
     * every later call returns the stored instance.
     */
    @Synchronized
    fun getCache(context: Context): Cache = cache ?: SimpleCache(
            File(context.applicationContext.cacheDir, CACHE_DIR),
            LeastRecentlyUsedCacheEvictor(MAX_CACHE_BYTES),
            StandaloneDatabaseProvider(context.applicationContext)
    ).also { cache = it }
}
