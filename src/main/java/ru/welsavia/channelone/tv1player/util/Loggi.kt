/*
 * Forwards debug and warning messages to Android's Log, under the tag "ValvoroSDK" unless a tag is
 * given.
 */
package ru.welsavia.channelone.tv1player.util

import android.util.Log

object Loggi {
    private const val TAG = "ValvoroSDK"

    fun d(msg: String) = d(TAG, msg)

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun w(msg: String) = w(TAG, msg)

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }
}
