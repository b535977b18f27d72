/*
 * A player that is also an AdControllerDelegate, with multicast listeners and a switch for whether
 * it can play.
 */
package ru.valvoro.tvis.interfaces

import ru.valvoro.tvis.extensions.MulticastDelegate

interface Player : AdControllerDelegate {
    var listeners: MulticastDelegate<PlayerListener>
    fun setCanPlay(canPlay: Boolean)

    /**
     * An empty companion lets extension functions be declared on Player itself.
     */
    companion object
}
