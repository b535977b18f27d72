/*
 * Ad controller callbacks; by default ads may start and adFinished does nothing.
 */
package ru.valvoro.tvis.interfaces

interface AdControllerDelegate {
    fun shouldStartAd(): Boolean = true
    fun onAdControllerReady(controller: AdController, rolls: List<Double>)
    fun adFinished(adWasShown: Boolean) {
    }
}
