/*
 * Holds what VPaidView needs to run one VPAID creative: slot size, AdParameters, script resources,
 * extensions, click and tracking URLs, the desired bitrate, and the view mode whose value string
 * is passed to initAd.
 */
package ru.valvoro.tvis.models

data class VPaidModel(
        val width: Int,
        val height: Int,
        val scalable: Boolean,
        val adParameters: String?,
        val params: List<Params>,
        val extensions: List<Extension>,
        val clickThrough: List<String>,
        val clickTracking: List<String>,
        val impressions: List<String>,
        val trackingEvents: Map<String, List<String>>,
        val minSuggestedDuration: Double?,
        val desiredBitrate: Int,
        val viewMode: ViewMode
) {
    data class Params(val url: String, val fileType: FileType)

    enum class ViewMode(val value: String) {
        NORMAL("normal"),
        THUMBNAIL("thumbnail"),
        FULLSCREEN("fullscreen")
    }
}
