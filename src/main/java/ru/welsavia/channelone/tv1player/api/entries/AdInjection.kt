/*
 * Holds one ad slot read by Gson whose begin, end and duration values are exposed scaled by 1000
 * to whole milliseconds. hasTime checks a millisecond timestamp against that window.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

data class AdInjection(
    @SerializedName("begin") private val _startTimestamp: Double?,
    @SerializedName("end") private val _endTimestamp: Double?,
    @SerializedName("duration") private var _duration: Double?
) {

    /**
     * A missing value gives 0, and fractions are cut off, so 1.5009 becomes 1500.
     */
    val startTimestampMs: Long
        get() = _startTimestamp?.let { (it * BASIC_MULTIPLIER).toLong() } ?: 0
    val endTimestampMs: Long
        get() = _endTimestamp?.let { (it * BASIC_MULTIPLIER).toLong() } ?: 0
    val durationMs: Long
        get() = _duration?.let { (it * BASIC_MULTIPLIER).toLong() } ?: 0

    /**
     * The window is half-open: with begin 10 and end 20, 10000 is inside and 20000 is not.
     */
    fun hasTime(currentTimestamp: Long): Boolean {
        return currentTimestamp < endTimestampMs && (startTimestampMs <= currentTimestamp)
    }

    companion object {
        private const val BASIC_MULTIPLIER = 1000
    }

}
