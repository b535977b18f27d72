/*
 * Callbacks for an interactive ad's request, start, error, expansion and end.
 */
package ru.valvoro.tvis.interfaces

interface TvisEventsListener {
    fun interactiveRequest()
    fun interactiveStart()
    fun interactiveError(error: Throwable)
    fun interactiveExpanded()
    fun interactiveEnd()
}
