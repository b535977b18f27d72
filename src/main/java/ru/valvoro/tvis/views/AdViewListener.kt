/*
 * Receives playback progress from an ad view; onAdError has an empty default, so implementers may
 * leave it out.
 */
package ru.valvoro.tvis.views

import ru.valvoro.tvis.interfaces.AdView

interface AdViewListener {
    fun onAdStart(view: AdView)
    fun onAdFirstQuartile(view: AdView)
    fun onAdMidpoint(view: AdView)
    fun onAdThirdQuartile(view: AdView)
    fun onAdFinished(view: AdView)
    fun onAdError(view: AdView) {
    }
}
