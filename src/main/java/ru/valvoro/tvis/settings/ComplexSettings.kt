/*
 * Concrete VastSettings built from lambdas plus defaults, and it adds fields the interface lacks:
 * forceHttps, a confirmation hook, mustache values and a user agent. inlineView and
 * activityContext are lambdas, so each use reads the current view and context.
 */
package ru.valvoro.tvis.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import ru.valvoro.tvis.interfaces.VastProcessingListener
import ru.valvoro.tvis.models.FileType
import ru.valvoro.tvis.views.TvisContainerView

/**
 * By default only JS, VIDEO and HTML files are accepted. URLs open through an ACTION_VIEW intent
 * with NEW_TASK, and nothing opens while activityContext() returns null. userAgent falls back to
 * empty when the http.agent property is unset.
 */
class ComplexSettings(
    override var inlineView: () -> TvisContainerView,
    var activityContext: () -> Context?,
    override val fileTypes: Array<FileType> = arrayOf(
        FileType.JS,
        FileType.VIDEO,
        FileType.HTML,
    ),
    override val showUrlHandler: (url: String) -> Unit = {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
        browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        activityContext()?.startActivity(browserIntent)
    },
    override val vastProcessingListener: VastProcessingListener? = null,
    override val vastTrackingListener: VastViewOverlayTrackingListener? = null,
    override val adLoadingOverlayProducer: (() -> AdLoadingOverlay)? = null,
    val forceHttps: Boolean = false,
    var adShowConfirmation: (((Boolean) -> Unit) -> Unit)? = null,
    override val vastViewOverlayProducer: (() -> VastViewOverlay)? = null,
    val valuesForMustaches: Map<String, String>? = null,
    val userAgent: String = System.getProperty("http.agent").orEmpty(),
) : VastSettings
