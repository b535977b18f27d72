/*
 * Mutable holder that the fragment fills from a RemoteConfig. populateWithRemoteConfig overwrites
 * every field, so absent remote values become null. Repopulating never resets isComplete, which
 * only setConfigurationComplete can set.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.api.entries.RemoteConfig

/**
 * The values the player is built from; a player is built only once the configuration is complete.
 */
class PlayerConfiguration {
    var streamUrl: String? = null
    var title: String? = null
    var tracking: String? = null
    var epgId: String? = null
    var errorIfNoFirstPlayOrAdAfterMsec: Long? = null
    var reserveFlagUrl: String? = null
    /**
     * initializePlayer refuses to build a player until this is true.
     */
    var isComplete = false
        private set

    fun populateWithRemoteConfig(remoteConfig: RemoteConfig) {
        streamUrl = remoteConfig.streamUrl
        title = remoteConfig.title
        tracking = remoteConfig.tracking
        epgId = remoteConfig.epgId
        errorIfNoFirstPlayOrAdAfterMsec = remoteConfig.errorIfNoFirstPlayOrAdAfterMsec
        reserveFlagUrl = remoteConfig.reserveFlagUrl
    }

    fun setConfigurationComplete() {
        isComplete = true
    }
}
