package ru.valvoro.tvis.settings

/**
 * Tracking callbacks for overlay events, with time in whole seconds and size as doubles.
 */
interface VastViewOverlayTrackingListener {
    fun onSkip()
    fun onClose()
    fun onExpanded()
    fun onPlay()
    fun onTimeUpdate(durationSec: Int)
    fun onSizeChanged(left: Double, top: Double, width: Double, height: Double)
    fun onBuffering(isBuffered: Boolean)
    fun goTo()
}
