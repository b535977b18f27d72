package ru.valvoro.ctc_android_adsdk.yandex

import android.app.Application
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ru.valvoro.TestServer
import ru.valvoro.idleUntil

// The library's tests run in a plain Application, whatever the app's manifest names.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaSourceCreatorTest {
    private val app = RuntimeEnvironment.getApplication()

    // 1 s of 8 kHz 16-bit mono PCM: a 440 Hz tone.
    private fun wav(): ByteArray {
        val samples = 8000
        return ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray())
            putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            put("data".toByteArray()).putInt(samples * 2)
            repeat(samples) { putShort((Math.sin(it * 2 * Math.PI * 440 / 8000) * 8000).toInt().toShort()) }
        }.array()
    }

    @Test
    fun sourcePlaysThroughDiskCache() {
        val wav = wav()
        TestServer { if (it == "/tone.wav") wav else null }.use { server ->
            val url = "${server.url}/tone.wav"
            val player = ExoPlayer.Builder(app).build()
            player.setMediaSource(MediaSourceCreator(app).createMediaSource(url))
            player.prepare()
            player.play()
            idleUntil { player.playbackState == Player.STATE_ENDED || player.playerError != null }
            assertNull(player.playerError)
            player.release()
            assertEquals(wav.size.toLong(), DiskCacheProvider.getCache(app).getCachedBytes(url, 0, wav.size.toLong()))
        }
    }
}
