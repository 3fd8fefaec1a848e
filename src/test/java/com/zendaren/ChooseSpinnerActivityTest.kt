/*
 * Robolectric tests of the skin chooser, driven through the "SHARED_PREFS" preferences:
 * "allWidgetIds" lists the widgets and "animationName_<id>" holds each one's skin. Helpers seed
 * the widget ids, build and start the chooser, fetch a laid-out grid row and collect the skins
 * whose row shows the check mark. The tests cover the grid with its ad slot after the third skin,
 * the widget picker shown when several widgets exist and none is named, the extras that name one,
 * storing a skin with Set, the links, and the ad callbacks. Every preference write is committed
 * before the chooser is built, since it reads them while starting.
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
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.meldeto.AdapterWithNative
import com.vallaTor.ChooseWidgetInstancePopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ChooseSpinnerActivityTest {
    /**
     * Robolectric gives each test a fresh application, so these preferences start empty in every
     * test.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)

    /**
     * commit writes at once, so the set is stored before the chooser reads it; each call replaces
     * the whole set.
     */
    private fun widgets(vararg ids: String) = prefs.edit().putStringSet("allWidgetIds", ids.toSet()).commit()

    /**
     * setup() takes the activity through create, start and resume and lays it out, so rows are
     * bound when get() returns.
     */
    private fun chooser(intent: Intent = Intent()) =
        Robolectric.buildActivity(ChooseSpinnerActivity::class.java, intent).setup().get()

    /**
     * The !! fails the test when that position has no bound row, for example when it lies off
     * screen.
     */
    private fun row(activity: ChooseSpinnerActivity, position: Int) =
        activity.rvSpinnerGrid.findViewHolderForAdapterPosition(position)!!.itemView

    /** The skins whose row shows the check mark. */
    private fun marked(activity: ChooseSpinnerActivity) = activity.mData.indices.filter {
        // Only Int entries are skins, so marker rows are skipped; a list of [2] means skin 2 alone
        // carries the mark.
        activity.mData[it] is Int && row(activity, it).findViewById<View>(R.id.rbSelected).visibility == View.VISIBLE
    }.map { activity.mData[it] }

    @Test
    fun gridShowsEverySkinWithAnAdRowAfterTheThirdAndATapMovesTheMark() {
        // With a single stored widget no picker is shown, and the chooser marks the skin saved for
        // it, here skin 2.
        widgets("5")
        prefs.edit().putString("animationName_5", "spinner_2_").commit()
        val activity = chooser()
        // Skins 1 to 3, then the ad slot at index 3, still an EmptyItem since no ad callback has
        // run, then skins 4 and 5.
        assertEquals(listOf(1, 2, 3), activity.mData.subList(0, 3))
        assertTrue(activity.mData[3] is AdapterWithNative.EmptyItem)
        assertEquals(listOf(4, 5), activity.mData.subList(4, 6))
        // A span size of 3 at position 3: the ad slot fills a whole line of the grid.
        assertEquals(3, (activity.rvSpinnerGrid.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(3))
        val grid = activity.rvSpinnerGrid
        assertTrue(grid.height > 0)
        // Every laid-out row lies wholly inside the measured grid.
        assertTrue((0 until grid.childCount).map { grid.getChildAt(it) }.all { it.top >= 0 && it.bottom <= grid.height })
        assertEquals(listOf(2), marked(activity))

        // Position 4 holds skin 4, because the slot takes position 3; idling runs the work the
        // click posted before the mark is checked.
        row(activity, 4).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(4), marked(activity))
    }

    @Test
    fun severalWidgetsAndNoneGivenOpenThePickerWhosePickReopensTheChooser() {
        // Two widgets and no id in the intent, so a picker opens; widget 9's row must show the
        // first frame of its saved skin, spinner_3_1.
        widgets("5", "9")
        prefs.edit().putString("animationName_9", "spinner_3_").commit()
        val controller = Robolectric.buildActivity(ChooseSpinnerActivity::class.java).setup()
        val picker = ShadowDialog.getLatestDialog() as ChooseWidgetInstancePopup
        assertTrue(picker.isShowing)
        val rows = (0 until 2).map { picker.rvListOfWidgets.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("Widget 1", "Widget 2"), rows.map { it.findViewById<TextView>(R.id.widget_selection_text).text.toString() })
        // Each picker row is tagged with its widget id, so widget 9 is found whatever its place in
        // the list.
        val row9 = rows.single { it.tag == "9" }
        assertEquals(R.drawable.spinner_3_1, shadowOf(row9.findViewById<ImageView>(R.id.widget_selection_image)!!.drawable).createdFromResId)

        row9.performClick()
        ShadowLooper.idleMainLooper()
        // The same activity instance stays open after the pick, now set to widget 9 and marking
        // its skin 3.
        val reopened = controller.get()
        assertFalse(reopened.isFinishing)
        assertEquals(9, reopened.widgetId)
        assertEquals(listOf(3), marked(reopened))
    }

    @Test
    fun closingThePickerWithoutAPickClosesTheChooser() {
        widgets("5", "9")
        val activity = chooser()
        // Dismissing the picker without a pick finishes the chooser.
        ShadowDialog.getLatestDialog().dismiss()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aWidgetGivenInTheExtrasIsTheOneBeingSet() {
        widgets("5", "9")
        // Either extra key names the widget, and with one given no picker opens, even though two
        // widgets are stored.
        assertEquals(9, chooser(Intent().putExtra("CLICKED_WIDGET_ID", 9)).widgetId)
        assertEquals(5, chooser(Intent().putExtra("selectedWidgetId", 5)).widgetId)
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }

    @Test
    fun setStoresTheMarkedSkinForTheWidgetRedrawsItAndCloses() {
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        // Makes getViewFor rebuild the widget view from the latest update, so the redrawn frame
        // can be read; the provider must be installed before createWidget.
        manager.setAlwaysRecreateViewsDuringUpdate(true)
        manager.addInstalledProvider(AppWidgetProviderInfo().apply { provider = ComponentName(app, SpinnerWidgetProvider::class.java) })
        val id = manager.createWidget(SpinnerWidgetProvider::class.java, R.layout.layout_widget)
        val activity = chooser()
        // Skin 4 is marked, so Set is expected to store "spinner_4_" under the new widget's id,
        // show the toast, put spinner_4_1 first in the widget's flipper and finish.
        row(activity, 4).performClick()
        activity.btnSet.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("spinner_4_", prefs.getString("animationName_$id", null))
        assertEquals("Spinner skin is set", ShadowToast.getTextOfLatestToast())
        val frame = manager.getViewFor(id).findViewById<ViewGroup>(R.id.widget_flipper)!!.getChildAt(0) as ImageView
        assertEquals(R.drawable.spinner_4_1, shadowOf(frame.drawable).createdFromResId)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun setWithNoWidgetYetStoresUnderMinusOne() {
        // With no widget at all the default mark, skin 1, is stored under the key ending in -1.
        chooser().btnSet.performClick()
        assertEquals("spinner_1_", prefs.getString("animationName_-1", null))
    }

    @Test
    fun backClosesAndThePrivacyLinkOpensThePolicy() {
        val activity = chooser()
        // The privacy link starts a view of the policy page, and back finishes the chooser.
        activity.findViewById<View>(R.id.txtPrivacyPolicy).performClick()
        assertEquals("https://example.com/privacy-policy", shadowOf(activity).nextStartedActivity.dataString)
        activity.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun adCallbacksFillAndEmptyTheAdRowAndThePicker() {
        // Two widgets and no id, so the picker is open while the ad callbacks run.
        widgets("5", "9")
        val activity = chooser()
        val picker = ShadowDialog.getLatestDialog() as ChooseWidgetInstancePopup
        activity.nativeAvaiableForActionID("native")
        // Moves the main looper 250 ms on, so work posted with a delay by the callback has run
        // before the checks.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
        // The slot at index 3 becomes a NativeAdItem and shows the ad's "Sponsored" title, and the
        // open picker gets an ad as well.
        assertTrue(activity.mData[3] is AdapterWithNative.NativeAdItem)
        assertEquals("Sponsored", row(activity, 3).findViewById<TextView>(R.id.nativeTitle).text)
        assertTrue(picker.isNativeAdAdded())
        assertEquals("Sponsored", picker.rlNativeAdHolder.findViewById<TextView>(R.id.nativeTitle).text)

        // A click on the ad puts the EmptyItem back and removes the picker's ad with no idling, so
        // both happen within the call.
        activity.nativeDidClick("native")
        assertTrue(activity.mData[3] is AdapterWithNative.EmptyItem)
        assertFalse(picker.isNativeAdAdded())

        // The banner callbacks show and hide adView and optionsReady shows the consent link; the
        // calls after the withdraw click only have to run without throwing.
        activity.bannerAvaiableForActionID("banner")
        assertEquals(View.VISIBLE, activity.adView.visibility)
        activity.bannerUnavaibleForActionID("banner")
        assertEquals(View.GONE, activity.adView.visibility)
        activity.optionsReady()
        val withdraw = activity.findViewById<View>(R.id.txtWithdrawConsent)
        assertEquals(View.VISIBLE, withdraw.visibility)
        withdraw.performClick()
        activity.cmsStarted()
        activity.startInterstitialAvaiableForActionID("start")
        activity.startInterstitialUnavaiableForActionID("start")
        activity.nativeUnavaiableForActionID("native")
        activity.onNeedConsent()
    }
}
