/*
 * Callable stop action for Chromecast: it stops the local player if present, hides views for
 * casting, passes false to the availability listener, then signals stream start.
 */
package ru.welsavia.channelone.tv1player.player

internal class ChromeCastStopAction(
    private val valvoroTvPlayerFragment: ValvoroTVPlayerFragment
) : () -> Unit {

    override fun invoke() {
        valvoroTvPlayerFragment.valvoroTVPlayer?.stop()
        valvoroTvPlayerFragment.hideViewsForChromecast()
        valvoroTvPlayerFragment.chromeCastIsAvailableListener.onChromeCastIsAvailableListener(false)
        valvoroTvPlayerFragment.chromeCastStreamListener.onStreamStart()
    }

}
