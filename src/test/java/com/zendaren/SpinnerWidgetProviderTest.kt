/*
 * Robolectric tests of the home-screen widget, driven through the shadow AppWidgetManager and the
 * "SHARED_PREFS" preferences. Before each test the provider is installed with its layout;
 * addFirstWidget then enables it and creates a widget. The tests read the drawables in the
 * widget's flipper and the settings button to check skin adoption, spinning, opening the chooser
 * and deletion.
 */
package com.zendaren

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SpinnerWidgetProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)
    private val manager = shadowOf(AppWidgetManager.getInstance(app))

    @Before
    fun install() {
        // getViewFor then rebuilds the view from each update, so frames dropped by an update do
        // not linger.
        manager.setAlwaysRecreateViewsDuringUpdate(true)
        manager.addInstalledProvider(AppWidgetProviderInfo().apply {
            provider = ComponentName(app, SpinnerWidgetProvider::class.java)
            initialLayout = R.layout.layout_widget
        })
    }

    /** Adds the first widget as the home screen does: the provider is enabled, then updated. */
    private fun addFirstWidget(): Int {
        // onReceive is called directly, so the enable step has finished before createWidget sends
        // the first update.
        SpinnerWidgetProvider().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED))
        return manager.createWidget(SpinnerWidgetProvider::class.java, R.layout.layout_widget)
    }

    private fun frames(id: Int): List<Int> {
        val flipper = manager.getViewFor(id).findViewById<ViewGroup>(R.id.widget_flipper)
        // createdFromResId is the resource each frame's drawable was loaded from.
        return (0 until flipper.childCount).map { shadowOf((flipper.getChildAt(it) as ImageView).drawable).createdFromResId }
    }

    private fun settings(id: Int) = manager.getViewFor(id).findViewById<View>(R.id.btnSettings)

    @Test
    fun firstWidgetTakesOverTheSkinSavedWithoutAWidgetAndShowsItsFirstFrame() {
        // A skin saved with no widget moves to the first widget: its key is renamed to the
        // widget's id, the -1 key removed and the id added to "allWidgetIds".
        prefs.edit().putString("animationName_-1", "spinner_3_").commit()
        val id = addFirstWidget()
        assertEquals(listOf(R.drawable.spinner_3_1), frames(id))
        assertEquals(View.VISIBLE, settings(id).visibility)
        assertEquals("spinner_3_", prefs.getString("animationName_$id", null))
        assertFalse(prefs.contains("animationName_-1"))
        assertEquals(setOf("$id"), prefs.getStringSet("allWidgetIds", null))
    }

    @Test
    fun tapTogglesSpinningAcrossAllFramesWithTheSettingsButtonHidden() {
        val id = addFirstWidget()
        // Nothing is saved, so skin 1 applies. The first tap shows all four frames with the
        // settings button INVISIBLE, not GONE; the second goes back to frame 1 with the button
        // shown.
        val spinning = listOf(R.drawable.spinner_1_1, R.drawable.spinner_1_2, R.drawable.spinner_1_3, R.drawable.spinner_1_4)
        manager.getViewFor(id).findViewById<View>(R.id.widget_flipper).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(spinning, frames(id))
        assertEquals(View.INVISIBLE, settings(id).visibility)

        manager.getViewFor(id).findViewById<View>(R.id.widget_flipper).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(R.drawable.spinner_1_1), frames(id))
        assertEquals(View.VISIBLE, settings(id).visibility)
    }

    @Test
    fun settingsButtonOpensTheChooserForThatWidget() {
        val id = addFirstWidget()
        settings(id).performClick()
        // The chooser built from the started intent must resolve to the widget that was tapped.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ChooseSpinnerActivity::class.java.name, intent.component!!.className)
        assertEquals(id, Robolectric.buildActivity(ChooseSpinnerActivity::class.java, intent).setup().get().widgetId)
    }

    @Test
    fun deletingAWidgetDropsItsKeysAndKeepsItsSkinUnderMinusOne() {
        val id = addFirstWidget()
        // Only the exact key goes: for id 3, "animationName_3" is removed while "animationName_13"
        // is kept.
        prefs.edit().putString("animationName_$id", "spinner_2_").putString("animationName_1$id", "spinner_4_").commit()
        // Sent to the provider's component and delivered by idling, as the home screen would send
        // it.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
            .setComponent(ComponentName(app, SpinnerWidgetProvider::class.java))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        ShadowLooper.idleMainLooper()
        assertFalse(prefs.contains("animationName_$id"))
        assertEquals("spinner_2_", prefs.getString("animationName_-1", null))
        assertEquals("spinner_4_", prefs.getString("animationName_1$id", null))
        // The set is kept but emptied, not removed.
        assertEquals(emptySet<String>(), prefs.getStringSet("allWidgetIds", null))
    }
}
