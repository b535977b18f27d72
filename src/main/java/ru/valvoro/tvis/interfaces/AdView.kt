/*
 * Contract for a view that plays an ad: metadata, preparation with data and settings, suspending
 * playback, and release.
 */
package ru.valvoro.tvis.interfaces

import ru.valvoro.tvis.adstate.AdMeta
import ru.valvoro.tvis.extensions.MulticastDelegate
import ru.valvoro.tvis.settings.ComplexSettings
import ru.valvoro.tvis.views.AdViewListener

interface AdView {
    suspend fun getMeta(): AdMeta
    fun prepare(data: Any?, adSettings: ComplexSettings)
    suspend fun play()
    fun release()
    /**
     * Fans out AdViewListener callbacks to many listeners.
     */
    val multicast: MulticastDelegate<AdViewListener>
}
