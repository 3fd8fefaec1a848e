/*
 * Shows each parsed tutorial as a tab in a ViewPager and reacts to ad callbacks from the CMS base
 * activity. onCreate reads the list TutorialsParser has already built, so parsing must happen
 * earlier. It creates one SingleTutorialFragment per tab and passes the list index as tutorialId.
 * The fragments are also kept in listOfSingleTutorialFragments, so native-ad availability, ad
 * clicks and onStop can refresh or remove ads in them. Banner views go into the adView container,
 * and interstitial, start, pause and consent events are passed to LoadingManagerNEW.
 */
package com.zendaren

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.meldeto.TabPagerAdapter
import com.cms.CMSAppCompatActivity
import com.cms.CMSMain
import com.vallaTor.LoadingManagerNEW
import com.google.android.material.tabs.TabLayout
import com.raltefen.TutorialsParser

class TutorialActivity : CMSAppCompatActivity() {

    /**
     * Same order as the adapter's pages, so index i here is tab i.
     */
    var listOfSingleTutorialFragments = ArrayList<SingleTutorialFragment>()

    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager

    lateinit var adView: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tutorial)

        //Initializing the tablayout
        val adapter = TabPagerAdapter(supportFragmentManager)

        viewPager = findViewById(R.id.viewpager)
        tabLayout = findViewById(R.id.sliding_tabs)

        viewPager.adapter = adapter

        // Tabs take their titles from the adapter, so adding fragments afterwards needs the
        // notifyDataSetChanged call below to rebuild them.
        tabLayout.setupWithViewPager(viewPager)

        val tutorials = TutorialsParser.getTutorials()

        // The range stops one short of size: three tutorials give indices 0 and 1 and so two tabs,
        // and an empty list gives 0 until -1, which creates no tabs.
        for (i in 0 until tutorials.size - 1) {
            val args = Bundle()
            // The fragment uses this index into the parser's list to find its tutorial.
            args.putInt("tutorialId", i)
            val fragment = SingleTutorialFragment()
            fragment.arguments = args
            adapter.addFragment(fragment, tutorials[i].name)
            listOfSingleTutorialFragments.add(fragment)
        }

        adapter.notifyDataSetChanged()
    }

    //CMS
    override fun bannerAvaiableForActionID(actionID: String?) {
        super.bannerAvaiableForActionID(actionID)

        // Can be null, and then the container is left as it is.
        val v = CMSMain.bannerViewForActionID(
            this,
            getString(R.string.cms_banner)
        )
        adView = findViewById(resources.getIdentifier("adView", "id", packageName))

        v?.let {
            // Clearing first keeps repeated availability callbacks from stacking several banners.
            adView.removeAllViews()
            adView.visibility = View.VISIBLE
            adView.addView(it)
            adView.requestFocus()
        }
    }

    override fun bannerUnavaibleForActionID(actionID: String?) {
        super.bannerUnavaibleForActionID(actionID)
        adView = findViewById(resources.getIdentifier("adView", "id", packageName))
        adView.visibility = View.GONE
    }

    override fun startInterstitialAvaiableForActionID(actionID: String) {
        super.startInterstitialAvaiableForActionID(actionID)
        LoadingManagerNEW.getInstance()
            .startInterstitialAvaiableForActionID(this)
    }

    override fun startInterstitialUnavaiableForActionID(actionID: String) {
        super.startInterstitialUnavaiableForActionID(actionID)
        LoadingManagerNEW.getInstance()
            .startInterstitialUnavaiableForActionID(this)
    }

    override fun cmsStarted() {
        super.cmsStarted()
        LoadingManagerNEW.getInstance().cmsStarted(
            this,
            getString(R.string.showLoadingAfterCMSRestart).equals("YES", ignoreCase = true),
            getString(R.string.cms_start)
        )
    }


    override fun nativeAvaiableForActionID(actionID: String) {
        super.nativeAvaiableForActionID(actionID)

        // Fragments refresh only for the configured native action, and only when the
        // nativesTutorial boolean resource allows ads in tutorials.
        if (actionID.equals(getString(R.string.cms_native), ignoreCase = true) &&
            resources.getBoolean(
                R.bool.nativesTutorial
            )
        ) {
            for (tab in listOfSingleTutorialFragments) {
                //We should refresh only those fragments, where there isn't already added native ad
                if (!tab.nativeAdAdded()) {
                    tab.refreshNativeAds()
                }
            }
        }
    }

    override fun nativeDidClick(adID: String) {
        super.nativeDidClick(adID)

        for (tab in listOfSingleTutorialFragments) {
            // After a click, only visible fragments drop their native ad, and fragments on hidden
            // pages keep theirs.
            if (tab.isVisible) {
                //Force remove native ad
                if (tab.nativeAdAdded()) {
                    tab.removeNativeAds()
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Skipped while the activity is finishing, and only done when CMSMain asks for native ads
        // to be removed.
        if (!isFinishing && CMSMain.shouldRemoveNativeAd()) {
            for (tab in listOfSingleTutorialFragments) {
                if (tab.isVisible) {
                    if (tab.nativeAdAdded()) {
                        tab.removeNativeAds()
                    }
                }
            }
        }
    }


    override fun onPause() {
        super.onPause()
        LoadingManagerNEW.getInstance().onPause(this)
    }


    override fun onNeedConsent() {
        // Consent is shown with the privacy policy URL taken from string resources.
        LoadingManagerNEW.getInstance().showConsent(
            this,
            getString(R.string.privacyPolicyUrl)
        )

    }

}
