/*
 * Hosts a full-screen WebView that loads the app's web page and exposes WebAppInterface to it as
 * the JavaScript object android, so the page drives native playback. Calls from the page go
 * through playerSelection, actionPlayer and stopPlayer, which share activeFragment as the record
 * of which player fragment sits in player_container. Native events flow back through evalJS:
 * remote key presses become platform.keyHandler calls, and lifecycle changes trigger
 * platform.reload or platform.reloadContent. onPause stops any active player and records when the
 * pause began, so that onResume can decide whether the content needs a full reload.
 */
package io.dradanor.football

import android.app.AlertDialog
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import io.dradanor.football.databinding.ActivityMainBinding

import kotlin.system.exitProcess

import ru.welsavia.channelone.tv1player.player.PlayerLiveFragmentBuilder
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerFragment

@Suppress("DEPRECATION", "WeakerAccess")
class MainActivity: FragmentActivity() {
    private val domainUrl = "https://apps.tvportal.example/football/android/index.html"

    private var _binding: ActivityMainBinding? = null

    /**
     * Throws if read before onCreate sets _binding; onPageFinished reaches imageView through it.
     */
    private val binding get() = _binding!!

    private lateinit var webView: WebView

    private var activeFragment: Fragment? = null

    /**
     * Time in milliseconds of the last key forwarded to the page; dispatchKeyEvent drops keys that
     * arrive within 150 ms of it.
     */
    private var lastKeyTime: Long = 0

    /**
     * onResume sends platform.reloadContent, in addition to platform.reload, only when a pause
     * lasted longer than this.
     */
    private val maxSleepTime: Long = 3600000 // 1h

    /**
     * Null until the first onPause, so the first onResume after onCreate only runs
     * platform.reload.
     */
    private var sleepStartTimestamp: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)

        _binding = ActivityMainBinding.inflate(layoutInflater)

        setContentView(binding.root)

        initializeWebView()

    }

    private fun initializeWebView() {
        webView = binding.webView

        webView.webViewClient = object : WebViewClient() {
            // Any load error opens a retry dialog; ERROR_CONNECT gets the no-connection text, and
            // every other code gets the generic launch error.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                val message =
                        if (errorCode == ERROR_CONNECT) getString(R.string.no_connection_error)
                        else getString(R.string.launch_error)
                showAlertError(message)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning true cancels navigation for any URL whose scheme, host or port differs
                // from domainUrl, so the WebView stays on the app's own origin while same-origin
                // links load normally.
                return !isAppOrigin(url)
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Hides the splash image half a second after each page finishes; the Handler uses
                // the looper of the UI thread that onPageFinished runs on.
                Handler().postDelayed(
                    {
                        binding.imageView.visibility = View.GONE
                    }, 500)
            }
        }

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        // Clearing the cache on every start makes the page and its assets load from the network
        // again.
        webView.clearCache(true)
        webView.setInitialScale(100)
        webView.overScrollMode = View.OVER_SCROLL_NEVER
        webView.setBackgroundColor(Color.TRANSPARENT)
        // The page reaches the WebAppInterface methods as window.android.
        webView.addJavascriptInterface(WebAppInterface(this), "android")
        webView.loadUrl(domainUrl)
    }

    /**
     * Compares only scheme, host and port, ignoring path and query, so any path on the same host
     * and scheme counts as app origin. Uri.getPort returns -1 when no port is written, so an
     * explicit :443 does not match an implicit one.
     */
    private fun isAppOrigin(url: String): Boolean {
        val target = Uri.parse(url)
        val base = Uri.parse(domainUrl)
        return target.scheme.equals(base.scheme, ignoreCase = true) &&
            target.host.equals(base.host, ignoreCase = true) &&
            target.port == base.port
    }

    /**
     * Configures a live player fragment from the remote configuration at configUrl for TV use. It
     * returns the builder's result, which may be null; playerSelection checks for null before
     * showing it.
     */
    private fun initializeValvoroTvPlayer(configUrl: String): ValvoroTVPlayerFragment? {
        val builder = PlayerLiveFragmentBuilder()
        builder.buildWithRemoteConfig(configUrl)
        builder.setCloseFragmentWhenExitPressed(false)
        builder.setBackgroundColor(Color.BLACK)
        builder.setIsTvPlayer(true)
        builder.isProgramTitleVisible(false)

        return builder.result
    }

    private fun showAlertError(message: String) {
        AlertDialog
            .Builder(this)
            .setTitle("Проблема при запуске")
            .setMessage(message)
            .setPositiveButton("Повторить запрос") { dialog, _ ->
                dialog.cancel()

                // Retry reloads the current page, so a failing load calls onReceivedError again
                // and reopens this dialog.
                webView.reload()
            }.create().show()
    }

    /**
     * Volume keys reach the system as usual, and every other key is consumed. Key-up events are
     * swallowed. A key-down reaches platform.keyHandler only if more than 150 ms have passed since
     * the last forwarded key; for example, presses at 0, 100 and 200 ms forward only the first and
     * the third.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        val keyCode = event?.keyCode

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return super.dispatchKeyEvent(event)
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return super.dispatchKeyEvent(event)
        }

        if (event != null && event.action == KeyEvent.ACTION_UP) {
            return true
        }

        if (System.currentTimeMillis() - lastKeyTime > 150) {
            evalJS("platform.keyHandler({keyCode:$keyCode})")
            lastKeyTime = System.currentTimeMillis()
        }

        return true
    }

    /**
     * Removes the active player fragment and stores the pause time for onResume.
     */
    override fun onPause() {
        super.onPause()

        if (activeFragment != null) {
            stopPlayer()
        }

        sleepStartTimestamp = System.currentTimeMillis()
    }

    /**
     * platform.reload runs on every resume, including the first one after onCreate.
     * platform.reloadContent is added only after a pause longer than maxSleepTime, for example a
     * pause at 0 ms and a resume at 3,600,001 ms.
     */
    override fun onResume() {
        super.onResume()

        evalJS("platform.reload();")

        if (sleepStartTimestamp != null && System.currentTimeMillis() - sleepStartTimestamp!! > maxSleepTime) {
            evalJS("platform.reloadContent();")
        }
    }

    /**
     * Wrapping the code in a function lets a caller pass several statements while keeping their
     * variables local; the empty callback discards the result. WebView requires this call on the
     * UI thread.
     */
    fun evalJS(code: String) {
        val jsCommand = "(function() { $code })();"

        webView.evaluateJavascript(jsCommand) {  }
    }

    /**
     * Unknown playerType values are ignored. A new player replaces activeFragment and the fragment
     * in the container; a replaced PlayerFragment releases its ExoPlayer first.
     */
    fun playerSelection(playerType: String, url: String) {
        if (playerType == "default") {
            val uri = Uri.parse(url)
            val fragment = PlayerFragment(uri)
            (activeFragment as? PlayerFragment)?.onStopPlayer()
            // The new fragment is recorded before the transaction runs, so stopPlayer and
            // actionPlayer address it even before it is attached.
            activeFragment = fragment
            openFrag(fragment)
        } else if (playerType == "vitrinatv") {
            Log.i("VALVORO", "PLAYSELECTION")
            val fragment = initializeValvoroTvPlayer(url)

            // A null result leaves the current player running and activeFragment unchanged.
            if (fragment != null) {
                (activeFragment as? PlayerFragment)?.onStopPlayer()
                activeFragment = fragment
                openFrag(fragment)
            }
        }
    }

    /**
     * Releases the ExoPlayer of a PlayerFragment, then removes any kind of active fragment from
     * the container. activeFragment is not cleared here, so onPause keeps calling this for the
     * last player shown.
     */
    fun stopPlayer() {
        val remove = activeFragment

        if (remove != null) {
            if (remove is PlayerFragment) {
                Log.i("PLAYER","STOPPED PLAYER")
                remove.onStopPlayer()
            }

            val transaction = supportFragmentManager.beginTransaction()
            transaction.remove(remove).commit()
        }
    }

    /**
     * Only "Pause" and "Resume" act, and only on a PlayerFragment; other strings, and the player
     * from initializeValvoroTvPlayer, are ignored.
     */
    fun actionPlayer(type: String){
        if(activeFragment is PlayerFragment) {
            Log.i("PLAYER","ACTION_PLAYER")
            val fragment = activeFragment as PlayerFragment
            if(type == "Pause"){
                fragment.onPausePlayer()
            }else if(type == "Resume"){
                fragment.onResumePlayer()
            }
        }
    }

    /**
     * replace drops whatever fragment is already in player_container. commit returns a negative
     * number here because nothing is added to the back stack.
     */
    private fun openFrag(f: Fragment): Int {
        val transaction = supportFragmentManager.beginTransaction()
            .replace(R.id.player_container, f)
        return transaction.commit()
    }

    /**
     * finish closes the activity first, then exitProcess(0) ends the whole process, including the
     * WebView and any player.
     */
    fun exitApp() {
        finish()
        exitProcess(0)
    }
}
