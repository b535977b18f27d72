/*
 * Turns a URL into a content provider whose view type is left open, in a suspending call.
 */
package ru.valvoro.tvis.interfaces

interface AdViewerPreProcessor {
    suspend fun preprocess(fromUrl: String) : AdContentProvider<*>
}
