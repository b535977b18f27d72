/*
 * Checks that the tracker's user id is non-empty and stays the same across calls, and that the
 * default URL handler of ComplexSettings opens a link by starting an ACTION_VIEW activity.
 */
package ru.valvoro.tvis.settings

import android.app.Application
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import ru.valvoro.tvis.tracking.TrackerSettings
import ru.valvoro.tvis.views.TvisContainerView

// The library's tests run in a plain Application, whatever the app's manifest names.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun trackerKeepsOneUserId() {
        val id = TrackerSettings.getUserId(app)
        assertTrue(!id.isNullOrEmpty())
        assertEquals(id, TrackerSettings.getUserId(app))
    }

    @Test
    fun defaultUrlHandlerStartsViewIntent() {
        // Only the two required lambdas are passed, so the default showUrlHandler runs.
        // Robolectric records the intent without launching anything, and nextStartedActivity
        // returns it.
        ComplexSettings({ TvisContainerView(app) }, { app }).showUrlHandler("http://127.0.0.1/landing")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("http://127.0.0.1/landing", intent.dataString)
    }
}
