/*
 * prepare stores the model and settings. play then loads a generated HTML page that loads the
 * creative's script, subscribes it to each listed VPAID event through the bridge, and suspends
 * until stopped completes. Events come back through Bridge and are posted to the main thread,
 * where they fire impression and tracking URLs and notify listeners through multicast. stop and
 * release both complete stopped, which ends play. prepare must run before getMeta, play or any
 * event, because model and adSettings are lateinit.
 */
package ru.valvoro.tvis.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import ru.valvoro.tvis.adstate.AdMeta
import ru.valvoro.tvis.adstate.VastAdMeta
import ru.valvoro.tvis.extensions.MulticastDelegate
import ru.valvoro.tvis.extensions.prepareUrl
import ru.valvoro.tvis.interfaces.AdView
import ru.valvoro.tvis.models.Extension
import ru.valvoro.tvis.models.FileType
import ru.valvoro.tvis.models.VPaidModel
import ru.valvoro.tvis.network.NetworkManager
import ru.valvoro.tvis.settings.ComplexSettings

/**
 * Plays one VPAID JavaScript creative in a WebView. The page's script drives the VPAID ad and
 * reports its events to the [Bridge] registered as `vpaidBridge`.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class VPaidView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : FrameLayout(context, attrs), AdView {
    override val multicast = MulticastDelegate<AdViewListener>()

    private lateinit var model: VPaidModel
    private lateinit var adSettings: ComplexSettings
    /**
     * Completed by the first AdStopped, AdSkipped or AdError event, or by release. play awaits it,
     * and stop checks it so that listeners hear about the end at most once.
     */
    private val stopped = CompletableDeferred<Unit>()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A creative that reports AdImpression twice still fires the impression URLs only once.
     */
    private var impressionSent = false

    /**
     * The transparent background lets the host show through. Allowing playback without a user
     * gesture lets the creative's video start by itself.
     */
    private val webView = WebView(context).apply {
        settings.javaScriptEnabled = true
        settings.mediaPlaybackRequiresUserGesture = false
        setBackgroundColor(Color.TRANSPARENT)
        addJavascriptInterface(Bridge(), "vpaidBridge")
    }

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun prepare(data: Any?, adSettings: ComplexSettings) {
        // The cast throws ClassCastException when data is not a VPaidModel.
        this.model = data as VPaidModel
        this.adSettings = adSettings
    }

    /**
     * The first Exclusive extension decides; with none, the ad is not exclusive.
     */
    override suspend fun getMeta(): AdMeta =
            VastAdMeta(model.extensions.filterIsInstance<Extension.Exclusive>().firstOrNull()?.value ?: false)

    /**
     * Returns when the ad stops, is skipped or fails, or the view is released.
     */
    override suspend fun play() {
        // Without a JS resource, play returns at once and nothing loads.
        val script = model.params.firstOrNull { it.fileType == FileType.JS } ?: return
        withContext(Dispatchers.Main) {
            // After release the WebView has no parent, so nothing is loaded. The script URL serves
            // as the page's base URL.
            if (webView.parent != null) {
                webView.loadDataWithBaseURL(script.url, page(script.url), "text/html", "utf-8", null)
            }
        }
        stopped.await()
    }

    override fun release() {
        stopped.complete(Unit)
        // A second release returns here, because the first one already removed the WebView.
        if (webView.parent == null) {
            return
        }
        removeView(webView)
        webView.destroy()
    }

    private fun page(scriptUrl: String): String {
        val density = resources.displayMetrics.density
        // Slot size is in dp. A laid-out width of 1080 px at density 2.0 gives 540; before layout,
        // the model's width is used.
        val slotWidth = if (width > 0) (width / density).toInt() else model.width
        val slotHeight = if (height > 0) (height / density).toInt() else model.height
        // Every tracked event plus AdLoaded, AdImpression, AdStopped and AdError is listed in the
        // page as quoted names such as 'AdStarted'.
        val events = (TRACKING_EVENTS.keys + OTHER_EVENTS).joinToString(",") { "'$it'" }
        // JSONObject.quote turns the parameters into a valid JavaScript string literal, including
        // the quotes and escapes.
        val adParameters = JSONObject.quote(model.adParameters.orEmpty())
        // On AdLoaded the page calls startAd. A script load failure, or a throw during setup,
        // reports AdError. initAd receives the slot size, view mode, desired bitrate, AdParameters
        // and the two slot elements.
        return """<html><body style="margin:0"><div id="slot" style="position:absolute;width:100%;height:100%"></div>
<video id="video" style="width:100%;height:100%"></video><script>
var bridge = window.vpaidBridge, script = document.createElement('script');
script.onerror = function() { bridge.onEvent('AdError'); };
script.onload = function() {
  try {
    var ad = getVPAIDAd();
    [$events].forEach(function(name) {
      ad.subscribe(function() { bridge.onEvent(name); if (name == 'AdLoaded') ad.startAd(); }, name);
    });
    ad.subscribe(function(url, id, playerHandles) { bridge.onClickThru(url || '', playerHandles !== false); }, 'AdClickThru');
    ad.handshakeVersion('2.0');
    ad.initAd($slotWidth, $slotHeight, '${model.viewMode.value}', ${model.desiredBitrate}, {AdParameters: $adParameters},
      {slot: document.getElementById('slot'), videoSlot: document.getElementById('video'), videoSlotCanAutoPlay: true});
  } catch (e) { bridge.onEvent('AdError'); }
};
script.src = ${JSONObject.quote(scriptUrl)};
document.body.appendChild(script);
</script></body></html>"""
    }

    private fun onEvent(name: String) {
        if (name == "AdImpression" && !impressionSent) {
            impressionSent = true
            model.impressions.forEach { touch(it) }
        }
        // Maps a VPAID name to its VAST event, for example AdVideoFirstQuartile to firstQuartile,
        // and fires that event's URLs. Unmapped names fire nothing here.
        TRACKING_EVENTS[name]?.let { model.trackingEvents[it]?.forEach { url -> touch(url) } }
        // AdStopped, AdSkipped and AdError end play; the progress events only notify listeners.
        when (name) {
            "AdStarted" -> multicast { it.onAdStart(this) }
            "AdVideoFirstQuartile" -> multicast { it.onAdFirstQuartile(this) }
            "AdVideoMidpoint" -> multicast { it.onAdMidpoint(this) }
            "AdVideoThirdQuartile" -> multicast { it.onAdThirdQuartile(this) }
            "AdStopped", "AdSkipped" -> stop { it.onAdFinished(this) }
            "AdError" -> stop { it.onAdError(this) }
        }
    }

    private fun onClickThru(url: String, playerHandles: Boolean) {
        model.clickTracking.forEach { touch(it) }
        // The creative's own URL wins, and a blank one falls back to the first clickThrough. With
        // playerHandles false, only clickTracking fires and nothing is opened.
        val target = url.ifBlank { model.clickThrough.firstOrNull().orEmpty() }
        if (playerHandles && target.isNotBlank()) {
            adSettings.showUrlHandler(target)
        }
    }

    private fun stop(event: (AdViewListener) -> Unit) {
        // Only the first ending event notifies listeners. Later ones, and any that arrive after
        // release, are ignored.
        if (!stopped.isCompleted) {
            multicast(event)
            stopped.complete(Unit)
        }
    }

    private fun touch(url: String) {
        // {{key}} placeholders are filled from the settings before the URL is fired.
        val uri = Uri.parse(url.prepareUrl(adSettings.valuesForMustaches))
        NetworkManager.touch(uri, adSettings.forceHttps, adSettings.userAgent)
    }

    /**
     * Called by the page on a WebView thread; the work moves to the main thread.
     */
    inner class Bridge {
        @JavascriptInterface
        fun onEvent(name: String) {
            // Posting keeps model reads, impressionSent and listener calls on the main thread.
            mainHandler.post { this@VPaidView.onEvent(name) }
        }

        @JavascriptInterface
        fun onClickThru(url: String, playerHandles: Boolean) {
            mainHandler.post { this@VPaidView.onClickThru(url, playerHandles) }
        }
    }

    private companion object {
        // VPAID events and the VAST tracking events they fire.
        val TRACKING_EVENTS = mapOf(
                "AdStarted" to "creativeView",
                "AdVideoStart" to "start",
                "AdVideoFirstQuartile" to "firstQuartile",
                "AdVideoMidpoint" to "midpoint",
                "AdVideoThirdQuartile" to "thirdQuartile",
                "AdVideoComplete" to "complete",
                "AdSkipped" to "skip",
                "AdPaused" to "pause",
                "AdPlaying" to "resume",
                "AdUserAcceptInvitation" to "acceptInvitation",
                "AdUserMinimize" to "collapse",
                "AdUserClose" to "close"
        )
        /**
         * These events are subscribed to but have no tracking event; AdImpression fires the
         * impression URLs instead.
         */
        val OTHER_EVENTS = listOf("AdLoaded", "AdImpression", "AdStopped", "AdError")
    }
}
