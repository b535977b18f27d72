/*
 * Plays one media URI with ExoPlayer in a StyledPlayerView and reports playback state back to the
 * web page through MainActivity.evalJS. The player is built and started once the view exists.
 * After that, MainActivity controls it through onPausePlayer, onResumePlayer and onStopPlayer.
 * Each of these posts its work to the UI thread, because the calls come from the page's JavaScript
 * bridge. onAttach casts its context, so attaching the fragment to any activity other than
 * MainActivity throws.
 */
package io.dradanor.football

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView

import io.dradanor.football.databinding.FragmentPlayerBinding

class PlayerFragment(private val url: Uri): Fragment(), Player.Listener {

    private var _binding: FragmentPlayerBinding? = null
    private val binding get() = _binding!!

    private lateinit var playerView: StyledPlayerView
    private lateinit var player: ExoPlayer

    private lateinit var contextActivity: Context

    /**
     * True from initPlayer until onStopPlayer; onInitialPlay checks it for a player left from an
     * earlier run.
     */
    private var initialized: Boolean = false

    /**
     * Same object as contextActivity, cast so that the listener and the control methods can call
     * evalJS and runOnUiThread.
     */
    private lateinit var activity: MainActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        contextActivity = context
        activity = context as MainActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentPlayerBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        playerView = binding.playerView

        onInitialPlay()
    }

    private fun initPlayer() {
        player = ExoPlayer.Builder(contextActivity).build()

        playerView.player = player

        // STATE_BUFFERING, STATE_READY and STATE_ENDED become fireBufferingStart,
        // fireBufferingComplete and firePlayingComplete on the page; STATE_IDLE sends nothing.
        player.addListener(object: Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_IDLE -> {}
                    Player.STATE_BUFFERING -> {
                        activity.evalJS("platform.player.fireBufferingStart();")
                    }
                    Player.STATE_READY -> {
                        activity.evalJS("platform.player.fireBufferingComplete();")
                    }
                    Player.STATE_ENDED -> {
                        activity.evalJS("platform.player.firePlayingComplete();")
                    }
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                super.onPlayerError(error)

                // On error the page gets the same fireBufferingComplete call as when playback
                // becomes ready, and no separate error call is made.
                activity.evalJS("platform.player.fireBufferingComplete();")
            }
        })

        initialized = true
    }

    /**
     * Builds a new player, queues the fragment's URI as its only item and starts playback.
     */
    private fun onInitialPlay() {
        if (initialized) {
            onStop()
        }

        initPlayer()

        val mediaItem = MediaItem.fromUri(url)

        // prepare must follow addMediaItem so that the item is loaded; play makes playback begin
        // once the player reaches STATE_READY.
        player.addMediaItem(mediaItem)
        player.prepare()
        player.play()
    }

    fun onPausePlayer(){
        activity.runOnUiThread {
            player.pause()
        }
    }

    fun onResumePlayer(){
        activity.runOnUiThread {
            player.play()
        }
    }

    /**
     * A released player is not reused; onInitialPlay builds a new one only when a fresh view is
     * created.
     */
    fun onStopPlayer() {
        activity.runOnUiThread {
            player.release()
            initialized = false
        }
    }

    /**
     * Clears the binding when the view is destroyed; binding must not be read after this point.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
