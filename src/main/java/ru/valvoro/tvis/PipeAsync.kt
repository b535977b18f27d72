package ru.valvoro.tvis

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * Awaits the elements in order and gives the first one the predicate does not skip, or null. The
 * list is read by index, so no element past the result is computed.
 */
infix fun <T> List<Deferred<T>>.pipeAsync(skip: (T) -> Boolean): Deferred<T?> = GlobalScope.async {
    for (index in indices) {
        val value = this@pipeAsync[index].await()
        if (!skip(value)) {
            return@async value
        }
    }
    null
}
