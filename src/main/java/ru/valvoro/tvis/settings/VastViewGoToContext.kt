package ru.valvoro.tvis.settings

/**
 * The two contexts, Label and Fullscreen, passed with onGoto.
 */
enum class VastViewGoToContext {
    Label,
    Fullscreen
}
