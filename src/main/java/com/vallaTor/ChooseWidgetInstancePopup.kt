/*
 * Shows a dialog listing widget instances in a RecyclerView, with an optional native ad in a
 * holder view. Call setWidgetIdss before the dialog is first shown, because onCreate reads
 * widgetIds once to build one placeholder row per id. The adapter gets the dialog and the listener
 * along with the ids. refreshNativeAds fetches an ad from CMSMain, wraps a small ad layout in a
 * network-specific container, styles it from resources, registers it and sets nativeAdAdded.
 * Otherwise it clears that flag. A dark backdrop is inserted behind the content.
 */
package com.vallaTor

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meldeto.AdapterWithNative
import com.meldeto.ChooseWidgetInstanceAdapter
import com.cms.CMSMain
import com.cms.helpers.CMSHelperFunctions
import com.cms.models.ads.CMSAdAdmob
import com.cms.models.ads.CMSAdFacebook
import com.facebook.ads.NativeAdLayout
import com.zendaren.R
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class ChooseWidgetInstancePopup(var activity: Activity, themeResId: Int, var listener: IChangeWidgetId) :
    Dialog(activity, themeResId) {

    lateinit var rvListOfWidgets: RecyclerView
    /**
     * Read only in onCreate, so a later replacement does not reach an adapter that has already
     * been built.
     */
    var widgetIds: ArrayList<String> = arrayListOf<String>()
    /**
     * Defaults to true and is changed only through setIfShouldFinish.
     */
    var shouldFinish: Boolean = true
    lateinit var rlNativeAdHolder: RelativeLayout
    var nativeAdAdded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activate_widget_instance_dialog_layout)
        rlNativeAdHolder = findViewById(R.id.rlNativeAdHolder)
        rvListOfWidgets = findViewById(R.id.rvListOfWidgets)
        val listOfDummyData = ArrayList<Any>()
        // Builds one Int placeholder per id, e.g. 3 ids give 0, 1, 2; an empty list gives the
        // empty range 0..-1 and no rows.
        for (aCounter in 0..widgetIds.size - 1) {
            listOfDummyData.add(aCounter)
        }
        val adapter = ChooseWidgetInstanceAdapter(
            activity,
            listOfDummyData,
            AdapterWithNative.NativeAdSettings(),
            true,
            widgetIds,
            this,
            listener
        )
        rvListOfWidgets.layoutManager = LinearLayoutManager(context)
        rvListOfWidgets.adapter = adapter
        // The same resource flag is checked again inside refreshNativeAds, so a later direct call
        // also honours it.
        if (context.resources.getBoolean(R.bool.nativesChooseWidgetInstance)) {
            refreshNativeAds()
        } else {
            removeNativeAd()
        }

        // Dimmed backdrop behind the dialog content
        val background = RelativeLayout(context)
        background.layoutParams =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        background.setBackgroundColor(Color.BLACK)
        background.alpha = 0.9F
        val contentView = findViewById<FrameLayout>(android.R.id.content)
        // Index 0 makes the backdrop the first child of the content frame, so it is drawn beneath
        // the layout set by setContentView.
        contentView.addView(background, 0)
    }


    fun setIfShouldFinish(finish: Boolean) {
        shouldFinish = finish
    }

    fun shouldFinish(): Boolean {
        return shouldFinish
    }

    /**
     * Must run before onCreate to affect the list.
     */
    fun setWidgetIdss(widgetIds: ArrayList<String>) {
        this.widgetIds = widgetIds
    }

    fun isNativeAdAdded(): Boolean {
        return nativeAdAdded
    }

    fun refreshNativeAds() {
        // Clears any earlier ad, so repeated refreshes replace the ad instead of stacking another
        // one.
        rlNativeAdHolder.removeAllViews()

        val cmsAd = CMSMain.getNativeAdForActionID(activity, context.getString(R.string.cms_native))

        // All three conditions must hold; if any fails, control falls through to removeNativeAd at
        // the end.
        if (cmsAd != null && cmsAd.splashHorizontalLink() != null && context.resources.getBoolean(R.bool.nativesChooseWidgetInstance)) {
            rlNativeAdHolder.visibility = View.VISIBLE
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            if (inflater != null) {
                val singleAdView: View? = inflater.inflate(R.layout.native_ad_item_small, null)
                val adView: ViewGroup
                // The container type follows the ad's network, and the same container is passed to
                // prepareNativeAdView below.
                if (cmsAd is CMSAdFacebook)
                    adView = NativeAdLayout(activity)
                else if (cmsAd is CMSAdAdmob)
                    adView = UnifiedNativeAdView(activity)
                else
                    adView = RelativeLayout(activity)

                // The layout was inflated without a parent, so it is attached here before the id
                // lookups search inside adView.
                adView.addView(singleAdView)

                // These lookups require native_ad_item_small to contain every id; a missing one
                // throws.
                val nativeMediaView: RelativeLayout = adView.findViewById(R.id.mediaContainer)
                val nativeTitle: TextView = adView.findViewById(R.id.nativeTitle)
                val nativeCTA: TextView = adView.findViewById(R.id.nativeCTA)
                val nativeAdLabelContainer: RelativeLayout =
                    adView.findViewById(R.id.nativeAdLabelContainer)
                val nativeMustIncludeContainer: RelativeLayout =
                    adView.findViewById(R.id.nativeMustIncludeContainer)

                val gradientDrawable = GradientDrawable()
                gradientDrawable.shape = GradientDrawable.RECTANGLE
                if (context.resources.getBoolean(R.bool.nativesChooseWidgetInstanceCtaRadius)) {
                    // Every corner gets the same 5dp radius; cornerRadii takes eight values, an x
                    // and a y radius for each of the four corners.
                    val radius = CMSHelperFunctions.convertDpToPixel(5F, activity)
                    gradientDrawable.cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
                }
                gradientDrawable.setColor(ContextCompat.getColor(activity, R.color.nativesChooseWidgetInstanceCtaBgdColor))
                if (context.resources.getBoolean(R.bool.nativesChooseWidgetInstanceCtaStroke)) {
                    // 3dp in pixels, truncated to Int; at a density of 2.0 this gives a 6px
                    // stroke.
                    val converted = CMSHelperFunctions.convertDpToPixel(3F, activity)
                    gradientDrawable.setStroke(converted.toInt(),ContextCompat.getColor(activity, R.color.nativesChooseWidgetInstanceCtaStrokeColor))
                }
                nativeCTA.background = gradientDrawable
                nativeCTA.setTextColor(ContextCompat.getColor(activity, R.color.nativesChooseWidgetInstanceCtaTextColor))
                nativeTitle.setTextColor(ContextCompat.getColor(activity, R.color.nativesChooseWidgetInstanceTitleColor))
                adView.setBackgroundColor(ContextCompat.getColor(activity, R.color.nativesChooseWidgetInstanceBgdColor))
                // Only the title, the CTA and the media container are registered as clickable.
                val clickableViews = ArrayList<View>()
                clickableViews.add(nativeTitle)
                clickableViews.add(nativeCTA)
                clickableViews.add(nativeMediaView)
                cmsAd.prepareNativeAdView(
                    activity,
                    adView,
                    null,
                    nativeMediaView,
                    nativeTitle,
                    nativeCTA,
                    nativeAdLabelContainer,
                    nativeMustIncludeContainer,
                    clickableViews
                )
                rlNativeAdHolder.addView(adView)
                // Reports the ad as used only after it has been added to the holder.
                CMSMain.nativeAdUsed(activity, cmsAd.getAdID())
                nativeAdAdded = true
                // Returning here skips the removeNativeAd call below, which would reset
                // nativeAdAdded to false.
                return
            }
        }
        removeNativeAd()
    }

    /**
     * Only resets the flag; the holder's children and visibility stay as they are.
     */
    fun removeNativeAd() {
        nativeAdAdded = false
    }

}
