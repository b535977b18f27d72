/*
 * Plays one second of WAV audio from a local server with a player whose media source comes from
 * MediaSourceCreator, then checks that the disk cache holds the whole file under its URL. The
 * @Config line runs the test in a plain Application.
 */
package ru.valvoro.ctc_android_adsdk.yandex

import android.app.Application
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testsupport.LocalServer
import testsupport.idleUntil
import testsupport.wav

// The library's tests run in a plain Application, whatever the app's manifest names.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaSourceCreatorTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun sourcePlaysThroughDiskCache() {
        val wav = wav(1.0)
        LocalServer().use { server ->
            server.routes["/tone.wav"] = wav
            val url = server.url("/tone.wav")
            val player = ExoPlayer.Builder(app).build()
            player.setMediaSource(MediaSourceCreator(app).createMediaSource(url))
            player.prepare()
            player.play()
            // The wait also ends on a player error, so a failed load is reported by assertNull
            // below and does not run until the timeout.
            assertTrue(idleUntil { player.playbackState == Player.STATE_ENDED || player.playerError != null })
            assertNull(player.playerError)
            player.release()
            // getCachedBytes over the range from 0 to the file size returns the full size only
            // when every byte was cached under that URL key.
            assertEquals(wav.size.toLong(), DiskCacheProvider.getCache(app).getCachedBytes(url, 0, wav.size.toLong()))
        }
    }
}
