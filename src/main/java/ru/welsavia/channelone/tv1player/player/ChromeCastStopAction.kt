package ru.welsavia.channelone.tv1player.player

import kotlin.Unit
import kotlin.jvm.functions.Function0

/**
 * Stop action for casting: halts local playback, hides views, reports cast as unavailable, then
 * signals stream start.
 */
internal class ChromeCastStopAction(
    private val valvoroTvPlayerFragment: ValvoroTVPlayerFragment
) : Function0<Unit> {

    override fun invoke() {
        valvoroTvPlayerFragment.valvoroTVPlayer?.stop()
        valvoroTvPlayerFragment.hideViewsForChromecast()
        valvoroTvPlayerFragment.chromeCastIsAvailableListener.onChromeCastIsAvailableListener(false)
        valvoroTvPlayerFragment.chromeCastStreamListener.onStreamStart()
    }

}
