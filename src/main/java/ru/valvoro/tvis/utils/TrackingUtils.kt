/*
 * Supplies string values for tracking requests. It gives OS and device facts from Build, current
 * time in seconds, milliseconds and formatted forms, and random identifiers. The persistent user
 * ID comes through TrackerSettings, so it stays the same across calls, while getSId and
 * getCacheBusting change on every call.
 */
package ru.valvoro.tvis.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID
import kotlin.random.Random
import ru.valvoro.tvis.tracking.TrackerSettings

// Трекинг utils
internal object TrackingUtils {

    private const val EVENT_TYPE_LIVE = "1"

    private const val DEVICE_TYPE_MOBILE = "mobile"
    private const val DEVICE_TYPE_TABLET = "tablet"
    private const val DEVICE_TYPE_TV = "stb"

    private const val TNS_DEVICE_TYPE_ANDROID = "3"

    const val OS_NAME = "Android"

    const val NO_DATA = ""

    /**
     * "1" reads back as true through ParseUtils.toBool; "0" reads as false.
     */
    const val TRUE = "1"
    const val FALSE = "0"

    const val UNDEFINED_BRACKET_VALUE = "-1"

    /**
     * Major is the text before the first dot, so "12.1" gives "12".
     */
    fun getOsVersionMajor(): String = Uri.encode(Build.VERSION.RELEASE?.substringBefore(".")).orEmpty()
    /**
     * With no dot the minor is "0.0"; "12.1.3" gives "1.3".
     */
    fun getOsVersionMinor(): String = Uri.encode(Build.VERSION.RELEASE?.substringAfter(".", "0.0")).orEmpty()
    fun getDeviceVendor(): String = Build.MANUFACTURER.orEmpty()
    fun getDeviceModel(): String = Build.MODEL.orEmpty()
    /**
     * rawOffset excludes daylight saving, and the millisecond value becomes seconds: UTC+3 gives
     * "10800".
     */
    fun getTimeZoneOffset(): String = (TimeZone.getDefault().rawOffset / 1000).toString()
    /**
     * Current time in the default zone, with milliseconds and a numeric offset.
     */
    fun getTimestamp(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        .format(Calendar.getInstance().time)
    fun getUserId(context: Context): String = TrackerSettings.getUserId(context).orEmpty()
    fun getSId(): String = UUID.randomUUID().toString()
    fun getCurrentUserTime(): String = (Calendar.getInstance().timeInMillis / 1000).toString()
    fun getCurrentUserTimeMsec(): String = Calendar.getInstance().timeInMillis.toString()
    fun getPlayHead(frameTimestamp: Long): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        .format(frameTimestamp)
    /**
     * Eight signed random ints are joined, so the length varies and minus signs can appear.
     */
    fun getCacheBusting(): String = (0 until 8).map { Random.nextInt() }.joinToString("")
    fun getApplicationID(context: Context): String = try {
        Uri.encode(context.applicationContext?.packageName.orEmpty())
    } catch (e: Exception) {
        ""
    }
    /**
     * Non-negative, from 0 to Int.MAX_VALUE inclusive.
     */
    fun getRandomU32Int(): Int = (0..Int.MAX_VALUE).random()

    fun getIfaType() = "sessionid"
    fun getPageUrl() = "0"
}
