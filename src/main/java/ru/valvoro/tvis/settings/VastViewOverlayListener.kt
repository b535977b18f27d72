package ru.valvoro.tvis.settings

/**
 * User-action callbacks from an overlay; onGoto carries a VastViewGoToContext.
 */
interface VastViewOverlayListener {
    fun onSkip()
    fun onClose()
    fun onPlay()
    fun onGoto(context: VastViewGoToContext)
}
