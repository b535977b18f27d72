/*
 * Settings the player reads: the host view, a URL opener, accepted file types, and optional
 * overlay producers and listeners.
 */
package ru.valvoro.tvis.settings

import android.view.ViewGroup
import ru.valvoro.tvis.interfaces.VastProcessingListener
import ru.valvoro.tvis.models.FileType

interface VastSettings {
    /**
     * May return null; ComplexSettings narrows this to TvisContainerView.
     */
    val inlineView: () -> ViewGroup?
    val showUrlHandler: (String) -> Unit
    val fileTypes: Array<FileType>
    val vastViewOverlayProducer: (() -> VastViewOverlay)?
    val vastProcessingListener: VastProcessingListener?
    val vastTrackingListener: VastViewOverlayTrackingListener?
    val adLoadingOverlayProducer: (() -> AdLoadingOverlay)?
}
