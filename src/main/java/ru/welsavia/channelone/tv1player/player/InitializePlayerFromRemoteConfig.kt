/*
 * Sets up a player fragment from a loaded remote config in a fixed order. The configuration is
 * filled and marked complete before the tracker is built from its tracking settings. A CAF scanner
 * job is then started on the main thread, and IO work runs and is awaited. Only after that is the
 * optional buffering timeout armed and the player initialized.
 */
package ru.welsavia.channelone.tv1player.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.welsavia.channelone.tv1player.api.entries.RemoteConfig
import ru.welsavia.channelone.tv1player.util.Loggi

internal suspend fun CoroutineScope.initializePlayerFromRemoteConfig(
    fragment: ValvoroTVPlayerFragment,
    remoteConfig: RemoteConfig,
    rawRemoteConfigUrl: String
) {
    fragment.playerConfiguration.populateWithRemoteConfig(remoteConfig)
    Loggi.d(remoteConfig.toString())
    fragment.playerConfiguration.setConfigurationComplete()
    fragment.initValvoroTracker(fragment.playerConfiguration.tracking)
    fragment.valvoroStatisticTracker?.setSdkConfigUrl(rawRemoteConfigUrl)
    fragment.valvoroStatisticTracker?.setEpgId(fragment.playerConfiguration.epgId)
    fragment.cafSender = remoteConfig.cafSender
    // Cancels any earlier scanner, so repeated calls keep a single job in this field.
    fragment.cafScannerJob?.cancel()
    fragment.cafScannerJob = launch(Dispatchers.Main, block = cafScannerJob(fragment))
    // Suspends until the IO work finishes, so initializePlayer below never runs before it.
    withContext(Dispatchers.IO, ioWork(fragment))

    // Skipped when the config sets no timeout.
    fragment.playerConfiguration.errorIfNoFirstPlayOrAdAfterMsec?.let {
        fragment.setupBufferingTimeoutChecker(it)
    }
    fragment.initializePlayer()
}
