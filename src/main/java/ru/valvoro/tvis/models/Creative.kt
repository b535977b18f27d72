/*
 * Turns a VAST NonLinearAds block into NonLinear creatives, each with its size, resources, click
 * URLs and the block's tracking events. Resources come from StaticResource elements, typed by
 * their creativeType, and from HTMLResource and IFrameResource elements, both typed HTML. hasVpaid
 * then picks out a VPAID JavaScript creative.
 */
package ru.valvoro.tvis.models

import ru.valvoro.tvis.utils.ParseUtils.timeInterval
import ru.valvoro.tvis.utils.ParseUtils.toBool
import ru.valvoro.tvis.utils.ParseUtils.toIntSafety

sealed class Creative {
    data class Resource(val url: String, val fileType: FileType)

    class NonLinear(
            val width: Int,
            val height: Int,
            val scalable: Boolean,
            val minSuggestedDuration: Double?,
            val apiFramework: String?,
            val adParameters: String?,
            val resources: List<Resource>,
            val videoClicks: List<String>,
            val videoClicksTracking: List<String>,
            val trackingEvents: Map<String, List<String>>
    ) : Creative() {
        /**
         * Needs both conditions: apiFramework is VPAID in any letter case, and at least one
         * resource is typed JS. A null apiFramework gives false.
         */
        fun hasVpaid(): Boolean =
                apiFramework.equals("VPAID", true) && resources.any { it.fileType == FileType.JS }

        companion object {
            // Every NonLinear of a NonLinearAds shares the block's tracking events.
            internal fun fromXml(ads: XmlNode): List<NonLinear> {
                // Groups Tracking URLs by event name. For example, two event="start" entries give
                // start → [url1, url2]. A Tracking element without an event attribute lands under
                // the empty key.
                val tracking = ads.all("TrackingEvents", "Tracking")
                        .groupBy({ it.attributes["event"].orEmpty() }, { it.value })
                return ads.all("NonLinear").map { node ->
                    val resources = node.all("StaticResource").map {
                        Resource(it.value, FileType.fromMimeType(it.attributes["creativeType"]))
                    } + (node.all("HTMLResource") + node.all("IFrameResource")).map { Resource(it.value, FileType.HTML) }
                    NonLinear(
                            node.attributes["width"].orEmpty().toIntSafety(),
                            node.attributes["height"].orEmpty().toIntSafety(),
                            node.attributes["scalable"].orEmpty().toBool(),
                            node.attributes["minSuggestedDuration"].orEmpty().timeInterval(),
                            node.attributes["apiFramework"],
                            node.first("AdParameters")?.value,
                            resources.filter { it.url.isNotEmpty() },
                            node.all("NonLinearClickThrough").map { it.value },
                            node.all("NonLinearClickTracking").map { it.value },
                            tracking
                    )
                }
            }
        }
    }
}
