/*
 * Shows a three-column grid of spinner skins with a full-width native ad slot, and saves the
 * chosen skin for one home-screen widget instance. onCreate builds mData from the count of spinner
 * drawables, inserts a placeholder at each entry of nativePositions, then resolves widgetId from
 * intent extras, shared preferences and the stored widget ids, opening ChooseWidgetInstancePopup
 * when several ids exist and none was given. The Set button reads "positionOfSelected", stores
 * "animationName_<widgetId>" and broadcasts an update to SpinnerWidgetProvider. Ad callbacks from
 * CMSActivity swap the placeholder slots between EmptyItem and NativeAdItem, and do the same in
 * the popup while it is showing. The "SHARED_PREFS" file carries widget ids across recreate() and
 * from onCreate to onResume.
 */
package com.zendaren

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldeto.AdapterWithNative
import com.meldeto.SpinnerAdapter
import com.cms.CMSActivity
import com.cms.CMSMain
import com.vallaTor.ChooseWidgetInstancePopup
import com.vallaTor.IChangeWidgetId
import com.vallaTor.LoadingManagerNEW

class ChooseSpinnerActivity : CMSActivity(), IChangeWidgetId {

    lateinit var btnSet:ImageView
    lateinit var btnBack: ImageView
    lateinit var rvSpinnerGrid:RecyclerView
    var mData: ArrayList<Any> = ArrayList()
    lateinit var adView:RelativeLayout
    lateinit var spinnerAdapter: SpinnerAdapter

    /**
     * -1 means no widget instance has been resolved; the Set button then falls back to the first
     * id that AppWidgetManager reports for SpinnerWidgetProvider.
     */
    var widgetId=-1;

    var numOfWidgets=0;

    /**
     * Indices in mData reserved for ad rows; onCreate fills it with the single entry 3, and the ad
     * methods below use it to find the slots to swap.
     */
    var nativePositions: ArrayList<Int> = ArrayList()
    lateinit var chooseDialog: ChooseWidgetInstancePopup
    lateinit var widgetSelectionRows: Array<FrameLayout>
    /**
     * commit() writes synchronously, so the id is stored before recreate(); the new onCreate reads
     * it from preferences when the intent carries no id of its own.
     */
    override fun widgetIdChanged(newWidgetId: Int) {
        getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit()
            .putInt(CLICKED_WIDGET_ID, newWidgetId).commit()
        recreate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_spinner)

        chooseDialog = ChooseWidgetInstancePopup(this, R.style.full_screen_dialog, this)

        rvSpinnerGrid=findViewById(R.id.rvSpinnerGrid);

        btnSet=findViewById(R.id.btnSet);

        val nativeAdSettings = AdapterWithNative.NativeAdSettings()
        nativeAdSettings.bgdColor =
            ContextCompat.getColor(this, R.color.nativesChooseSpinnerBgdColor)
        nativeAdSettings.ctaBgdColor =
            ContextCompat.getColor(this, R.color.nativesChooseSpinnerCtaBgdColor)
        nativeAdSettings.ctaStrokeColor =
            ContextCompat.getColor(this, R.color.nativesChooseSpinnerCtaStrokeColor)
        nativeAdSettings.ctaTextColor =
            ContextCompat.getColor(this, R.color.nativesChooseSpinnerCtaTextColor)
        nativeAdSettings.titleColor =
            ContextCompat.getColor(this, R.color.nativesChooseSpinnerTitleColor)
        nativeAdSettings.setRadius(resources.getBoolean(R.bool.nativesChooseSpinnerCtaRadius))
        nativeAdSettings.setStroke(resources.getBoolean(R.bool.nativesChooseSpinnerCtaStroke))
        // Example: five spinner numbers give [1,2,3,4,5], and inserting EmptyItem at 3 gives
        // [1,2,3,Empty,4,5], one full row of skins followed by the ad row. With three or fewer
        // skins, 3 < size fails and no slot is inserted.
        nativePositions.clear()
        val numOfSpinners = getTotalSpinnerNumber();
        for (i in 1..numOfSpinners) {
            mData.add(i)
        }
        nativePositions.add(3)

        for (i in nativePositions.indices) {

            if (nativePositions[i] < mData.size) {
                mData.add(nativePositions[i], AdapterWithNative.EmptyItem())
            }
        }

        val manager = GridLayoutManager(getApplicationContext(), 3)
        // Ad rows and their placeholders take the full width of the grid
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Skins take one of the three spans; NativeAdItem and EmptyItem take all three, so the
            // slot never shares a row.
            override fun getSpanSize(position: Int): Int {
                return if (mData[position] !is AdapterWithNative.NativeAdItem &&
                    mData[position] !is AdapterWithNative.EmptyItem
                ) 1 else 3
            }
        }
        rvSpinnerGrid.layoutManager=manager;
        spinnerAdapter = SpinnerAdapter(this, mData, nativeAdSettings, true)
        rvSpinnerGrid.adapter = spinnerAdapter

        btnBack=findViewById(R.id.btnBack)

        btnBack.setOnClickListener {
            finish();
        }
        // Lookup order: the CLICKED_WIDGET_ID extra, then the "selectedWidgetId" extra, then the
        // CLICKED_WIDGET_ID preference, which is removed once read so a later launch does not
        // reuse it.
        var clickedWidgetId = intent.getIntExtra(CLICKED_WIDGET_ID, -1)
        if (clickedWidgetId < 0) {
            clickedWidgetId = intent.getIntExtra("selectedWidgetId", -1)
        }
        if (clickedWidgetId < 0) {
            clickedWidgetId = getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)
                .getInt(CLICKED_WIDGET_ID, -1)
            getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit()
                .remove(CLICKED_WIDGET_ID).commit()
        }
        widgetId = -1
        var sp=getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)
        // "allWidgetIds" holds ids as strings, and the default is an empty set.
        val set: MutableSet<String> = sp.getStringSet("allWidgetIds", HashSet())!!
        // An id found in the set is used as is. Otherwise: more than one stored id with no clicked
        // id opens the popup, one stored id is taken, and no ids gives -1. With several stored ids
        // and a clicked id missing from the set, widgetId stays -1.
        if (!set.contains(clickedWidgetId.toString())) {
            val list: ArrayList<String> = ArrayList<String>()
            list.addAll(set)
            if (list.size > 1) {
                if (clickedWidgetId < 0) {
                    activateWidgetInstanceSelectionDialog(list)
                }
            } else if (list.size == 1) {
                widgetId=list.get(0).toInt();
            } else {
                widgetId = -1
            }
        }
        else {
            widgetId = clickedWidgetId
        }
        Log.i("Proba","Chooser, OnCreate(), widgetId = "+widgetId)
        // An id picked in the popup overrides everything above and is removed once it has been
        // read.
        if (getSharedPreferences("SHARED_PREFS",MODE_PRIVATE).contains(CLICKED_IN_POPUP_WIDGET_ID)) {
            widgetId=getSharedPreferences("SHARED_PREFS",MODE_PRIVATE).getInt(CLICKED_IN_POPUP_WIDGET_ID, -1);
            getSharedPreferences("SHARED_PREFS",Context.MODE_PRIVATE).edit().remove(CLICKED_IN_POPUP_WIDGET_ID).commit();
        }
        Log.i("Proba","Chooser, OnCreate(), 2, widgetId = "+widgetId)
        // onResume runs after onCreate and reloads widgetId from CLICKED_ANIMATION_WIDGET_ID, so
        // this write is what the screen actually keeps using.
        getSharedPreferences("SHARED_PREFS",MODE_PRIVATE).edit().remove(CLICKED_WIDGET_ID).putInt(CLICKED_ANIMATION_WIDGET_ID,widgetId).commit();

        val txtPrivacyPolicy = findViewById<TextView>(R.id.txtPrivacyPolicy)
        txtPrivacyPolicy.setOnClickListener(View.OnClickListener {  onPrivacyPolicyClicked(this@ChooseSpinnerActivity) })

        btnSet.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

               // Defaults to 0 when nothing has been stored, for example after onPause cleared the
               // key.
               var position= getSharedPreferences("SHARED_PREFS",Context.MODE_PRIVATE).getInt("positionOfSelected",0);


                val appWidgetIds = AppWidgetManager.getInstance(application)
                    .getAppWidgetIds(ComponentName(application, SpinnerWidgetProvider::class.java))

                // If the provider has no instances either, widgetId stays -1 and the key written
                // below is "animationName_-1".
                if (widgetId < 0) {
                    if (appWidgetIds.size > 0) widgetId = appWidgetIds[0]
                }
                // Example: position 4 and widget 17 store "animationName_17" = "spinner_4_".
                getSharedPreferences("SHARED_PREFS",Context.MODE_PRIVATE).edit().remove("positionOfSelected")
                    .putString("animationName_"+widgetId,"spinner_"+position+"_").apply();

                Toast.makeText(
                    this@ChooseSpinnerActivity,
                    "Spinner skin is set",
                    Toast.LENGTH_SHORT
                ).show()
                Log.i("Proba","Chooser, SetClick(), widgetId = "+widgetId)

                // Ask the widget provider to update the widgets
                val intent = Intent(this@ChooseSpinnerActivity, SpinnerWidgetProvider::class.java)
                intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                // The update carries every id of the provider, not only widgetId, so every
                // instance is asked to refresh.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                this@ChooseSpinnerActivity.sendBroadcast(intent)
                this@ChooseSpinnerActivity.finish();
            }

        })


    }

    /**
     * An empty URL does nothing; when startActivity throws, for example because no app can view
     * the link, the error is swallowed.
     */
    private fun onPrivacyPolicyClicked(activity: Activity) {
        val url = activity.getString(R.string.privacyPolicyUrl)

        if (url.length > 0) {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
            }
        }
    }

    // Counts the distinct spinner numbers among the "spinner_<n>_..." drawables
    private fun getTotalSpinnerNumber():Int {
        // Only the count is returned, and onCreate fills mData with the numbers 1 through that
        // count.
        val spinnerNumbers = ArrayList<Int>()
        for (f in R.drawable::class.java.fields) {
            try {
                if (f.toString().contains("spinner_")) {
                    // Field.toString() gives the full declaration, e.g. "public static int
                    // com.zendaren.R$drawable.spinner_3_a", so piece 1 after splitting
                    // on "_" is "3". Names where that piece is not a number throw and are skipped
                    // by the catch.
                    val spinnerNumber = f.toString().split("_")[1].toInt();

                    // Several drawables of one spinner, such as spinner_3_a and spinner_3_b, add
                    // the number only once.
                    if (!spinnerNumbers.contains(spinnerNumber)) {
                        Log.i("LOG_TAG", "Broj widgeta= $spinnerNumber");

                        spinnerNumbers.add(spinnerNumber)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return spinnerNumbers.size
    }
    /**
     * The container is looked up by its resource name at runtime. Old contents are removed before
     * adding, so repeated callbacks do not stack banners. A null view leaves the container
     * unchanged.
     */
    override fun bannerAvaiableForActionID(actionId: String?) {
        super.bannerAvaiableForActionID(actionId)
        val view = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner))
        adView=findViewById(resources.getIdentifier("adView", "id", packageName))
        if (view != null) {
            adView.removeAllViews()
            adView.visibility = View.VISIBLE
            adView.addView(view)
            adView.requestFocus()
        }
    }

    override fun bannerUnavaibleForActionID(actionId: String?) {
        super.bannerUnavaibleForActionID(actionId)
        adView=findViewById(resources.getIdentifier("adView", "id", packageName))
        adView.visibility=View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Restores the id that onCreate saved, so Set writes for the same instance after the
        // activity comes back.
        widgetId=getSharedPreferences("SHARED_PREFS",MODE_PRIVATE).getInt(CLICKED_ANIMATION_WIDGET_ID, -1);
    }

    /**
     * True when the number of NativeAdItem entries equals the number of reserved positions; with
     * the single position 3, that means slot 3 holds an ad.
     */
    private fun nativeAdAdded(): Boolean {
        var numOfAddedAds = 0
        for (i in mData.indices) {
            if (mData[i] is AdapterWithNative.NativeAdItem) {
                numOfAddedAds++
            }
        }
        return numOfAddedAds == nativePositions.size
    }

    private fun refreshNativeAds() {
        // After a 250 ms delay, each reserved slot inside the list becomes a NativeAdItem and the
        // whole list is redrawn. Positions past the end of the list are skipped.
        Handler().postDelayed({
            for (i in nativePositions.indices) {
                if (mData.size > nativePositions[i]) {
                    mData[nativePositions[i]] = AdapterWithNative.NativeAdItem()
                }
            }
            spinnerAdapter.notifyDataSetChanged()
        }, 250)
    }

    /**
     * Slots go back to EmptyItem rather than being removed, so indices and the full-width row stay
     * in place; exceptions from the redraw are ignored.
     */
    private fun removeNativeAds() {
        for (i in nativePositions.indices) {
            if (mData.size > nativePositions[i]) {
                mData[nativePositions[i]] = AdapterWithNative.EmptyItem()
            }
        }
        try {
            spinnerAdapter.notifyDataSetChanged()
        } catch (e: Exception) {

        }

    }
    override fun nativeAvaiableForActionID(actionId: String) {
        super.nativeAvaiableForActionID(actionId)
        // The grid is filled only for the cms_native action, only when R.bool.nativesChooseSpinner
        // is set, and only if not every slot already holds an ad. The popup check below runs for
        // any action id.
        if (actionId.equals(getString(R.string.cms_native), ignoreCase = true)) {

            if (resources.getBoolean(R.bool.nativesChooseSpinner)) {

                if (!nativeAdAdded()) {

                    refreshNativeAds()
                }
            }
        }
        if (chooseDialog.isShowing) {
            if (!chooseDialog.isNativeAdAdded()) {
                chooseDialog.refreshNativeAds()
            }
        }
    }

    override fun nativeUnavaiableForActionID(actionId: String?) {
        super.nativeUnavaiableForActionID(actionId)
    }

    override fun nativeDidClick(adId: String) {
        super.nativeDidClick(adId)
        // After an ad click, the ads in both the grid and the open popup go back to placeholders.
        removeNativeAds()

        if (chooseDialog.isShowing) {
            chooseDialog.removeNativeAd()
        }
    }
    override fun optionsReady() {
        super.optionsReady()

        // CMSMain decides whether the withdraw-consent link is shown; when hidden, it also loses
        // no listener, it just stays GONE.
        if (CMSMain.shouldShowWithdraw()) {
            val txtWithdrawConsent = findViewById<TextView>(R.id.txtWithdrawConsent)

            txtWithdrawConsent.visibility = View.VISIBLE
            txtWithdrawConsent.setOnClickListener {
                LoadingManagerNEW.getInstance().withdrawConcent(this@ChooseSpinnerActivity, this@ChooseSpinnerActivity)
            }
        } else {
            val txtWithdrawConsent = findViewById<TextView>(R.id.txtWithdrawConsent)
            txtWithdrawConsent.visibility = View.GONE
        }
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
        // The flag is true only when the showLoadingAfterCMSRestart string equals "YES", ignoring
        // case.
        LoadingManagerNEW.getInstance().cmsStarted(this,getString(R.string.showLoadingAfterCMSRestart).equals("YES",ignoreCase = true),getString(R.string.cms_start))

    }

    override fun onStop() {
        super.onStop()
        // Ads are cleared only when the activity is stopping without finishing and CMSMain asks
        // for it.
        if (!isFinishing) {
            if(CMSMain.shouldRemoveNativeAd()) {
                removeNativeAds()
            }
        }
        // Dismissing here fires the listener set in activateWidgetInstanceSelectionDialog, which
        // can finish the activity.
        if (chooseDialog.isShowing) {
            chooseDialog.dismiss()
        }
    }

    private fun activateWidgetInstanceSelectionDialog(widgetIds: ArrayList<String>) {
        chooseDialog.setWidgetIdss(widgetIds)
        chooseDialog.show()
        // The listener finishes the activity only when the popup's shouldFinish() returns true.
        chooseDialog.setOnDismissListener { di ->
            if (chooseDialog.shouldFinish()) {
                finish()
            }
        }
    }
    override fun onPause() {
        super.onPause()
        LoadingManagerNEW.getInstance().onPause(this)
        // Clears any pending selection on pause, so Set falls back to position 0 unless a new
        // choice is stored.
        getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit().remove("positionOfSelected").apply()

    }

    override fun onNeedConsent() {
        // The consent screen gets the same privacy policy URL that the text link opens.
        LoadingManagerNEW.getInstance().showConsent(this, getString(R.string.privacyPolicyUrl))
    }
}
