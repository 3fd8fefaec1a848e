/*
 * Home screen with a left tutorial drawer, a right options drawer, and a button that opens
 * ChooseSpinnerActivity with the widget id this screen was launched with. CMSActivity callbacks
 * for banners, interstitials, consent and CMS start are passed on to CMSMain and
 * LoadingManagerNEW. When the native action id becomes available, a single native ad is shown in
 * rlNativeItemRoot. nativeAdsAdded is set when an ad is inserted and cleared when it is hidden,
 * which lets a later availability callback load a new one. onCreate binds the lateinit views that
 * the listeners and native-ad methods rely on, so it must run before they do.
 */
package com.zendaren

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.cms.CMSActivity
import com.cms.CMSMain
import com.cms.helpers.CMSHelperFunctions
import com.cms.models.ads.CMSAd
import com.cms.models.ads.CMSAdAdmob
import com.cms.models.ads.CMSAdFacebook
import com.vallaTor.LoadingManagerNEW
import com.facebook.ads.NativeAdLayout
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.raltefen.TutorialsParser

import java.util.ArrayList

/**
 * Acts as the shared click listener for the drawer menu rows and the privacy link, while the
 * drawer buttons use their own anonymous listeners.
 */
class MainActivity : CMSActivity(), View.OnClickListener {

    lateinit var btnChoose: ImageView
    lateinit var rlShare: RelativeLayout
    lateinit var rlRate: RelativeLayout
    lateinit var rlFeedback: RelativeLayout
    lateinit var rlMoreApps: RelativeLayout
    lateinit var txtWithdrawConsent: TextView
    lateinit var btnTutorial: ImageView
    lateinit var drawerLayout: DrawerLayout
    lateinit var btnTutorialBack: ImageView
    lateinit var btnOptionsBack: ImageView
    lateinit var rlHowToAddWidget: RelativeLayout
    lateinit var rlHowToResizeWidget: RelativeLayout
    lateinit var btnHowToAddWidget: ImageView
    lateinit var btnOptions: ImageView
    /**
     * Stays -1 when the launching intent carries no CLICKED_WIDGET_ID extra, and is passed
     * unchanged to ChooseSpinnerActivity.
     */
    var selectedWidgetId = -1
    /**
     * Both drawer-open buttons share this lock, so for 500 ms after opening one drawer, taps on
     * either open button are ignored.
     */
    var drawerButtonsLocked = false
    /**
     * Not bound in onCreate; each banner callback looks it up by its resource name through
     * getIdentifier.
     */
    lateinit var adView: RelativeLayout
    /**
     * True only while refreshNativeAds has placed an ad that has not since been clicked or
     * removed; nativeAvaiableForActionID checks it so a visible ad is not replaced.
     */
    var nativeAdsAdded: Boolean = false
    lateinit var rlNativeItemRoot: RelativeLayout

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Both flags are true only when the string resource equals "YES" ignoring case, so "yes"
        // counts and any other value means false.
        CMSMain.startCMS(getString(R.string.CMSfromServer).equals("YES", true), getString(R.string.crossPromotion).equals("YES", true))

        // The parse is skipped once an earlier parse has set successfullyParsed.
        if (!TutorialsParser.successfullyParsed)
            TutorialsParser.parseTutorials(this)

        txtWithdrawConsent = findViewById(R.id.txtWithdrawConsent)
        // OR-ing the flag adds the underline and keeps the paint flags already set; the link stays
        // hidden until optionsReady decides whether to show it.
        txtWithdrawConsent.paintFlags = (txtWithdrawConsent.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        txtWithdrawConsent.setVisibility(View.GONE)

        drawerLayout = findViewById(R.id.drawerLayout)

        btnTutorial = findViewById(R.id.btnTutorial)
        btnTutorial.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                if (!drawerButtonsLocked) {
                    drawerButtonsLocked = true
                    drawerLayout.openDrawer(Gravity.START)
                    // Only onFinish matters: after 500 ms it releases the lock, and the 100 ms
                    // ticks do nothing.
                    val cdt = object : CountDownTimer(500, 100) {
                        override fun onFinish() {
                            drawerButtonsLocked = false
                        }

                        override fun onTick(p0: Long) {

                        }

                    }
                    cdt.start()

                }

            }

        })


        btnTutorialBack = findViewById(R.id.btnTutorialBack)
        btnTutorialBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Closing takes no lock, so the back button always works, even during the 500 ms
                // window.
                drawerLayout.closeDrawer(Gravity.START)
            }

        })


        btnOptions = findViewById(R.id.btnOptions)
        btnOptions.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                if (!drawerButtonsLocked) {
                    drawerButtonsLocked = true
                    drawerLayout.openDrawer(Gravity.END)
                    val cdt = object : CountDownTimer(500, 100) {
                        override fun onFinish() {
                            drawerButtonsLocked = false
                        }

                        override fun onTick(p0: Long) {

                        }

                    }
                    cdt.start()

                }
            }

        })


        btnOptionsBack = findViewById(R.id.btnOptionsBack)
        btnOptionsBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                drawerLayout.closeDrawer(Gravity.END)
            }

        })

        btnChoose = findViewById(R.id.btnChoose)
        btnChoose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The widget id is sent even when it is -1, leaving the receiving activity to
                // handle the no-widget case.
                val i = Intent(this@MainActivity, ChooseSpinnerActivity::class.java)
                i.putExtra("selectedWidgetId", selectedWidgetId)
                Log.i("Proba", "Main, OnClick(), widgetId = $selectedWidgetId")
                startActivity(i)
            }

        })

        //RIGHT MENU
        rlShare = findViewById(R.id.rlShare)
        rlRate = findViewById(R.id.rlRate)
        rlFeedback = findViewById(R.id.rlFeedback)
        rlMoreApps = findViewById(R.id.rlMoreApps)
        // Clicks on these rows go to this activity's onClick, which picks the action by view id.
        rlShare.setOnClickListener(this)
        rlRate.setOnClickListener(this)
        rlFeedback.setOnClickListener(this)
        rlMoreApps.setOnClickListener(this)

        //LEFT MENU
        rlHowToAddWidget = findViewById(R.id.rlHowToAddWidget)
        rlHowToResizeWidget = findViewById(R.id.rlHowToResizeWidget)
        btnHowToAddWidget = findViewById(R.id.btnHowToAddWidget)
        rlNativeItemRoot = findViewById(R.id.rlNativeItemRoot)
        rlHowToAddWidget.setOnClickListener(this)
        rlHowToResizeWidget.setOnClickListener(this)
        findViewById<TextView>(R.id.txtPrivacyPolicy).setOnClickListener(this)


        //Pristup widgetu
        selectedWidgetId = intent.getIntExtra(CLICKED_WIDGET_ID, -1)
        Log.i("Proba", "Main, OnCreate(), widgetId = $selectedWidgetId")

    }

    override fun bannerAvaiableForActionID(actionId: String?) {
        super.bannerAvaiableForActionID(actionId)

        // The banner is always requested for the cms_banner string, whatever actionId the callback
        // received.
        val adViewByActionID: View? = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner))
        adView = findViewById(resources.getIdentifier("adView","id", packageName))

        // When no banner view comes back, the container keeps its current contents and visibility;
        // otherwise the old banner is removed before the new one is added.
        adViewByActionID?.also {
            adView.removeAllViews()
            adView.visibility = View.VISIBLE
            adView.addView(it)
            adView.requestFocus()
        }
    }

    override fun bannerUnavaibleForActionID(actionId: String?) {
        super.bannerUnavaibleForActionID(actionId)
        adView = findViewById(resources.getIdentifier("adView", "id", packageName))
        // Hides the whole banner container; its child views stay in place until the next available
        // callback clears them.
        adView.visibility = View.GONE
    }

    public override fun optionsReady() {
        super.optionsReady()

        // The withdraw link is shown, and its listener attached, only when CMSMain allows it;
        // otherwise it stays hidden.
        if (CMSMain.shouldShowWithdraw()) {
            txtWithdrawConsent.setVisibility(View.VISIBLE)
            txtWithdrawConsent.setOnClickListener(object : View.OnClickListener {

                override fun onClick(p0: View?) {
                    LoadingManagerNEW.getInstance().withdrawConcent(this@MainActivity, this@MainActivity)
                }
            })
        } else
            txtWithdrawConsent.setVisibility(View.GONE)
    }

    override fun startInterstitialAvaiableForActionID(actionId: String) {
        super.startInterstitialAvaiableForActionID(actionId)
        LoadingManagerNEW.getInstance().startInterstitialAvaiableForActionID(this)
    }

    override fun startInterstitialUnavaiableForActionID(actionId: String) {
        super.startInterstitialUnavaiableForActionID(actionId)
        LoadingManagerNEW.getInstance().startInterstitialUnavaiableForActionID(this)
    }

    public override fun cmsStarted() {
        super.cmsStarted()
        // The loading flag follows the same case-insensitive "YES" check on
        // showLoadingAfterCMSRestart.
        LoadingManagerNEW.getInstance().cmsStarted(this, getString(R.string.showLoadingAfterCMSRestart).equals("YES", true), getString(R.string.cms_start))
    }

    override fun nativeAvaiableForActionID(actionId: String) {
        super.nativeAvaiableForActionID(actionId)
        // Three checks must all pass before an ad is loaded: the action id must match cms_native
        // ignoring case, nativesChooseSpinner must be true, and no ad may already be shown.
        if(actionId.equals(getString(R.string.cms_native), ignoreCase = true))
        {
            if (resources.getBoolean(R.bool.nativesChooseSpinner)) {
                if(!nativeAdsAdded) {
                    refreshNativeAds()
                }
            }
        }
    }

    override fun nativeDidClick(adId: String) {
        super.nativeDidClick(adId)
        // Hiding after a click also clears nativeAdsAdded, so the next availability callback
        // inserts a fresh ad.
        removeNativeAds()
    }

    override fun onStop() {
        super.onStop()
        // Applies only when the activity is moving to the background, not when it is closing;
        // CMSMain decides whether the ad should go.
        if (!isFinishing) {
            if (CMSMain.shouldRemoveNativeAd()) {
                removeNativeAds()
            }
        }
    }


    public override fun onPause() {
        super.onPause()
        LoadingManagerNEW.getInstance().onPause(this)
    }

    override fun onNeedConsent() {
        LoadingManagerNEW.getInstance().showConsent(this, getString(R.string.privacyPolicyUrl))
    }

    /**
     * Shows and empties the container before asking CMSMain for the cms_native ad. If there is no
     * ad, the ad has no splashHorizontalLink, or nativesHome is false, removeNativeAds hides the
     * container again. Otherwise the ad is inflated, styled, bound, attached, and then reported as
     * used.
     */
    fun refreshNativeAds() {
        rlNativeItemRoot.visibility = View.VISIBLE
        rlNativeItemRoot.removeAllViews()
        val nativeAdByActionID: CMSAd? = CMSMain.getNativeAdForActionID(this@MainActivity, getString(R.string.cms_native))

        if (nativeAdByActionID?.splashHorizontalLink() != null && resources.getBoolean(R.bool.nativesHome)) {
            val inflater: LayoutInflater? = getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            inflater?.also {
                // Inflated without a parent; it gets its layout params when added to the
                // network-specific wrapper below.
                val nativeView: View = inflater.inflate(R.layout.native_ad_item_small, null)
                // The wrapper type depends on the ad network that delivered the native ad
                val adRoot: ViewGroup
                if(nativeAdByActionID is CMSAdFacebook) {
                    adRoot = NativeAdLayout(this)
                }
                else if (nativeAdByActionID is CMSAdAdmob) {
                    adRoot = UnifiedNativeAdView(this)
                }
                else {
                    // Any other CMSAd type is wrapped in a plain RelativeLayout.
                    adRoot = RelativeLayout(this)
                }
                adRoot.addView(nativeView)

                // These ids are looked up inside the inflated native_ad_item_small layout, which
                // is expected to contain all five.
                val adContainer: RelativeLayout = adRoot.findViewById(R.id.mediaContainer)
                val nativeAdTitle: TextView = adRoot.findViewById(R.id.nativeTitle)
                val nativeCTA: TextView = adRoot.findViewById(R.id.nativeCTA)
                val adLabelContainer: RelativeLayout = adRoot.findViewById(R.id.nativeAdLabelContainer)
                val mustIncludeContainer: RelativeLayout = adRoot.findViewById(R.id.nativeMustIncludeContainer)
                val shape: GradientDrawable = GradientDrawable()
                shape.shape = GradientDrawable.RECTANGLE

                if (resources.getBoolean(R.bool.nativesHomeCtaRadius)) {
                    val cornerRadius: Float = CMSHelperFunctions.convertDpToPixel(5f,this)
                    // Eight values give an x and y radius for each of the four corners, so every
                    // corner gets the same 5 dp rounding.
                    shape.cornerRadii = floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius)
                }

                shape.setColor(ContextCompat.getColor(this, R.color.nativesHomeCtaBgdColor))

                if (resources.getBoolean(R.bool.nativesHomeCtaStroke)) {
                    // The 3 dp stroke width is converted to pixels and truncated to an Int, which
                    // setStroke requires.
                    val strokeWidth: Int = CMSHelperFunctions.convertDpToPixel(3f,this).toInt()
                    shape.setStroke(strokeWidth, ContextCompat.getColor(this,R.color.nativesHomeCtaStrokeColor))
                }

                nativeCTA.background = shape
                nativeCTA.setTextColor(ContextCompat.getColor(this,R.color.nativesHomeCtaTextColor))
                nativeAdTitle.setTextColor(ContextCompat.getColor(this,R.color.nativesHomeTitleColor))
                adRoot.setBackgroundColor(ContextCompat.getColor(this,R.color.nativesHomeBgdColor))

                // Only the title, call-to-action and media container are handed on as clickable.
                val clickableViews: ArrayList<View> = ArrayList()
                clickableViews.add(nativeAdTitle)
                clickableViews.add(nativeCTA)
                clickableViews.add(adContainer)

                // The wrapper and its child views are bound to the ad before the wrapper is
                // attached to the screen.
                nativeAdByActionID.prepareNativeAdView(this, adRoot, null,adContainer,nativeAdTitle,nativeCTA,adLabelContainer,mustIncludeContainer,clickableViews)
                rlNativeItemRoot.addView(adRoot)
                // The ad is reported as used only after it is attached, and then the flag is set.
                CMSMain.nativeAdUsed(this@MainActivity,nativeAdByActionID.getAdID())
                nativeAdsAdded = true
            }
        }
        else {
            removeNativeAds()
        }
    }

    fun removeNativeAds() {
        // Only hides the container and clears the flag; its views are removed by removeAllViews on
        // the next refresh.
        rlNativeItemRoot.visibility = View.GONE
        nativeAdsAdded = false
    }

    override fun onClick(view: View?) {
        // A null view or an unlisted id matches no branch, so the click does nothing.
        when (view?.getId()) {
            R.id.rlShare -> {
                share()
            }
            R.id.rlRate -> {
                rate()
            }
            R.id.rlFeedback -> {
                feedback()
            }
            R.id.rlMoreApps -> {
                moreApps()
            }
            R.id.rlHowToAddWidget -> {
                goToTutorial()
            }
            R.id.rlHowToResizeWidget -> {
                howToResize()
            }
            R.id.txtPrivacyPolicy -> onPrivacyPolicyClicked(this)
        }
    }


    private fun onPrivacyPolicyClicked(activity: Activity) {

        // An empty URL resource skips the launch, and any failure to start a viewer is ignored.
        val privacyPolicyUrl = activity.getString(R.string.privacyPolicyUrl)
        if (!(privacyPolicyUrl == null || privacyPolicyUrl.isEmpty())) {
            try {
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl))
                activity.startActivity(i)
            } catch (pExcp: Exception) {

            }
        }
    }

    private fun howToResize() {
        startActivity(Intent(this, HowToResizeWidgetActivity::class.java))
    }

    private fun goToTutorial() {
        val i = Intent(this, TutorialActivity::class.java)
        startActivity(i)
    }

    private fun share() {
        val mPackageName = packageName

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // The shared text is the store page for this package. For example,
        // "com.zendaren" becomes "...details?id=com.zendaren".
        val shareBody = "https://play.google.com/store/apps/details?id=$mPackageName"
        intent.putExtra(Intent.EXTRA_TEXT, shareBody)
        try
        {
            // A null chooser title lets the system use its default; a failure to launch is
            // ignored.
            startActivity(Intent.createChooser(intent, null))
        }
        catch (e: Exception)
        {

        }
    }

    private fun rate() {
        val mPackageName = packageName

        // Opens the store app through the market scheme; if nothing handles it, the exception is
        // caught and nothing happens.
        val uri = Uri.parse("market://details?id=" + mPackageName)

        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {

        }
    }

    private fun moreApps() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Reduces a web store link to a publisher name. For example, ".../developer?id=Foo" keeps
        // the text after the first "=" and becomes "Foo", and ".../search?q=pub:Foo" keeps the
        // text after the last ":" and also becomes "Foo". A value not starting with "http" is used
        // as it is.
        var wallpaperLink = getResources().getString(R.string.moreWallpapers)
        if (wallpaperLink.startsWith("http"))
        {
            if (wallpaperLink.contains("developer?id="))
            {
                wallpaperLink = wallpaperLink.substring(wallpaperLink.indexOf("=") + 1)
            } else if (wallpaperLink.contains("search?q=pub:"))
            {
                wallpaperLink = wallpaperLink.substring(wallpaperLink.lastIndexOf(":") + 1)
            }
        }
        intent.data = Uri.parse("market://search?q=pub:$wallpaperLink")
        try {
            startActivity(intent)
        } catch (e: Exception) {
            // Fallback for when no app handles the market URI: it reloads the raw resource, builds
            // a web search URL when the value has no "http", and otherwise opens the raw link. A
            // second failure is ignored.
            wallpaperLink = getString(R.string.moreWallpapers)
            if (!wallpaperLink.contains("http"))
                intent.data = Uri.parse("http://play.google.com/store/search?q=pub:" + getString(R.string.moreWallpapers))
            else intent.data = Uri.parse(wallpaperLink)
            try {
                startActivity(intent)
            } catch (e1: Exception) {

            }

        }
    }

    private fun feedback() {
        // Builds an email with the recipient taken from feedbackMail, a subject of "Feedback: "
        // followed by the app name, and an HTML body that ends with the device name and API level.
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(
            Intent.EXTRA_EMAIL, arrayOf(getString(R.string.feedbackMail))
        ) // recipients
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + getString(R.string.app_name))
        emailIntent.putExtra(
            Intent.EXTRA_TEXT, Html.fromHtml(
                "<font color='red'>erase this colored text and write your feedback</font><br>" +
                        "_______________________________________________________________<br><br>" +
                        "Device:<br>" + getDeviceName() + "<br>" +
                        "Android API:<br>" + getAndroidVersion()
            )
        )
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."))
        } catch (ex: ActivityNotFoundException) {
            // Only ActivityNotFoundException is caught here, and it is reported with a short
            // toast.
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Returns the consumer friendly device name
     */
    private fun getDeviceName(): String {
        // The manufacturer is left out when the model already begins with it, to avoid repeating
        // it; the check is case-sensitive. For example, manufacturer "samsung" with model
        // "SM-G960F" gives "Samsung SM-G960F".
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else capitalize(manufacturer) + " " + model
    }

    private fun getAndroidVersion(): String {
        val release = Build.VERSION.RELEASE
        val sdkVersion = Build.VERSION.SDK_INT
        // SDK level 30 with release "11" gives "30 (11)".
        return "$sdkVersion ($release)"
    }

    private fun capitalize(pS: String?): String {
        // Null or empty input gives an empty string instead of throwing on pS[0].
        if (pS == null || pS.isEmpty()) {
            return ""
        }
        val first = pS[0]
        return if (Character.isUpperCase(first)) {
            pS
        } else {
            // Only the first character is uppercased and the rest is kept as it is, so "google"
            // becomes "Google".
            Character.toUpperCase(first).toString() + pS.substring(1)
        }
    }

}
