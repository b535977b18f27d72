package ru.valvoro.tvis.adstate

/**
 * What an ad offers before it plays: no banner at all, or a VAST banner that may be exclusive.
 */
sealed class AdMeta

object NoBannerMeta : AdMeta()

data class VastAdMeta(val isExclusive: Boolean) : AdMeta()
