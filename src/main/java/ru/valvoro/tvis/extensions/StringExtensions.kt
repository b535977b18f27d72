package ru.valvoro.tvis.extensions

/**
 * Fills each `{{key}}` with its value from the map and trims the URL.
 */
fun String.prepareUrl(values: Map<String, String>?): String =
        (values ?: emptyMap()).entries.fold(trim()) { url, (key, value) ->
            url.replace("{{$key}}", value)
        }
