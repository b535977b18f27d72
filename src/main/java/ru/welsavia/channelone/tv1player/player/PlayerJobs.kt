package ru.welsavia.channelone.tv1player.player

import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Work done before the player starts: the tracker's init event.
 */
fun ioWork(fragment: ValvoroTVPlayerFragment): suspend CoroutineScope.() -> Unit = {
    fragment.valvoroStatisticTracker?.track("init")
}

/**
 * With a cast sender configured, reports every second whether a cast device is there, and stops
 * local playback once when a cast session connects.
 */
fun cafScannerJob(fragment: ValvoroTVPlayerFragment): suspend CoroutineScope.() -> Unit = scan@{
    if (fragment.cafSender == null) return@scan
    val castContext = CastContext.getSharedInstance(fragment.requireContext())
    var stopped = false
    while (isActive) {
        val castState = castContext.castState
        fragment.chromeCastIsAvailableListener.onChromeCastIsAvailableListener(castState != CastState.NO_DEVICES_AVAILABLE)
        if (castState == CastState.CONNECTED && !stopped) {
            stopped = true
            ChromeCastStopAction(fragment).invoke()
        }
        delay(1000L)
    }
}
