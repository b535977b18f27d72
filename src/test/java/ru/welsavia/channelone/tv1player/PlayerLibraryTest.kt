/*
 * Tests the player library through the football MainActivity, with a LocalServer that serves the
 * config JSON, the WAV streams and the tracking endpoint. Config fields drive the stream choice,
 * the tracking events, the no-play error timeout, reserve-stream switching and cast handling,
 * while builder options are checked on the fragment's views. The fragment and streamUri getters
 * read player_container again on every access and give null when no player fragment is attached.
 * The last test checks AdInjection's JSON mapping on its own.
 */
package ru.welsavia.channelone.tv1player

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.gson.Gson
import io.dradanor.football.MainActivity
import io.dradanor.football.R
import io.dradanor.football.WebAppInterface
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.welsavia.channelone.tv1player.api.entries.AdInjection
import ru.welsavia.channelone.tv1player.player.PlayerLiveFragmentBuilder
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerFragment
import testsupport.LocalServer
import testsupport.idleUntil
import testsupport.wav

@RunWith(RobolectricTestRunner::class)
class PlayerLibraryTest {
    private val server = LocalServer()
    /**
     * Built in the field initializer, so each test gets a new activity that is already resumed.
     */
    private val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val fragment get() = activity.supportFragmentManager.findFragmentById(R.id.player_container) as ValvoroTVPlayerFragment?
    private val streamUri get() = fragment?.valvoroTVPlayer?.currentMediaItem?.localConfiguration?.uri?.path

    init {
        server.routes["/main.wav"] = wav()
        server.routes["/reserve.wav"] = wav()
    }

    @After
    fun tearDown() = server.close()

    /**
     * Later pairs in a Map plus replace earlier ones, so passing "stream_url" overrides the
     * main.wav default. The route URL is returned for use as the config URL.
     */
    private fun config(vararg fields: Pair<String, Any>) = server.route("/config.json",
        Gson().toJson(mapOf("stream_url" to server.url("/main.wav"), "title" to "Матч", "epg_id" to "42") + fields))

    /**
     * The trailing "&" makes "start" match only that exact event, since the event must be the
     * first query parameter.
     */
    private fun tracked(event: String) = server.requests.filter { it.startsWith("/track?event=$event&") }

    @Test
    fun valvoroTvPlayPlaysTheConfigStreamTracksInitThenStartAndStops() {
        val configUrl = config("tracking" to server.url("/track"))
        WebAppInterface(activity).valvoroTvPlay(configUrl)
        assertTrue(idleUntil { tracked("start").isNotEmpty() })
        assertEquals("/main.wav", streamUri)
        val events = server.requests.filter { it.startsWith("/track") }.map { it.substringAfter("event=").substringBefore("&") }
        // Exactly one init request must be sent, and it must come before start.
        assertEquals(listOf("init", "start"), events)
        val init = tracked("init").single()
        // The config URL is expected percent-encoded, with ':' as %3A and '/' as %2F, and epg_id
        // comes from the config.
        assertTrue(init, init.contains("sdk_version=5.1.0&tracker=tv1mobile%2Fandroid&config_url=" +
            configUrl.replace(":", "%3A").replace("/", "%2F") + "&epg_id=42"))

        val player = fragment!!.valvoroTVPlayer!!
        // Stopping removes the fragment and must leave the captured player in STATE_IDLE.
        WebAppInterface(activity).valvoroTvStop()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(fragment)
        assertEquals(Player.STATE_IDLE, player.playbackState)
    }

    @Test
    fun noPlayBeforeTheTimeoutTracksAnError() {
        // The stream never plays, so once 300 ms pass without a first play or ad, an error event
        // must be tracked and start never sent.
        config("tracking" to server.url("/track"), "stream_url" to server.url("/missing.wav"),
            "error_if_no_first_play_or_ad_after_msec" to 300)
        activity.playerSelection("vitrinatv", server.url("/config.json"))
        assertTrue(idleUntil { tracked("error").isNotEmpty() })
        assertTrue(tracked("start").isEmpty())
    }

    @Test
    fun builderOptionsReachTheFragment() {
        val builder = PlayerLiveFragmentBuilder()
        config()
        // The placeholders are filled with the token and timezone set after this call, so
        // substitution happens when the fragment loads its config.
        builder.buildWithRemoteConfig(server.url("/config.json?token={{access_token}}&tz={{timezone}}"))
        builder.setAccessToken("t0k")
        builder.setTimezone("Asia/Yekaterinburg")
        builder.setBackgroundColor(Color.RED)
        builder.setIsTvPlayer(true)
        builder.isProgramTitleVisible(false)
        builder.addCustomControlsResource(android.R.layout.simple_list_item_1)
        builder.playAfterInit(false)
        builder.setCloseFragmentWhenExitPressed(true)
        // The expected results: playAfterInit(false) leaves playWhenReady false, the root gets the
        // red background, the player view's controller is off, the title TextView is hidden, and
        // the custom layout adds text1.
        activity.supportFragmentManager.beginTransaction().replace(R.id.player_container, builder.result!!).commit()

        assertTrue(idleUntil { fragment?.valvoroTVPlayer != null })
        assertTrue(server.requests.contains("/config.json?token=t0k&tz=Asia/Yekaterinburg"))
        assertFalse(fragment!!.valvoroTVPlayer!!.playWhenReady)
        val root = fragment!!.requireView() as android.view.ViewGroup
        assertEquals(Color.RED, (root.background as ColorDrawable).color)
        assertFalse((root.getChildAt(0) as StyledPlayerView).useController)
        assertEquals(View.GONE, (root.getChildAt(1) as TextView).visibility)
        assertNotNull(root.findViewById<View>(android.R.id.text1))

        // With setCloseFragmentWhenExitPressed(true), a back press removes the player fragment.
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(fragment)
    }

    @Test
    fun reserveFlagSwitchesToTheReserveStreamAndBack() {
        val reserveConfig = server.route("/reserve.json", """{"stream_url":"${server.url("/reserve.wav")}"}""")
        // A flag answer with vlight_url switches playback to the stream of the reserve config.
        server.route("/flag", """{"result":{"vlight_url":"$reserveConfig"}}""")
        activity.playerSelection("vitrinatv", config("reserve_flag_url" to server.url("/flag")))
        assertTrue(idleUntil { streamUri == "/reserve.wav" })
        assertTrue(fragment!!.isNeedSwitchToReserve)

        server.route("/flag", """{"result":null}""")
        // Advancing the looper 60 s brings one more poll of /flag, and its null result switches
        // back to main.wav; there are exactly two polls in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertTrue(idleUntil { streamUri == "/main.wav" })
        assertFalse(fragment!!.isNeedSwitchToReserve)
        assertEquals(2, server.requests.count { it == "/flag" })
    }

    @Test
    fun connectedCastSessionStopsLocalPlayback() {
        val cast = CastContext.getSharedInstance(activity)
        cast.castState = CastState.NOT_CONNECTED
        val available = mutableListOf<Boolean>()
        var streamStarts = 0
        activity.playerSelection("vitrinatv", config("caf_sender" to "CC1AD845"))
        shadowOf(Looper.getMainLooper()).idle()
        // The listeners are attached after the fragment exists and must still receive the first
        // availability report.
        fragment!!.chromeCastIsAvailableListener = ValvoroTVPlayerFragment.ChromeCastIsAvailableListener { available += it }
        fragment!!.chromeCastStreamListener = ValvoroTVPlayerFragment.ChromeCastStreamListener { streamStarts++ }
        assertTrue(idleUntil { available.isNotEmpty() && fragment?.valvoroTVPlayer != null })
        assertEquals(true, available.last())
        assertEquals(0, streamStarts)

        // Connecting starts one cast stream, stops local playback in STATE_IDLE and hides the
        // player view (child 0). The later NO_DEVICES_AVAILABLE state reports availability as
        // false.
        cast.castState = CastState.CONNECTED
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        cast.castState = CastState.NO_DEVICES_AVAILABLE
        assertEquals(1, streamStarts)
        assertEquals(false, available.last())
        assertEquals(Player.STATE_IDLE, fragment!!.valvoroTVPlayer!!.playbackState)
        assertEquals(View.GONE, (fragment!!.requireView() as android.view.ViewGroup).getChildAt(0).visibility)
    }

    @Test
    fun adInjectionReadsSecondsAsAHalfOpenWindowOfMilliseconds() {
        // begin and end are seconds that become milliseconds (1.5 to 1500, 3.25 to 3250). hasTime
        // treats the window as half-open, so 1500 is inside and both 1499 and 3250 are outside,
        // while durationMs reads 0 here.
        val injection = Gson().fromJson("""{"begin":1.5,"end":3.25}""", AdInjection::class.java)
        assertEquals(1500L, injection.startTimestampMs)
        assertEquals(3250L, injection.endTimestampMs)
        assertEquals(0L, injection.durationMs)
        assertTrue(injection.hasTime(1500))
        assertFalse(injection.hasTime(3250))
        assertFalse(injection.hasTime(1499))
    }
}
