/*
 * Contract for trying to show mid-roll, pause-roll and pre-roll ad slots.
 */
package ru.welsavia.channelone.tv1player.player

interface AdPlayer {
    fun tryShowMidRollSlot(freeTimeForAdSec: Long)

    fun tryShowPauseRollSlot()

    fun tryShowPreRollSlot()
}
