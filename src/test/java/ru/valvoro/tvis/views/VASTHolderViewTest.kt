/*
 * Tests how VASTHolderView takes VAST XML built in the test: how it resolves wrapper chains
 * through a LocalServer, reports ad meta, plays VPAID nonlinear creatives and releases them. Every
 * impression, error, tracking, click and script URL points at base, so the tests check behaviour
 * by comparing server.requests paths. The listener appends step names to steps, a synchronized
 * list because callbacks and the test's reads can run on different threads. holder() passes a
 * ComplexSettings that records opened links in opened, fills {{base}} mustaches and sends the
 * "tvis-test" user agent.
 */
package ru.valvoro.tvis.views

import android.app.Application
import android.webkit.WebView
import java.util.Collections
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import ru.valvoro.tvis.adstate.NoBannerMeta
import ru.valvoro.tvis.adstate.VastAdMeta
import ru.valvoro.tvis.interfaces.AdView
import ru.valvoro.tvis.interfaces.VastProcessingListener
import ru.valvoro.tvis.models.Ad
import ru.valvoro.tvis.models.VAST
import ru.valvoro.tvis.settings.ComplexSettings
import testsupport.LocalServer
import testsupport.idleUntil

// The library's tests run in a plain Application, whatever the app's manifest names.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VASTHolderViewTest {
    private val app = RuntimeEnvironment.getApplication()
    private val routes = HashMap<String, String>()
    /**
     * Fixed routes are served first. Any other /wN path gets a wrapper to /w(N+1) with error URL
     * /eN, so /w1 answers with a wrapper to {{base}}/w2 that reports to /e1, and the chain never
     * reaches an inline ad. The lambda reads base only when a request comes in, after base is set.
     */
    private val server = LocalServer { path -> routes[path] ?: Regex("/w(\\d+)").matchEntire(path)?.let {
        val level = it.groupValues[1].toInt()
        vast(wrapper("{{base}}/w${level + 1}", error = "$base/e$level"))
    } }
    private val base: String = server.url("")
    private val steps: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private var endedAd: Ad.InLine? = null
    private val opened = mutableListOf<String>()

    private val listener = object : VastProcessingListener {
        override fun startPlayingAd(ad: Ad.InLine, vastSessionId: String) {}
        override fun endPlayingAd(ad: Ad.InLine, vastSessionId: String) {}
        override fun gotErrorWhilePlay(error: Throwable) {}
        override fun gotErrorWhileUnwrap(ad: Ad.Wrapper, error: Throwable, vastSessionId: String) { steps += "error" }
        override fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper, vastSessionId: String) { steps += "noBanner" }
        override fun gotWrapperAd(ad: Ad.Wrapper, vastSessionId: String) { steps += "wrapper" }
        override fun endProcessingAd(ad: Ad.InLine, vastSessionId: String) { steps += "end"; endedAd = ad }
    }

    /**
     * Returns a holder that is already prepared. Callers then use getMeta, play or release on it.
     */
    private fun holder(vararg ads: String) = VASTHolderView(app).apply {
        prepare(VAST.createFromXml(vast(*ads)), ComplexSettings({ TvisContainerView(app) }, { app },
                showUrlHandler = { opened += it }, vastProcessingListener = listener,
                valuesForMustaches = mapOf("base" to base), userAgent = "tvis-test"))
    }

    private fun vast(vararg ads: String) = """<?xml version="1.0"?><VAST version="3.0">${ads.joinToString("")}</VAST>"""

    /**
     * The tag URI sits inside CDATA with spaces around it, and the chain tests pass only if those
     * spaces are ignored when the URI is fetched.
     */
    private fun wrapper(tag: String, impression: String = "", error: String = "") = """<Ad><Wrapper>
        <VASTAdTagURI><![CDATA[ $tag ]]></VASTAdTagURI><Impression>$impression</Impression><Error>$error</Error>
        </Wrapper></Ad>"""

    /**
     * Builds an inline VPAID nonlinear ad whose URLs are all keyed by tag: impression /imp/tag,
     * script /tag.js, click tracking /click/tag, landing /landing/tag, and tracking /t/tag/event
     * for five events. The exclusive extension sets the flag in VastAdMeta.
     */
    private fun inline(tag: String, type: String = "application/javascript", exclusive: String = "0") = """<Ad><InLine>
        <Impression><![CDATA[$base/imp/$tag]]></Impression>
        <Creatives><Creative><NonLinearAds><NonLinear width="480" height="70" apiFramework="VPAID">
        <StaticResource creativeType="$type"><![CDATA[$base/$tag.js]]></StaticResource>
        <AdParameters><![CDATA[{"id":"$tag"}]]></AdParameters>
        <NonLinearClickThrough>$base/landing/$tag</NonLinearClickThrough>
        <NonLinearClickTracking>$base/click/$tag</NonLinearClickTracking></NonLinear>
        <TrackingEvents>${listOf("creativeView", "firstQuartile", "midpoint", "thirdQuartile", "skip")
            .joinToString("") { "<Tracking event=\"$it\">$base/t/$tag/$it</Tracking>" }}</TrackingEvents>
        </NonLinearAds></Creative></Creatives>
        <Extensions><Extension type="exclusive">$exclusive</Extension></Extensions></InLine></Ad>"""

    @After
    fun stopServer() = server.close()

    @Test
    fun metaComesFromTheFirstBanner() {
        // A creative of type image/png alone gives NoBannerMeta. When it is followed by the
        // exclusive inline ad "b", the meta is VastAdMeta(true), and the trailing wrapper must be
        // neither reported nor fetched, which is checked after a 300 ms wait.
        val picture = inline("a", type = "image/png")
        assertEquals(NoBannerMeta, runBlocking { holder(picture).getMeta() })
        assertEquals(VastAdMeta(true),
                runBlocking { holder(picture, inline("b", exclusive = "1"), wrapper("$base/never")).getMeta() })
        Thread.sleep(300)
        assertFalse(steps.contains("wrapper") || server.requests.contains("/never"))
    }

    @Test
    fun wrapperChainIsFollowedToItsInlineAd() {
        routes["/w1"] = vast(wrapper("{{base}}/inline", "$base/imp/w1", "$base/err/w1"))
        routes["/inline"] = vast(inline("a"))
        // The chain has two levels, the inline wrapper to /w1 and then /w1 to /inline, so there
        // are two wrapper steps before "end".
        val meta = runBlocking { holder(wrapper("{{base}}/w1", "$base/imp/w0", "$base/err/w0")).getMeta() }
        assertEquals(VastAdMeta(false), meta)
        assertEquals(listOf("wrapper", "wrapper", "end"), steps)
        // Impressions and error URLs from the wrappers are added to the final inline ad innermost
        // first: the ad's own, then /w1's, then the outer wrapper's.
        assertEquals(listOf("$base/imp/a", "$base/imp/w1", "$base/imp/w0"), endedAd!!.impression)
        assertEquals(listOf("$base/err/w1", "$base/err/w0"), endedAd!!.errors)
        assertEquals(listOf("tvis-test", "tvis-test"), server.userAgents)
    }

    @Test
    fun chainPastTheNestingLimitFiresTheDeepestWrapperErrors() {
        // The open-ended chain stops after five wrapper steps (the inline wrapper and /w1 to /w4)
        // and then reports one error. The error URLs /e0 to /e4 are all requested, and the extra
        // 200 ms lets any request past /e4 show up.
        assertEquals(NoBannerMeta, runBlocking { holder(wrapper("{{base}}/w1", error = "$base/e0")).getMeta() })
        val errors = { server.requests.filter { it.startsWith("/e") }.sorted() }
        assertTrue(idleUntil { errors().size >= 5 })
        Thread.sleep(200)
        assertEquals(listOf("/e0", "/e1", "/e2", "/e3", "/e4"), errors())
        assertEquals(List(5) { "wrapper" } + "error", steps)
    }

    @Test
    fun emptyWrapperResponseEndsWithNoBanner() {
        // The wrapper's target answers with a VAST document that has no ads, which ends with a
        // noBanner step and NoBannerMeta.
        routes["/empty"] = vast()
        assertEquals(NoBannerMeta, runBlocking { holder(wrapper("{{base}}/empty")).getMeta() })
        assertEquals(listOf("wrapper", "noBanner"), steps)
    }

    @Test
    fun playShowsEachCreativeAndRelaysItsEvents() {
        val holder = holder(inline("a"), inline("b"))
        val events = Collections.synchronizedList(mutableListOf<String>())
        holder.multicast.addDelegate(object : AdViewListener {
            override fun onAdStart(view: AdView) { events += "start" }
            override fun onAdFirstQuartile(view: AdView) { events += "q1" }
            override fun onAdMidpoint(view: AdView) { events += "mid" }
            override fun onAdThirdQuartile(view: AdView) { events += "q3" }
            override fun onAdFinished(view: AdView) { events += "finished" }
        })
        // play runs in a background coroutine so that this thread can drive each creative's bridge
        // while play waits.
        val playing = GlobalScope.async { holder.play() }
        val views = mutableListOf<VPaidView>()
        val webs = mutableListOf<WebView>()
        val expected = mutableListOf<String>()
        for (end in listOf("AdStopped", "AdSkipped")) {
            // Waits for a VPaidView that was not seen before. The holder shows one creative at a
            // time, in ad order.
            assertTrue(idleUntil { (holder.getChildAt(0) as? VPaidView)?.let { it !in views } == true })
            val view = holder.getChildAt(0) as VPaidView
            views += view
            webs += view.getChildAt(0) as WebView
            assertEquals(1, holder.childCount)
            val web = shadowOf(view.getChildAt(0) as WebView)
            assertTrue(idleUntil { web.lastLoadDataWithBaseURL != null })
            // The tag comes from the page's base URL, so ".../a.js" gives "a", and the page data
            // must contain the initAd( call.
            val tag = web.lastLoadDataWithBaseURL.baseUrl.substringAfterLast("/").removeSuffix(".js")
            assertTrue(web.lastLoadDataWithBaseURL.data.contains("initAd("))
            val bridge = web.getJavascriptInterface("vpaidBridge") as VPaidView.Bridge
            // AdImpression is sent twice, yet only one /imp request is expected per ad.
            listOf("AdLoaded", "AdStarted", "AdImpression", "AdImpression", "AdVideoFirstQuartile",
                    "AdVideoMidpoint", "AdVideoThirdQuartile").forEach { bridge.onEvent(it) }
            // The empty URL means the ad's own NonLinearClickThrough is opened through the test
            // handler, and /click/tag is tracked.
            bridge.onClickThru("", true)
            bridge.onEvent(end)
            expected += listOf("/imp/$tag", "/t/$tag/creativeView", "/t/$tag/firstQuartile", "/t/$tag/midpoint",
                    "/t/$tag/thirdQuartile", "/click/$tag")
            // Only AdSkipped fires the skip tracking URL; AdStopped adds nothing.
            if (end == "AdSkipped") expected += "/t/$tag/skip"
        }
        assertTrue(idleUntil { playing.isCompleted })
        assertTrue(idleUntil { server.requests.size >= expected.size })
        // The sleep gives any duplicate tracking request time to arrive before the full sorted
        // list is compared.
        Thread.sleep(200)
        assertEquals(expected.sorted(), server.requests.sorted())
        assertEquals(listOf("start", "q1", "mid", "q3", "finished").let { it + it }, events)
        assertEquals(listOf("$base/landing/a", "$base/landing/b"), opened.sorted())
        // After play, each VPaidView must be emptied and its WebView destroyed.
        views.forEach { assertEquals(0, it.childCount) }
        webs.forEach { assertTrue(shadowOf(it).wasDestroyCalled()) }
    }

    @Test
    fun releaseFreesTheViewsAndEndsPlay() {
        val holder = holder(inline("a"), inline("b"))
        val playing = GlobalScope.async { holder.play() }
        assertTrue(idleUntil { holder.getChildAt(0) is VPaidView })
        val web = (holder.getChildAt(0) as VPaidView).getChildAt(0) as WebView
        // Releasing during playback must end play and destroy the current WebView.
        holder.release()
        assertTrue(idleUntil { playing.isCompleted })
        assertTrue(shadowOf(web).wasDestroyCalled())

        val preparing = holder(inline("c"))
        val stillPlaying = GlobalScope.async { preparing.play() }
        Thread.sleep(200)
        // Releasing about 200 ms after play starts must still end play, with up to 2 s allowed for
        // it.
        preparing.release()
        assertTrue(idleUntil(timeoutMs = 2000) { stillPlaying.isCompleted })

        // Releasing right after prepare must stop the wrapper's /inline request from being sent,
        // which is checked for 300 ms.
        holder(wrapper("{{base}}/inline")).release()
        assertFalse(idleUntil(timeoutMs = 300) { "/inline" in server.requests })
    }
}
