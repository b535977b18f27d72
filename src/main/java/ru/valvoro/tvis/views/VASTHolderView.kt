/*
 * Turns a VAST response into VPAID views inside a full-size frame and plays them in turn. It
 * follows wrapper ads over the network until it reaches inline ads, builds a VPAID view for each
 * suitable non-linear creative, and answers metadata queries from the same resolved ads. prepare
 * must run first: it sets the document and settings that every lazy property reads, and vast is
 * lateinit. The lazy chain is vastAds, then vastMetas and metaPromise for getMeta, then
 * prepareAdTask for the views that play and release use. Events from each VPaid view are passed on
 * to this holder's own listeners.
 */
package ru.valvoro.tvis.views

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import java.util.UUID
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.valvoro.tvis.adstate.AdMeta
import ru.valvoro.tvis.adstate.NoBannerMeta
import ru.valvoro.tvis.adstate.VastAdMeta
import ru.valvoro.tvis.extensions.DelayedArray
import ru.valvoro.tvis.extensions.MulticastDelegate
import ru.valvoro.tvis.extensions.getDelayed
import ru.valvoro.tvis.extensions.prepareUrl
import ru.valvoro.tvis.interfaces.AdView
import ru.valvoro.tvis.models.Ad
import ru.valvoro.tvis.models.Creative
import ru.valvoro.tvis.models.Extension
import ru.valvoro.tvis.models.FileType
import ru.valvoro.tvis.models.VAST
import ru.valvoro.tvis.models.VPaidModel
import ru.valvoro.tvis.network.NetworkManager
import ru.valvoro.tvis.pipeAsync
import ru.valvoro.tvis.settings.ComplexSettings

class VASTHolderView constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr), AdView, AdViewListener {
    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private lateinit var vast: VAST

    internal var settings: ComplexSettings? = null

    /**
     * One random id per holder, sent with every processing-listener callback so that the events of
     * one holder can be grouped together.
     */
    private val sessionId = UUID.randomUUID().toString()

    override val multicast = MulticastDelegate<AdViewListener>()

    /**
     * Takes the ad of each pod when pods exist, otherwise the plain ad list, and drops nulls. Each
     * remaining ad is then paired with a fetchAdContentAsync call that resolves it to an inline ad
     * or null.
     */
    private val vastAds: DelayedArray<Ad, Deferred<Ad.InLine?>> by lazy {
        (if (vast.pods.isNotEmpty()) {
            vast.pods.map { it.second }
        } else {
            vast.ads.toList()
        })
                .filterNotNull()
                .getDelayed()
                .map { fetchAdContentAsync(it) }
    }

    /**
     * An ad gets a VastAdMeta only if it resolved, its first creative is non-linear, and that
     * creative has a resource whose file type is listed in settings.fileTypes. Every other ad gets
     * NoBannerMeta. For example, an ad whose first creative is linear gets NoBannerMeta even if a
     * later creative is non-linear.
     */
    private val vastMetas: DelayedArray<Deferred<Ad.InLine?>, Deferred<AdMeta>> by lazy {
        vastAds.map {
            GlobalScope.async {
                val vastAd = it.await() ?: return@async NoBannerMeta
                val vastCreative = vastAd.creatives?.firstOrNull() ?: return@async NoBannerMeta
                if (vastCreative !is Creative.NonLinear) {
                    return@async NoBannerMeta
                }

                // While settings is null, no resource matches, so every ad gets NoBannerMeta.
                vastCreative.resources.firstOrNull { resource ->
                    resource.fileType != FileType.NOT_SUPPORTED && settings?.fileTypes?.contains(resource.fileType) == true
                }
                        ?: return@async NoBannerMeta

                val exclusive = vastAd
                        .extensions
                        .filterIsInstance<Extension.Exclusive>()
                        .firstOrNull()

                // Uses the value of the first Exclusive extension, or false when the ad has none.
                VastAdMeta(exclusive?.value ?: false)
            }
        }
    }

    private val metaPromise: Deferred<AdMeta> by lazy {
        GlobalScope.async {
            (vastMetas pipeAsync { it is NoBannerMeta }).await() ?: NoBannerMeta
        }
    }

    init {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Kept as a Lazy object, not just a delegate, so release can check isInitialized without
     * starting the work.
     */
    private val prepareAdTask: Lazy<Deferred<HashMap<VPaidView, Ad.InLine>>> = lazy {
        @Suppress("RedundantAsync")
        GlobalScope.async {
            // The map keeps insertion order, which is the order of vastAds, and play relies on
            // that order. An ad with two VPAID creatives adds two entries.
            LinkedHashMap<VPaidView, Ad.InLine>().apply {
                vastAds.forEach {
                    // Skips ads that failed to resolve.
                    val ad = it.await() ?: return@forEach

                    ad.creatives.forEach {
                        if (it !is Creative.NonLinear) {
                            return@forEach
                        }

                        if (it.hasVpaid()) {
                            val vpaidModel = it.makeVpaidModel(ad)
                            val vpaidView = prepareVPaidView(vpaidModel)
                            put(vpaidView, ad)
                        } else {
                            // Fires once for each non-linear creative without VPAID, so listeners
                            // may get several errors for one ad. Linear creatives are skipped
                            // without any event.
                            multicast { it.onAdError(this@VASTHolderView) }
                        }
                    }
                }
            }
        }
    }

    private val prepareAd by prepareAdTask

    private fun Creative.NonLinear.makeVpaidModel(ad: Ad.InLine) : VPaidModel =
            VPaidModel(
            this.width,
            this.height,
            this.scalable,
            this.adParameters,
            this.resources.map { VPaidModel.Params(it.url, it.fileType) },
            ad.extensions,
            this.videoClicks.toList(),
            this.videoClicksTracking.toList(),
            ad.impression,
            this.trackingEvents,
            this.minSuggestedDuration,
            -1,
            VPaidModel.ViewMode.NORMAL
    )

    /**
     * These overrides receive events from the child views and pass them on to this holder's
     * listeners.
     */
    override fun onAdStart(view: AdView) {
        multicast { it.onAdStart(view) }
    }

    override fun onAdFirstQuartile(view: AdView) {
        multicast { it.onAdFirstQuartile(view) }
    }

    override fun onAdMidpoint(view: AdView) {
        multicast { it.onAdMidpoint(view) }
    }

    override fun onAdThirdQuartile(view: AdView) {
        multicast { it.onAdThirdQuartile(view) }
    }

    override fun onAdFinished(view: AdView) {
        multicast { it.onAdFinished(view) }
    }

    override fun release() {
        // Runs on the main thread, where the views are also created and played.
        GlobalScope.launch(Dispatchers.Main) {
            // Release never starts the lazy preparation and its network work. Once preparation has
            // started, it waits for it, so every view it makes is released.
            if (!prepareAdTask.isInitialized()) {
                return@launch
            }

            prepareAd.await().forEach {
                it.key.release()
            }
        }
    }

    override suspend fun getMeta(): AdMeta = metaPromise.await()

    /**
     * The cast throws if data is not a VAST. Call this before getMeta or play, because the lazies
     * read vast and settings.
     */
    override fun prepare(data: Any?, adSettings: ComplexSettings) {
        this.vast = data as VAST
        this.settings = adSettings
    }

    /**
     * Being lazy, repeated play calls share one run. Ads play one after another in the map's
     * insertion order, which is the ads' order.
     */
    private val playPromise: Deferred<Unit> by lazy {
        GlobalScope.async {
            val prepared = prepareAd.await()

            prepared.forEach {
                launchVideo(it.value, it.key)
            }
        }
    }

    override suspend fun play() {
        playPromise.await()
    }

    private fun fetchAdContentAsync(ad: Ad) = GlobalScope.async {
        unwrap(ad, 0)
    }

    // Follows wrapper references until an inline ad is reached, at most five levels deep.
    private suspend fun unwrap(ad: Ad?, nestingCount: Int): Ad.InLine? {
        // The limit is hit only through a nested call, so the caller's catch handles it. For
        // example, a wrapper at depth 4 fetches another wrapper, and the call at depth 5 throws.
        // Depth 4 then reports the error, pings its error URLs and returns null, and the shallower
        // levels return that null.
        if (nestingCount >= 5)
            throw Exception("Vast loading recursion")

        if (ad is Ad.InLine) {
            settings?.vastProcessingListener?.endProcessingAd(ad, sessionId)
            return ad
        }

        // Anything else, including a null from an empty fetched document, ends the chain with
        // null.
        if (ad !is Ad.Wrapper) {
            return null
        }

        settings?.vastProcessingListener?.gotWrapperAd(ad, sessionId)

        try {
            val url = ad.referenceUri.prepareUrl(settings?.valuesForMustaches)

            val secureNetworking = settings?.forceHttps ?: false
            val userAgent = settings?.userAgent ?: ""
            val vastContent = NetworkManager
                    .getData(url, secureNetworking, userAgent)
                    .await()

            val nextVast = VAST
                    .createFromXml(vastContent)

            // Follows only the first ad of the fetched document, after merging the current wrapper
            // into it with +=.
            val nextAd = nextVast.ads
                    .firstOrNull()?.also {
                        it += ad
                    } ?: run {
                        settings?.vastProcessingListener?.gotNoBannerWhileUnwrap(ad, sessionId)
                        null
                    }

            return unwrap(nextAd, nestingCount + 1)
        } catch (exc: Exception) {
            settings?.vastProcessingListener?.gotErrorWhileUnwrap(ad, exc, sessionId)
            // Each error URL is pinged in its own IO coroutine that is not awaited, so unwrap
            // returns null right away.
            ad.errors
                    .map { url -> Uri.parse(url.prepareUrl(settings?.valuesForMustaches)) }
                    .forEach {
                        GlobalScope.launch(Dispatchers.IO) {
                            val secureNetworking = settings?.forceHttps ?: false
                            val userAgent = settings?.userAgent ?: ""
                            NetworkManager.touch(it, secureNetworking, userAgent)
                        }
                    }
        }

        return null
    }

    private suspend fun prepareVPaidView(vpaidModel: VPaidModel) =
            withContext(Dispatchers.Main) {
                // The view is created on the main thread because Android views must be touched
                // there. If settings is null, the view is left unprepared.
                VPaidView(context).apply {
                    multicast.addDelegate(this@VASTHolderView)
                    settings?.let { prepare(vpaidModel, it) }
                }
            }

    private suspend fun launchVideo(ad: Ad.InLine, adView: VPaidView) =
            withContext(Dispatchers.Main) {
                // Clears any earlier child so that only one ad is shown at a time.
                removeAllViews()
                addView(adView)
                settings?.vastProcessingListener?.startPlayingAd(ad, sessionId)
                adView.play()
                // endPlayingAd is reported once play returns, and then the view is released.
                settings?.vastProcessingListener?.endPlayingAd(ad, sessionId)
                adView.release()
            }
}
