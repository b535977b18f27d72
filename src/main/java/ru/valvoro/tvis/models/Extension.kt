/*
 * Reads the only recognised VAST extension, exclusive, matching its type attribute in any case.
 * Any other type yields null, which Ad's mapNotNull drops.
 */
package ru.valvoro.tvis.models

import ru.valvoro.tvis.utils.ParseUtils.toBool

sealed class Extension {
    /**
     * `<Extension type="exclusive">1</Extension>`: the ad wants the screen to itself.
     */
    data class Exclusive(val value: Boolean) : Extension()

    companion object {
        internal fun fromXml(node: XmlNode): Extension? = when (node.attributes["type"]?.lowercase()) {
            "exclusive" -> Exclusive(node.value.lowercase().toBool())
            else -> null
        }
    }
}
