/*
 * Fans one call out to every registered listener; adding the same listener twice keeps it once.
 */
package ru.valvoro.tvis.extensions

import java.util.concurrent.CopyOnWriteArrayList

class MulticastDelegate<T> {
    private val delegates = CopyOnWriteArrayList<T>()

    fun addDelegate(delegate: T) {
        delegates.addIfAbsent(delegate)
    }

    operator fun invoke(block: (T) -> Unit) {
        delegates.forEach(block)
    }
}
