/*
 * Lenient String extensions that parse ad data: numbers, flags, durations and ISO 8601 times. The
 * numeric ones map bad input to zero, while the timestamp parser can throw.
 */
package ru.valvoro.tvis.utils

import java.text.SimpleDateFormat

// Парсинг utils
internal object ParseUtils {
    // Время в секундах
    fun String.timeInterval(): Double? {
        if (isBlank()) return null
        val pow = arrayOf(1.0, 60.0, 3600.0)
        // Reversed so index 0 is seconds: "01:30" gives 30·1 + 1·60 = 90.0.
        val arr = split(":").reversed()
        // More than three fields, or any non-numeric field, yields 0.0, unlike blank input, which
        // yields null.
        if (arr.size > 3) return 0.0
        var result = 0.0
        arr.forEachIndexed { index, s ->
            try {
                result += s.toDouble() * pow[index]
            } catch (e: Exception) {
                return 0.0
            }
        }
        return result
    }

    fun String.toIntSafety(): Int = if (isBlank()) 0 else try {
        toInt()
    } catch (e: Exception) {
        0
    }

    fun String.toDoubleSafety(): Double = if (isBlank()) 0.0 else try {
        toDouble()
    } catch (e: Exception) {
        0.0
    }

    /**
     * Case-sensitive exact match, so "TRUE" or " 1" is false.
     */
    fun String.toBool(): Boolean = this == "1" || this == "true" || this == "yes"

    // A trailing "Z" or "+hh:mm" offset becomes "+0000" or "+hhmm", the form that the pattern letter Z reads.
    private fun String.rfc822Zone() = replace(Regex("Z$"), "+0000").replace(Regex("([+-]\\d\\d):(\\d\\d)$"), "$1$2")

    /**
     * Tries the pattern without fractional seconds first and retries with milliseconds; a second
     * failure propagates. Returns epoch milliseconds.
     */
    fun String.toTimeStampISO8601() = try {
        SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ssZ"
        ).parse(rfc822Zone()).time
    } catch (e: Exception) {
        SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
        ).parse(rfc822Zone()).time
    }
}
