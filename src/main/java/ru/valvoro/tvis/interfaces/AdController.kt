/*
 * Controls an ad and also receives player events; initialize may throw.
 */
package ru.valvoro.tvis.interfaces

interface AdController : PlayerListener {
    @Throws(Exception::class)
    fun initialize(initData: Any)
    fun cancel()
    fun refresh()
}
