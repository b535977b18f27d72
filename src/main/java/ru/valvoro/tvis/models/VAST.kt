package ru.valvoro.tvis.models

/**
 * `ads` holds every ad in document order; `pods` the ads with a sequence number, in sequence order.
 */
class VAST(val ads: List<Ad>, val pods: List<Pair<Int, Ad?>>) {
    companion object {
        fun createFromXml(xml: String): VAST {
            val nodes = XmlNode.parse(xml).all("Ad").map { it to Ad.fromXml(it) }
            return VAST(
                    nodes.mapNotNull { it.second },
                    nodes.mapNotNull { (node, ad) -> node.attributes["sequence"]?.toIntOrNull()?.let { it to ad } }
                            .sortedBy { it.first }
            )
        }
    }
}
