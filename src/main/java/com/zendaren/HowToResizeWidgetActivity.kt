/*
 * Shows one fixed tutorial's steps in a vertical list with a native ad slot, and connects the CMS
 * ad callbacks to this screen. On create it copies the tutorial's steps, inserts an ad placeholder
 * at each listed position that falls inside the list, styles the ad from color and boolean
 * resources, and hands the mixed list to the steps adapter. Banner callbacks show or hide the
 * layout found by the resource name "adView". Interstitial, start, pause and consent events are
 * passed to the shared loading manager along with this activity.
 */
package com.zendaren

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meldeto.AdapterWithNative
import com.meldeto.TutorialStepsAdapter
import com.cms.CMSActivity
import com.cms.CMSMain
import com.vallaTor.LoadingManagerNEW
import com.raltefen.TutorialsParser

class HowToResizeWidgetActivity : CMSActivity() {

    lateinit var rvTutorialSteps: RecyclerView
    lateinit var tutorialStepsAdapter: TutorialStepsAdapter
    /**
     * Holds tutorial steps and ad placeholder items in one list, which is why the element type is
     * Any.
     */
    var mData = ArrayList<Any>()
    /**
     * Indices in mData where ad placeholders go; each insert shifts later items, so positions are
     * read in ascending order.
     */
    var nativePositions: MutableList<Int> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_how_to_resize_widget)

        rvTutorialSteps = findViewById(R.id.rvTutorialSteps)
        nativePositions.clear()
        mData.clear()
        // The tutorial index is fixed at 4, so the parsed tutorials list needs at least five
        // entries.
        mData.addAll(TutorialsParser.getTutorials()[4].tutorialSteps)
        nativePositions.add(1)
        for (index in 0 until nativePositions.size) {
            // An index equal to the size is skipped rather than appended. With three steps the
            // list becomes step, ad, step, step; with a single step no ad is added.
            if (nativePositions[index] < mData.size) {
                mData.add(nativePositions[index], AdapterWithNative.NativeAdItem())
            }
        }

        val nativeAdSettings = AdapterWithNative.NativeAdSettings()

        nativeAdSettings.bgdColor = ContextCompat.getColor(this, R.color.nativesTutorialBgdColor)
        nativeAdSettings.ctaBgdColor = ContextCompat.getColor(this, R.color.nativesTutorialCtaBgdColor)
        nativeAdSettings.ctaStrokeColor = ContextCompat.getColor(this, R.color.nativesTutorialCtaStrokeColor)
        nativeAdSettings.ctaTextColor = ContextCompat.getColor(this, R.color.nativesTutorialCtaTextColor)
        nativeAdSettings.titleColor = ContextCompat.getColor(this, R.color.nativesTutorialTitleColor)
        nativeAdSettings.radius = resources.getBoolean(R.bool.nativesTutorialCtaRadius)
        nativeAdSettings.stroke = resources.getBoolean(R.bool.nativesTutorialCtaStroke)

        tutorialStepsAdapter = TutorialStepsAdapter(
            this,
            mData,
            nativeAdSettings,
            true
        )
        rvTutorialSteps.layoutManager = LinearLayoutManager(this)
        rvTutorialSteps.adapter = tutorialStepsAdapter
    }

    lateinit var adView: RelativeLayout
    override fun bannerAvaiableForActionID(actionId: String?) {
        super.bannerAvaiableForActionID(actionId)
        val ad: ViewGroup? = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner))
        // The banner container is looked up by resource name at runtime and stored for the
        // unavailable callback to reuse.
        adView = findViewById(resources.getIdentifier("adView", "id", packageName))
        // When the CMS returns no banner, the container keeps whatever visibility and content it
        // already had.
        if (ad != null) {
            // Clearing first keeps repeated availability callbacks from stacking several banners
            // in the container.
            adView.removeAllViews()
            adView.visibility = View.VISIBLE
            adView.addView(ad)
            adView.requestFocus()
        }
    }

    override fun bannerUnavaibleForActionID(actionId: String?) {
        super.bannerUnavaibleForActionID(actionId)
        adView = findViewById(resources.getIdentifier("adView", "id", packageName))
        adView.visibility = View.GONE
    }

    override fun startInterstitialAvaiableForActionID(actionId: String) {
        super.startInterstitialAvaiableForActionID(actionId)
        LoadingManagerNEW.getInstance().startInterstitialAvaiableForActionID(this)
    }

    override fun startInterstitialUnavaiableForActionID(actionId: String) {
        super.startInterstitialUnavaiableForActionID(actionId)
        LoadingManagerNEW.getInstance().startInterstitialUnavaiableForActionID(this)
    }

    override fun cmsStarted() {
        super.cmsStarted()
        // The loading flag is true only when the string resource equals "YES", ignoring case.
        LoadingManagerNEW.getInstance().cmsStarted(this,
            getString(R.string.showLoadingAfterCMSRestart).equals("YES", true),
            getString(R.string.cms_start))
    }

    override fun onPause() {
        super.onPause()
        LoadingManagerNEW.getInstance().onPause(this)
    }

    /**
     * The superclass handler is not called; only the consent dialog is shown, with the privacy
     * policy URL.
     */
    override fun onNeedConsent() {
        //show update consent dialog
        LoadingManagerNEW.getInstance().showConsent(this, getString(R.string.privacyPolicyUrl))
    }
}
