/*
 * Application entry that initializes ValvoroSDK with the application context as soon as the
 * process starts.
 */
package io.dradanor.football

import androidx.multidex.MultiDexApplication

import ru.welsavia.channelone.tv1player.ValvoroSDK

class ApplicationBase: MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()


        ValvoroSDK.init(this)
    }

}
