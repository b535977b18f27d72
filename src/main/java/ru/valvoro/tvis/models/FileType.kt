/*
 * Classifies a resource MIME type, ignoring case and surrounding spaces. For example,
 * "application/javascript" gives JS and "video/mp4" gives VIDEO; a null or unknown type gives
 * NOT_SUPPORTED.
 */
package ru.valvoro.tvis.models

enum class FileType {
    JS,
    VIDEO,
    HTML,
    NOT_SUPPORTED;

    companion object {
        fun fromMimeType(mimeType: String?): FileType {
            val type = mimeType.orEmpty().trim().lowercase()
            return when {
                type.endsWith("javascript") -> JS
                type.startsWith("video/") -> VIDEO
                type == "text/html" -> HTML
                else -> NOT_SUPPORTED
            }
        }
    }
}
