/*
 * Builds a live ExoPlayer screen from a remote JSON configuration. onViewCreated fetches the
 * config named in the arguments and hands it to initializePlayerFromRemoteConfig; initializePlayer
 * builds the player only once the configuration is complete. A MainScope, created per view, runs
 * config loads, the reserve-flag loop and the buffering timeout, and onDestroyView cancels it.
 * Setting reserveConfigUrl reloads the config from it or from the main URL, depending on
 * isNeedSwitchToReserve. cafScannerJob reads cafSender and reports through
 * chromeCastIsAvailableListener.
 */
package ru.welsavia.channelone.tv1player.player

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import ru.welsavia.channelone.tv1player.api.ApiMustacheResolver
import ru.welsavia.channelone.tv1player.api.RemoteConfigApi
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.tracking.ValvoroStatisticTracker
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.awaitResponse

/**
 * Live player built from the remote configuration named in its arguments.
 */
class ValvoroTVPlayerFragment : Fragment() {

    fun interface ChromeCastIsAvailableListener {
        fun onChromeCastIsAvailableListener(isAvailable: Boolean)
    }

    fun interface ChromeCastStreamListener {
        fun onStreamStart()
    }

    /**
     * Replaced on every initializePlayer and released when the view is destroyed; null until the
     * first build.
     */
    var valvoroTVPlayer: ExoPlayer? = null
        private set

    /**
     * The no-op defaults let callers invoke the listeners without null checks.
     */
    var chromeCastIsAvailableListener = ChromeCastIsAvailableListener { }

    var chromeCastStreamListener = ChromeCastStreamListener { }

    var isNeedSwitchToReserve = false

    /**
     * A change reloads the configuration: from this URL while the reserve is needed, else from the
     * main one.
     */
    var reserveConfigUrl: String? = null
        set(value) {
            // Assigning the same URL again does nothing. Any change, including to null, triggers
            // loadConfig.
            val changed = field != value
            field = value
            if (changed) {
                // The reserve URL loads only if isNeedSwitchToReserve was set before this
                // assignment; otherwise the main URL loads again.
                loadConfig(if (isNeedSwitchToReserve) value else mainConfigUrl)
            }
        }

    /**
     * Lazy, so the arguments are read on first use. Token and timezone then stay fixed for the
     * fragment's life.
     */
    val apiMustacheResolver by lazy {
        ApiMustacheResolver(
            arguments?.getString(PlayerFragmentArguments.ARG_ACCESS_TOKEN),
            arguments?.getString(PlayerFragmentArguments.ARG_TIMEZONE)
        )
    }

    val playerConfiguration = PlayerConfiguration()

    var valvoroStatisticTracker: ValvoroStatisticTracker? = null
        private set

    var cafSender: String? = null

    var cafScannerJob: Job? = null

    /**
     * Created in onViewCreated and cancelled in onDestroyView. Launches outside that window do
     * nothing, because of the safe calls.
     */
    private var scope: CoroutineScope? = null

    private var reserveFlagJob: Job? = null

    private var bufferingTimeoutJob: Job? = null

    /**
     * Set by the first isPlaying and never reset. The buffering timeout checks it.
     */
    private var hasPlayed = false

    private var playerView: StyledPlayerView? = null

    private var titleView: TextView? = null

    /**
     * Read on every access, so it follows the current arguments.
     */
    private val mainConfigUrl: String?
        get() = arguments?.getString(PlayerFragmentArguments.ARG_REMOTE_CONFIG_URL)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = arguments ?: Bundle()
        val root = FrameLayout(inflater.context)
        // Black when no background colour was set.
        root.setBackgroundColor(args.getInt(PlayerFragmentArguments.ARG_BACKGROUND_COLOR, Color.BLACK))
        playerView = StyledPlayerView(inflater.context).apply {
            useController = !args.getBoolean(PlayerFragmentArguments.ARG_IS_TV)
            root.addView(this)
        }
        titleView = TextView(inflater.context).apply {
            setTextColor(Color.WHITE)
            visibility = if (args.getBoolean(PlayerFragmentArguments.ARG_IS_PROGRAM_TITLE_VISIBLE, true)) View.VISIBLE else View.GONE
            root.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))
        }
        // An optional layout resource for the live controls. A value of 0, the default when
        // absent, inflates nothing.
        val controls = args.getInt(PlayerFragmentArguments.ARG_RES_LIVE_STREAM_CONTROLS)
        if (controls != 0) {
            inflater.inflate(controls, root, true)
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        scope = MainScope()
        // The callback is enabled only when the flag is true. It is tied to the view lifecycle, so
        // it goes away with the view.
        val closeWhenBack = arguments?.getBoolean(PlayerFragmentArguments.ARG_CLOSE_ACTIVITY_WHEN_NEGATIVE) == true
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(closeWhenBack) {
            override fun handleOnBackPressed() {
                parentFragmentManager.beginTransaction().remove(this@ValvoroTVPlayerFragment).commit()
            }
        })
        loadConfig(mainConfigUrl)
    }

    private fun loadConfig(rawUrl: String?) {
        // A null URL, or one the resolver returns as null, loads nothing.
        val rawConfigUrl = rawUrl ?: return
        val url = apiMustacheResolver.createValidUrl(rawConfigUrl) ?: return
        scope?.launch {
            try {
                // A response without a body ends quietly, and a failed call lands in the catch
                // below.
                val remoteConfig = RetrofitSimpleClient.client
                    .create(RemoteConfigApi::class.java)
                    .getRemoteConfig(url)
                    .awaitResponse()
                    .body() ?: return@launch
                initializePlayerFromRemoteConfig(this@ValvoroTVPlayerFragment, remoteConfig, rawConfigUrl)
                titleView?.text = playerConfiguration.title
                val flagUrl = remoteConfig.reserveFlagUrl
                // Only one reserve-flag loop runs per view, even across reloads. It is a child of
                // scope, so it ends with the view.
                if (reserveFlagJob == null && flagUrl != null) {
                    reserveFlagJob = launch { reserveFlagLoop(flagUrl, this@ValvoroTVPlayerFragment) }
                }
            } catch (ex: Exception) {
                // Any exception from fetching or applying the config is only logged.
                Loggi.w("Remote config $url is unavailable: ${ex.message}")
            }
        }
    }

    fun initValvoroTracker(tracking: String?) {
        // A null tracking value clears the tracker, so later track calls are skipped.
        valvoroStatisticTracker = tracking?.let { ValvoroStatisticTracker(it) }
    }

    fun setupBufferingTimeoutChecker(ms: Long) {
        // Restarting cancels the previous countdown, so only the latest timeout can fire.
        bufferingTimeoutJob?.cancel()
        bufferingTimeoutJob = scope?.launch {
            delay(ms)
            // For example, with ms = 10000 and no playback within 10 s, one error event is
            // tracked.
            if (!hasPlayed) {
                Loggi.w("Nothing played after $ms ms")
                valvoroStatisticTracker?.track("error")
            }
        }
    }

    fun initializePlayer() {
        val context = context ?: return
        val streamUrl = playerConfiguration.streamUrl
        // Both a complete configuration and a stream URL are required.
        if (!playerConfiguration.isComplete || streamUrl == null) return
        // Releasing first keeps only one player alive when a reloaded config rebuilds it.
        valvoroTVPlayer?.release()
        val builder = ExoPlayer.Builder(context)
        // Only a positive initial bitrate replaces the default bandwidth meter; absent arguments
        // give 0.
        val initialBitrate = arguments?.getInt(PlayerFragmentArguments.ARG_INITIAL_BITRATE) ?: 0
        if (initialBitrate > 0) {
            builder.setBandwidthMeter(DefaultBandwidthMeter.Builder(context).setInitialBitrateEstimate(initialBitrate.toLong()).build())
        }
        val player = builder.build()
        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                // hasPlayed belongs to the fragment, so a rebuilt player does not track start
                // again.
                if (isPlaying && !hasPlayed) {
                    hasPlayed = true
                    bufferingTimeoutJob?.cancel()
                    scope?.launch { valvoroStatisticTracker?.track("start") }
                }
            }
        })
        valvoroTVPlayer = player
        playerView?.player = player
        player.setMediaItem(MediaItem.fromUri(streamUrl))
        // Autoplays unless the arguments say otherwise.
        player.playWhenReady = arguments?.getBoolean(PlayerFragmentArguments.ARG_IS_PLAY_AFTER_INIT, true) ?: true
        player.prepare()
    }

    fun hideViewsForChromecast() {
        playerView?.visibility = View.GONE
        titleView?.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels every coroutine launched in scope, including the reserve-flag loop and the
        // buffering timeout.
        scope?.cancel()
        scope = null
        // Clearing the jobs lets a recreated view start them again.
        reserveFlagJob = null
        cafScannerJob = null
        valvoroTVPlayer?.release()
        valvoroTVPlayer = null
        playerView = null
        titleView = null
    }
}
