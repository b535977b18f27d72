package ru.welsavia.channelone.tv1player

import android.content.Context

/**
 * Holds the application context; no player fragment is built before init has run.
 */
object ValvoroSDK {
    @JvmStatic
    var appContext: Context? = null
        private set

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext
    }
}
