/*
 * Robolectric tests for the football app's launcher activity, covering the splash over the
 * WebView, the load-error dialog, the URL filter, key forwarding to page JavaScript, reload on
 * resume, and the JavaScript bridge's device and player calls. Each test calls launch() first,
 * which sets the controller that the activity, webView and lastJs getters read. The page itself
 * never runs here, so the tests call WebViewClient callbacks directly and assert on the scripts
 * the shadow WebView records. A LocalServer serves generated WAV audio for the playback tests and
 * is closed after every test.
 */
package io.dradanor.football

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import ru.welsavia.channelone.tv1player.ValvoroSDK
import testsupport.LocalServer
import testsupport.idleUntil
import testsupport.wav

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new test instance for each test, so every test gets its own server, and
     * tearDown closes it.
     */
    private val server = LocalServer()
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private val webView get() = activity.findViewById<WebView>(R.id.web_view)!!
    /**
     * Holds only the most recent evaluated script, so an unchanged value after an event shows that
     * the event sent nothing to the page.
     */
    private val lastJs get() = shadowOf(webView).lastEvaluatedJavascript

    @After
    fun tearDown() = server.close()

    /** Starts the app as the launcher does: the manifest's launcher intent names the activity. */
    private fun launch(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        // Going through the package manager's launch intent means the test starts whichever
        // activity the manifest marks as launcher, then casts it to MainActivity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<MainActivity>
        // setup() drives the activity through create, start and resume and makes it visible before
        // any assertion runs.
        controller = Robolectric.buildActivity(activityClass, intent).setup()
        return activity
    }

    /**
     * Prints the view tree for the test log, one indented line per view such as "TextView #title
     * shown", with "-" for views without an id; a WebView or StyledPlayerView is printed as a leaf
     * without its children.
     */
    private fun describe(view: View, depth: Int = 0): String {
        val id = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else "-"
        val shown = if (view.visibility == View.VISIBLE) "shown" else "hidden"
        val line = "  ".repeat(depth) + "${view.javaClass.simpleName} #$id $shown\n"
        return line + if (view is ViewGroup && view !is WebView && view !is StyledPlayerView)
            (0 until view.childCount).joinToString("") { describe(view.getChildAt(it), depth + 1) } else ""
    }

    @Test
    fun startLoadsThePageUnderTheSplashAndHidesItAfterThePageFinishes() {
        launch()
        assertTrue(RuntimeEnvironment.getApplication() is ApplicationBase)
        assertNotNull(ValvoroSDK.appContext)
        assertEquals("https://apps.tvportal.example/football/android/index.html", shadowOf(webView).lastLoadedUrl)
        // The page reaches the bridge through the JavaScript interface name "android".
        assertTrue(shadowOf(webView).getJavascriptInterface("android") is WebAppInterface)
        val splash = activity.findViewById<View>(R.id.imageView)!!
        println("Application: ${RuntimeEnvironment.getApplication().javaClass.name}; launched: ${activity.componentName.className}")
        println("WebView asked to load: ${shadowOf(webView).lastLoadedUrl}")
        println("Screen at start:\n" + describe(activity.findViewById<View>(R.id.root)!!))
        assertEquals(View.VISIBLE, splash.visibility)

        // onPageFinished is called by hand; after it, the splash is still visible at 400 ms and
        // gone by 500 ms, so the hide delay is over 400 ms and no more than 500 ms.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(View.VISIBLE, splash.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(View.GONE, splash.visibility)
        println("Screen after the page finished:\n" + describe(activity.findViewById<View>(R.id.root)!!))
    }

    @Test
    fun pageErrorShowsADialogWhoseRetryReloads() {
        launch()
        val client = shadowOf(webView).webViewClient
        // A refused connection (ERROR_CONNECT) shows the no-connection message under a fixed
        // title, while the host-lookup error below shows the general launch_error message.
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", "https://x")
        val connectDialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.no_connection_error), shadowOf(connectDialog).message)
        assertEquals("Проблема при запуске", shadowOf(connectDialog).title)

        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "dns", "https://x")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.launch_error), shadowOf(dialog).message)
        // Pressing the positive button must both dismiss the dialog and call reload on the WebView
        // exactly once.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun onlyTheAppOriginLoadsInTheWebView() {
        launch()
        val client = shadowOf(webView).webViewClient
        // Returning false lets the WebView load the URL and true blocks it: the same https host in
        // different case with another path is allowed, while plain http, another host, or an
        // explicit port 8443 is blocked.
        assertFalse(client.shouldOverrideUrlLoading(webView, "HTTPS://APPS.tvportal.example/football/other.html"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://apps.tvportal.example/football/android/index.html"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://evil.example/football/android/index.html"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://apps.tvportal.example:8443/"))
    }

    @Test
    fun keysGoToThePageOncePerPressExceptVolume() {
        launch()
        // LEFT is sent as keyCode 21. RIGHT, dispatched right after it, and the UP release are
        // both consumed but send nothing, so lastJs still shows 21.
        assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)))
        assertEquals("(function() { platform.keyHandler({keyCode:21}) })();", lastJs)
        assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)))
        assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP)))
        assertEquals("(function() { platform.keyHandler({keyCode:21}) })();", lastJs)
        // After a 200 ms pause the next press goes through, so ENTER appears as keyCode 66, while
        // VOLUME_UP afterwards sends nothing.
        Thread.sleep(200)
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals("(function() { platform.keyHandler({keyCode:66}) })();", lastJs)
        Thread.sleep(200)
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertEquals("(function() { platform.keyHandler({keyCode:66}) })();", lastJs)
    }

    @Test
    fun pauseStopsThePlayerAndResumeReloadsThePage() {
        launch()
        // Even a URL the server does not have (missing.wav) puts a player fragment into
        // player_container, which the pause below must remove.
        WebAppInterface(activity).play(server.url("/missing.wav"))
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.supportFragmentManager.findFragmentById(R.id.player_container))

        controller.pause()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.player_container))
        controller.resume()
        assertEquals("(function() { platform.reload(); })();", lastJs)

        controller.pause()
        // Moves the private sleepStartTimestamp back 3,600,001 ms, one millisecond over an hour,
        // so this resume calls reloadContent instead of the plain reload that the short pause
        // above produced.
        MainActivity::class.java.getDeclaredField("sleepStartTimestamp").apply { isAccessible = true }
            .set(activity, System.currentTimeMillis() - 3_600_001)
        controller.resume()
        assertEquals("(function() { platform.reloadContent(); })();", lastJs)
    }

    @Test
    fun aNewDefaultStreamReleasesThePlayingOne() {
        launch()
        // Five seconds of audio keeps the first stream playing when the second play call arrives.
        server.routes["/tone.wav"] = wav(seconds = 5.0)
        val bridge = WebAppInterface(activity)
        bridge.play(server.url("/tone.wav"))
        val playerView = { activity.findViewById<StyledPlayerView>(R.id.player_view) }
        assertTrue(idleUntil { playerView()?.player?.playbackState == Player.STATE_READY })
        val first = playerView()!!.player!!
        bridge.play(server.url("/tone.wav"))
        // The second play must put a different player instance into the view, and the first must
        // be left in STATE_IDLE.
        assertTrue(idleUntil { playerView()?.player.let { it != null && it !== first } })
        assertEquals(Player.STATE_IDLE, first.playbackState)
    }

    @Test
    fun bridgeReportsTheDevice() {
        launch()
        // android_id is written before the bridge is created so that getDeviceId can return it;
        // the MAC value is only checked to be uppercase.
        android.provider.Settings.Secure.putString(activity.contentResolver, "android_id", "a1b2c3")
        val bridge = WebAppInterface(activity)
        assertEquals("35", bridge.getSDK())
        assertEquals(android.os.Build.MODEL, bridge.getModel())
        assertEquals(android.os.Build.VERSION.RELEASE, bridge.getFirmware())
        assertEquals("a1b2c3", bridge.getDeviceId())
        assertEquals(bridge.getDeviceMAC().uppercase(), bridge.getDeviceMAC())
        assertTrue(bridge.networkIsConnected())
    }

    @Test
    fun bridgePlayReportsBufferingAndCompletionAndObeysPauseResumeStop() {
        launch()
        server.routes["/tone.wav"] = wav()
        val bridge = WebAppInterface(activity)
        bridge.play(server.url("/tone.wav"))
        val seen = mutableListOf<String>()
        var last: String? = null
        // Each polling step reads lastJs and records only player callbacks, cutting out the method
        // name, so "platform.player.fireBufferingStart(...)" becomes "fireBufferingStart". The !==
        // check stops the same stored script from being counted on every poll.
        assertTrue("$seen", idleUntil(step = {
            val js = lastJs
            if (js !== last && js != null && js.contains("platform.player")) seen += js.substringAfter("player.").substringBefore("(")
            last = js
        }) { seen.lastOrNull() == "firePlayingComplete" })
        assertEquals(listOf("fireBufferingStart", "fireBufferingComplete", "firePlayingComplete"), seen)

        val player = activity.findViewById<StyledPlayerView>(R.id.player_view)!!.player!!
        // pause and resume only toggle playWhenReady, while stop removes the fragment and leaves
        // the player in STATE_IDLE.
        bridge.pause()
        assertFalse(player.playWhenReady)
        bridge.resume()
        assertTrue(player.playWhenReady)
        bridge.stop()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.player_container))
        assertEquals(Player.STATE_IDLE, player.playbackState)
    }
}
