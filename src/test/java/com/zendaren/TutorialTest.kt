/*
 * Robolectric tests of the tutorial screen and the resize screen. Each test first starts
 * MainActivity, because the tutorial screens read the tutorials it parses at start. A helper reads
 * the first three rows of a step list, giving the image resource of a step row and null for the ad
 * row between steps. The tests check the tabs, the order of steps and ad rows, and that both
 * screens handle the SDK's callbacks, including putting a native ad back on a tab that was
 * cleared.
 */
package com.zendaren

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cms.CMSMain
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TutorialTest {
    /** The home screen parses the tutorials, as in the app. */
    @Before
    fun startHome() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** The drawables that the first three rows of a step list show; null for an ad row. */
    private fun images(list: RecyclerView) = (0 until 3).map {
        (list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<ImageView>(R.id.imgTutorial))
            ?.let { image -> shadowOf(image.drawable).createdFromResId }
    }

    @Test
    fun tutorialScreenHasATabPerTutorialButTheLast() {
        // Tab titles are the tutorials' names, without the last one, "Resize".
        val activity = Robolectric.buildActivity(TutorialActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.sliding_tabs)
        assertEquals(listOf("Android", "Samsung", "Huawei", "Xiaomi"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val shown = activity.listOfSingleTutorialFragments[0].view!!.findViewById<RecyclerView>(R.id.rvTutorialSteps)
        // Step 1, then the ad row at position 1, then step 2.
        assertEquals(listOf(R.drawable.tutorial_1_1, null, R.drawable.tutorial_1_2), images(shown))
    }

    @Test
    fun resizeScreenShowsTheResizeStepsWithAnAdAfterTheFirst() {
        val activity = Robolectric.buildActivity(HowToResizeWidgetActivity::class.java).setup().get()
        // Four rows, the second of them the ad row.
        assertEquals(4, activity.rvTutorialSteps.adapter!!.itemCount)
        assertEquals(listOf(R.drawable.tutorial_5_1, null, R.drawable.tutorial_5_2), images(activity.rvTutorialSteps))
        // The ad row is shown from the start, with no native callback fired.
        assertEquals(View.VISIBLE, activity.rvTutorialSteps.findViewHolderForAdapterPosition(1)!!.itemView.visibility)
    }

    @Test
    fun adCallbacksRunOnBothTutorialScreens() {
        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java).setup().get()
        val resize = Robolectric.buildActivity(HowToResizeWidgetActivity::class.java).setup().get()
        // Both screens take the SDK's callbacks; the banner ones toggle each screen's adView, and
        // the others only have to run without throwing.
        for (activity in listOf<CMSMain.CMSMainInterface>(tutorial, resize)) {
            val adView = (activity as Activity).findViewById<View>(R.id.adView)
            activity.bannerUnavaibleForActionID("banner")
            assertEquals(View.GONE, adView.visibility)
            activity.bannerAvaiableForActionID("banner")
            assertEquals(View.VISIBLE, adView.visibility)
            activity.cmsStarted()
            activity.startInterstitialAvaiableForActionID("start")
            activity.startInterstitialUnavaiableForActionID("start")
            activity.onNeedConsent()
        }
        val tab = tutorial.listOfSingleTutorialFragments[0]
        // The tab's ad is cleared first, so the callback, after 250 ms of looper time, must add a
        // new one.
        tab.removeNativeAds()
        tutorial.nativeAvaiableForActionID("native")
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
        assertTrue(tab.nativeAdAdded())
    }
}
