package ru.valvoro.tvis.extensions

/**
 * A list whose elements are mapped from the source on first access and kept, so a mapping runs
 * at most once per element and only for elements someone reads.
 */
class DelayedArray<S, T>(
        private val source: List<S>,
        private val transform: (S) -> T
) : AbstractList<T>() {
    private val values = arrayOfNulls<Any?>(source.size)
    private val mapped = BooleanArray(source.size)

    override val size: Int
        get() = source.size

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    override fun get(index: Int): T {
        if (!mapped[index]) {
            values[index] = transform(source[index])
            mapped[index] = true
        }
        return values[index] as T
    }

    fun <R> map(transform: (T) -> R): DelayedArray<T, R> = DelayedArray(this, transform)

    // Inline, so callers can suspend inside the action.
    inline fun forEach(action: (T) -> Unit) {
        for (index in 0 until size) {
            action(get(index))
        }
    }
}

fun <T> List<T>.getDelayed(): DelayedArray<T, T> = DelayedArray(this) { it }
