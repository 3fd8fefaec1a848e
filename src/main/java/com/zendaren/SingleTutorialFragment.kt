/*
 * Renders one tutorial's steps in a list. The tutorial is chosen by the "tutorialId" argument, or
 * 0 if that is absent, and an ad placeholder is inserted at index 1 when there are at least two
 * steps. onCreateView must run before the other methods, because they use the lateinit adapter it
 * creates. refreshNativeAds puts fresh ad items into the tracked slots after a delay,
 * removeNativeAds blanks those slots at once, and nativeAdAdded checks whether the ad count
 * matches the number of slots.
 */
package com.zendaren

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meldeto.AdapterWithNative
import com.meldeto.TutorialStepsAdapter
import com.raltefen.TutorialsParser

class SingleTutorialFragment : Fragment() {

    lateinit var tutorialStepsAdapter: TutorialStepsAdapter
    var mData = ArrayList<Any>()
    var nativePositions: MutableList<Int> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val pos = arguments?.getInt("tutorialId") ?: 0
        nativePositions.clear()
        mData.clear()
        // The argument must be a valid index into the parsed tutorials list, or this throws.
        mData.addAll(TutorialsParser.getTutorials()[pos].tutorialSteps)
        nativePositions.add(1)
        for (index in 0..nativePositions.size - 1) {
            if (nativePositions[index] < mData.size) {
                mData.add(nativePositions[index], AdapterWithNative.NativeAdItem())
            }
        }

        val nativeAdSettings = AdapterWithNative.NativeAdSettings()

        nativeAdSettings.bgdColor = ContextCompat.getColor(context!!, R.color.nativesTutorialBgdColor)
        nativeAdSettings.ctaBgdColor = ContextCompat.getColor(context!!, R.color.nativesTutorialCtaBgdColor)
        nativeAdSettings.ctaStrokeColor = ContextCompat.getColor(context!!, R.color.nativesTutorialCtaStrokeColor)
        nativeAdSettings.ctaTextColor = ContextCompat.getColor(context!!, R.color.nativesTutorialCtaTextColor)
        nativeAdSettings.titleColor = ContextCompat.getColor(context!!, R.color.nativesTutorialTitleColor)
        nativeAdSettings.radius = resources.getBoolean(R.bool.nativesTutorialCtaRadius)
        nativeAdSettings.stroke = resources.getBoolean(R.bool.nativesTutorialCtaStroke)

        tutorialStepsAdapter = TutorialStepsAdapter(
            activity,
            mData,
            nativeAdSettings,
            true
        )
        val rootView = inflater.inflate(R.layout.fragment_tutorial_list_item, container, false)
        val rvTutorialSteps: RecyclerView = rootView.findViewById(R.id.rvTutorialSteps)

        rvTutorialSteps.layoutManager = LinearLayoutManager(context)
        rvTutorialSteps.adapter = tutorialStepsAdapter

        return rootView
    }

    fun refreshNativeAds() {
        // Handler() binds to the calling thread's looper, so this must be called from a thread
        // that has one. The swap runs 250 ms later.
        Handler().postDelayed({
            for (index in 0..nativePositions.size - 1) {
                if (mData.size > nativePositions[index]) {
                    // set replaces the item in place, so steps keep their indices. Slots beyond
                    // the list, as in a one-step tutorial, are left alone.
                    mData.set(nativePositions[index], AdapterWithNative.NativeAdItem())
                }
            }
            if (tutorialStepsAdapter != null) {
                tutorialStepsAdapter.notifyDataSetChanged()
            }
        }, 250)
    }

    fun removeNativeAds() {
        for (index in 0..nativePositions.size - 1) {
            if (mData.size > nativePositions[index]) {
                mData.set(nativePositions[index], AdapterWithNative.EmptyItem())
            }
        }
        if (tutorialStepsAdapter != null) {
            // Any exception from the notify call is swallowed, which leaves the data changed but
            // the list view possibly stale.
            try {
                tutorialStepsAdapter.notifyDataSetChanged()
            } catch (e: Exception) {

            }
        }
    }

    fun nativeAdAdded(): Boolean {
        var ads = 0
        for (m in 0..mData.size - 1) {
            if (mData.get(m) is AdapterWithNative.NativeAdItem) {
                ads++
            }
        }
        // True only when the count of ad items equals the slot count. Three steps give one ad and
        // true; after removeNativeAds there are 0 ads, so false; a one-step tutorial never had an
        // ad, so it is also false.
        return ads == nativePositions.size
    }
}
