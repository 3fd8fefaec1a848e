/*
 * Robolectric tests of the home screen, each on its own MainActivity started for widget 7. They
 * tap its buttons and drawer rows and read the intents it starts, in order, through the activity's
 * shadow. settle gives the two drawers time to slide, since isDrawerOpen is only true once a
 * drawer has finished opening. Other tests check the tutorials parsed at start and the ad
 * callbacks filling and emptying the native, banner and consent slots.
 */
package com.zendaren

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Canvas
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.raltefen.TutorialsParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit builds a new test object for each test, so every test gets a fresh activity that has
     * already been through setup.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java,
        Intent().putExtra("CLICKED_WIDGET_ID", 7)).setup().get()

    /** Lets the drawers slide: they move on each drawing pass. */
    private fun settle() = repeat(20) {
        // Twenty rounds of 50 ms give the drawers one second of looper time, with a drawing pass
        // after each.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        activity.window.decorView.draw(Canvas())
    }

    /**
     * Each call takes the oldest intent not yet read, so a test checks its clicks in order; if
     * nothing was started, the non-null return type makes it throw.
     */
    private fun started(): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun chooseButtonOpensChooserForTheWidget() {
        // The chooser gets the widget as "selectedWidgetId", one of the two keys it reads.
        activity.btnChoose.performClick()
        val intent = started()
        assertEquals(ChooseSpinnerActivity::class.java.name, intent.component!!.className)
        assertEquals(7, intent.getIntExtra("selectedWidgetId", -1))
    }

    @Test
    fun leftDrawerOpensTutorialsAndCloses() {
        activity.btnTutorial.performClick()
        settle()
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.START))
        // The two tutorial rows start TutorialActivity and HowToResizeWidgetActivity.
        activity.rlHowToAddWidget.performClick()
        assertEquals(TutorialActivity::class.java.name, started().component!!.className)
        activity.rlHowToResizeWidget.performClick()
        assertEquals(HowToResizeWidgetActivity::class.java.name, started().component!!.className)
        activity.btnTutorialBack.performClick()
        settle()
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START))
    }

    @Test
    fun drawerButtonsAreLockedWhileADrawerOpens() {
        activity.btnTutorial.performClick()
        // Tapped while the start drawer is still opening, the options button is ignored, so the
        // end drawer stays closed; the same tap after settling opens it.
        activity.btnOptions.performClick()
        settle()
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.END))
        activity.btnOptions.performClick()
        settle()
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.END))
    }

    @Test
    fun rightDrawerSharesRatesMailsAndClosesAgain() {
        activity.btnOptions.performClick()
        settle()
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.END))

        // Share wraps a SEND intent in a chooser, with the app's store page as its text.
        activity.rlShare.performClick()
        var intent = started()
        assertEquals(Intent.ACTION_CHOOSER, intent.action)
        val share = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.zendaren", share.getStringExtra(Intent.EXTRA_TEXT))

        // Rate opens the app's page through the market scheme.
        activity.rlRate.performClick()
        assertEquals("market://details?id=com.zendaren", started().dataString)

        // Feedback wraps a mail intent in a chooser; its body must hold the device's API level and
        // release on the line after "Android API:".
        activity.rlFeedback.performClick()
        val mail = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", mail.type)
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Android API:\n35 (15)"))

        activity.btnOptionsBack.performClick()
        settle()
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.END))
    }

    @Test
    fun moreAppsSearchesThePublisherInTheMarketElseOnTheWeb() {
        // The first tap finds a market app, so the publisher search goes there.
        activity.rlMoreApps.performClick()
        assertEquals("market://search?q=pub:Example Publisher", started().dataString)

        // No app opens market links: the search goes to the web store, which a browser opens.
        shadowOf(activity.application).checkActivities(true)
        // Registered for exactly this intent, so the tap must start an intent equal to it, and
        // only its data is compared.
        val web = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://play.google.com/store/search?q=pub:Example Publisher"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(web,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        activity.rlMoreApps.performClick()
        assertEquals(web.data, started().data)
    }

    @Test
    fun privacyPolicyLinkOpensThePolicy() {
        // The policy opens through a VIEW intent.
        activity.findViewById<TextView>(R.id.txtPrivacyPolicy).performClick()
        val intent = started()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/privacy-policy", intent.dataString)
    }

    @Test
    fun tutorialsAreParsedOnceAtStart() {
        // A second MainActivity with no extras; the parsed tutorials live in TutorialsParser's
        // static state, so every screen reads them from there.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(TutorialsParser.successfullyParsed)
        val tutorials = TutorialsParser.getTutorials()
        assertEquals(listOf("Android", "Samsung", "Huawei", "Xiaomi", "Resize"), tutorials.map { it.name })
        // Image names follow tutorial_<tutorial>_<step>, counted from 1: index 0, step 0 gives
        // tutorial_1_1, and index 4, step 2 gives tutorial_5_3.
        assertEquals(R.drawable.tutorial_1_1, tutorials[0].tutorialSteps[0].getImageResId())
        assertEquals(R.drawable.tutorial_5_3, tutorials[4].tutorialSteps[2].getImageResId())
    }

    @Test
    fun adCallbacksFillAndEmptyTheAdSlots() {
        // The native callback fills and shows rlNativeItemRoot at once; only the position check
        // needs the layout pass run by idling.
        activity.nativeAvaiableForActionID("NATIVE")
        assertEquals(View.VISIBLE, activity.rlNativeItemRoot.visibility)
        assertEquals("Sponsored", activity.rlNativeItemRoot.findViewById<TextView>(R.id.nativeTitle).text)
        ShadowLooper.idleMainLooper()
        assertTrue(activity.rlNativeItemRoot.top >= activity.findViewById<View>(R.id.flChoose).bottom)
        // A click on the ad hides the slot again.
        activity.nativeDidClick("native")
        assertEquals(View.GONE, activity.rlNativeItemRoot.visibility)

        activity.bannerAvaiableForActionID("banner")
        assertEquals(View.VISIBLE, activity.adView.visibility)
        // The banner from CMSMain is added as the slot's only child.
        assertEquals(1, activity.adView.childCount)
        activity.bannerUnavaibleForActionID("banner")
        assertEquals(View.GONE, activity.adView.visibility)

        // optionsReady shows the consent link; the remaining callbacks only have to run without
        // throwing.
        activity.optionsReady()
        assertEquals(View.VISIBLE, activity.txtWithdrawConsent.visibility)
        activity.txtWithdrawConsent.performClick()
        activity.cmsStarted()
        activity.startInterstitialAvaiableForActionID("start")
        activity.startInterstitialUnavaiableForActionID("start")
        activity.onNeedConsent()
    }
}
