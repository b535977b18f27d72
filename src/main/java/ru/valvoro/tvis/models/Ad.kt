/*
 * Models one VAST Ad element as either an inline ad with its NonLinear creatives or a wrapper that
 * points to another VAST document. fromXml builds both from an XmlNode tree. The shared lists are
 * mutable so that plusAssign can merge a wrapper's impressions, errors and extensions into the ad
 * reached through it.
 */
package ru.valvoro.tvis.models

sealed class Ad(
        val id: String?,
        val impression: MutableList<String>,
        val errors: MutableList<String>,
        val extensions: MutableList<Extension>
) {
    class InLine(
            id: String?,
            impression: MutableList<String>,
            errors: MutableList<String>,
            extensions: MutableList<Extension>,
            val creatives: List<Creative>
    ) : Ad(id, impression, errors, extensions)

    class Wrapper(
            id: String?,
            impression: MutableList<String>,
            errors: MutableList<String>,
            extensions: MutableList<Extension>,
            val referenceUri: String
    ) : Ad(id, impression, errors, extensions)

    /**
     * Carries the wrapper's impressions, errors and extensions into the ad it led to.
     */
    operator fun plusAssign(wrapper: Wrapper) {
        impression += wrapper.impression
        errors += wrapper.errors
        extensions += wrapper.extensions
    }

    companion object {
        /**
         * InLine is checked first, so an Ad holding both children yields an InLine. An Ad with
         * neither yields null and is left out of VAST's ads list.
         */
        internal fun fromXml(node: XmlNode): Ad? {
            val id = node.attributes["id"]
            node.first("InLine")?.let {
                return InLine(id, it.urls("Impression"), it.urls("Error"), it.extensions(),
                        it.all("Creatives", "Creative", "NonLinearAds").flatMap { Creative.NonLinear.fromXml(it) })
            }
            node.first("Wrapper")?.let {
                return Wrapper(id, it.urls("Impression"), it.urls("Error"), it.extensions(),
                        it.first("VASTAdTagURI")?.value.orEmpty())
            }
            return null
        }

        /**
         * Values are trimmed, and blank entries are dropped.
         */
        private fun XmlNode.urls(name: String) = all(name).map { it.value }.filter { it.isNotEmpty() }.toMutableList()

        private fun XmlNode.extensions() = all("Extensions", "Extension").mapNotNull { Extension.fromXml(it) }.toMutableList()
    }
}
