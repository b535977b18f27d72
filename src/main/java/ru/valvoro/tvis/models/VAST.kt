package ru.valvoro.tvis.models

/**
 * `ads` holds every ad in document order; `pods` the ads with a sequence number, in sequence order.
 */
class VAST(val ads: List<Ad>, val pods: List<Pair<Int, Ad?>>) {
    companion object {
        fun createFromXml(xml: String): VAST {
            val nodes = XmlNode.parse(xml).all("Ad")
            return VAST(
                    nodes.mapNotNull { Ad.fromXml(it) },
                    nodes.mapNotNull { node -> node.attributes["sequence"]?.toIntOrNull()?.let { it to Ad.fromXml(node) } }
                            .sortedBy { it.first }
            )
        }
    }
}
