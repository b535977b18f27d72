/*
 * Callbacks as VAST ads are processed: wrapper ads are unwrapped and inline ads are played, with
 * most events carrying the VAST session id.
 */
package ru.valvoro.tvis.interfaces

import ru.valvoro.tvis.models.Ad

interface VastProcessingListener {
    fun startPlayingAd(ad: Ad.InLine, vastSessionId: String)
    fun endPlayingAd(ad: Ad.InLine, vastSessionId: String)
    /**
     * Unlike the other callbacks, this one carries no ad and no session id.
     */
    fun gotErrorWhilePlay(error: Throwable)
    fun gotErrorWhileUnwrap(ad: Ad.Wrapper, error: Throwable, vastSessionId: String)
    fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper, vastSessionId: String)
    fun gotWrapperAd(ad: Ad.Wrapper, vastSessionId: String)
    fun endProcessingAd(ad: Ad.InLine, vastSessionId: String)
}
