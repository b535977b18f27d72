/*
 * Parses a whole XML string into a tree of elements with their attributes and text. VAST models
 * query the tree through all and first, which follow a path of child names one level at a time.
 */
package ru.valvoro.tvis.models

import android.util.Xml
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser

// A small element tree read with XmlPullParser; VAST documents are small enough to hold whole.
internal class XmlNode(val name: String, val attributes: Map<String, String>) {
    val children = mutableListOf<XmlNode>()
    var text = ""
        private set

    val value: String
        get() = text.trim()

    /**
     * Each name steps one level down from every current node. So all("Creatives", "Creative",
     * "NonLinearAds") returns every NonLinearAds under every Creative, and an empty path returns
     * this node alone.
     */
    fun all(vararg path: String): List<XmlNode> =
            path.fold(listOf(this)) { nodes, name -> nodes.flatMap { node -> node.children.filter { it.name == name } } }

    fun first(vararg path: String): XmlNode? = all(*path).firstOrNull()

    companion object {
        fun parse(xml: String): XmlNode {
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(xml))
            val stack = ArrayDeque<XmlNode>()
            var root: XmlNode? = null
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> {
                        val node = XmlNode(parser.name, (0 until parser.attributeCount)
                                .associate { parser.getAttributeName(it) to parser.getAttributeValue(it) })
                        // The first start tag, met with an empty stack, becomes the root; each
                        // later tag is added to the element that is currently open.
                        stack.lastOrNull()?.children?.add(node) ?: run { root = node }
                        stack.addLast(node)
                    }
                    // Text is appended, so text split across several events or around child
                    // elements ends up in one string.
                    XmlPullParser.TEXT -> stack.lastOrNull()?.let { it.text += parser.text }
                    XmlPullParser.END_TAG -> stack.removeLast()
                }
            }
            // A document with no element at all has no root.
            return root ?: throw IllegalArgumentException("Empty VAST document")
        }
    }
}
