/*
 * Keeps one random UUID per install in private SharedPreferences and returns it as the user ID.
 */
package ru.valvoro.tvis.tracking

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

object TrackerSettings {
    private const val SHARED_PREFERENCES_NAME = "tracker_sp_name"
    private const val KEY_USER_ID = "ts_key_user_id"

    fun getUserId(context: Context) = getSharedPreferences(context).run {
        if (!contains(KEY_USER_ID)) {
            // apply updates memory at once, so the getString below already sees the new ID.
            edit().putString(KEY_USER_ID, UUID.randomUUID().toString()).apply()
        }
        // Nullable by getString's signature, and TrackingUtils.getUserId turns null into empty.
        getString(KEY_USER_ID, "")
    }

    private fun getSharedPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
}
