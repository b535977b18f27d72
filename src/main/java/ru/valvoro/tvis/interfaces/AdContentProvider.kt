/*
 * Supplies an ad's metadata and data as deferred async results, plus the view that shows it, which
 * must be both an Android View and an AdView.
 */
package ru.valvoro.tvis.interfaces

import android.view.View
import kotlinx.coroutines.Deferred
import ru.valvoro.tvis.adstate.AdMeta

interface AdContentProvider<out T> where T: View, T: AdView {
    suspend fun getMeta(): Deferred<AdMeta?>
    suspend fun getData(): Deferred<Any?>
    fun adView(): T
}
