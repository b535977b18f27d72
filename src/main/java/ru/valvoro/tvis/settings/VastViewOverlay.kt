package ru.valvoro.tvis.settings

import android.view.View

/**
 * Overlay drawn over an ad. The player pushes state through the setters and updateCounter, and
 * user actions come back through the listener given to setActionListener.
 */
interface VastViewOverlay {
    val view: View
    fun isLoading(isLoading: Boolean)
    fun adTitleText(titleText: String?)
    fun adLinkText(linkText: String?)
    fun canSkip(canSkip: Boolean)
    fun canClose(canClose: Boolean)
    fun canGoto(canGoto: Boolean)
    fun isPlaying(isPlaying: Boolean)
    fun isInteractive(isInteractive: Boolean)
    fun updateCounter(current: Double, total: Double)
    fun setActionListener(listener: VastViewOverlayListener)
}
