/*
 * Playback callbacks; playerPlayed reports the time since start as a Double.
 */
package ru.valvoro.tvis.interfaces

interface PlayerListener {
    fun playerWillStartPlaying()
    fun playerPlayed(timeFromStart: Double)
    fun playerDidEndPlaying()
    fun playerWillContinue()
    fun playerWillPause()
}
