/*
 * Shows one tutorial image per row. It casts each entry of its own myData to TutorialStep and sets
 * the holder's ImageView from that step's getImageResId().
 */
package com.meldeto

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.zendaren.R
import com.models.TutorialStep

/**
 * Every entry bind reaches must be a TutorialStep, or the cast in bind throws ClassCastException.
 */
class TutorialStepsAdapter(mA: Activity?, myData: ArrayList<Any>?, settings: AdapterWithNative.NativeAdSettings?, bigNative: Boolean) :
    AdapterWithNative(mA, myData, settings, bigNative) {
    /**
     * init fills this from the constructor argument, and bind reads it with !!, so a null list
     * fails on the first bind.
     */
    var myData: ArrayList<Any>? = null

    override fun createViewHolder(mInflater: LayoutInflater?, parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val item = LayoutInflater.from(parent!!.context).inflate(R.layout.item_tutorial, parent, false)
        return TutorialStepItem(item)
    }

    override fun bind(mHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = mHolder as TutorialStepItem
        val item = myData!!.get(position) as TutorialStep
        holder.imgTutorial.setImageResource(item.getImageResId())
    }

    class TutorialStepItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgTutorial: ImageView

        /**
         * The ImageView is looked up once per holder and then reused on every bind.
         */
        init {
            imgTutorial = itemView.findViewById(R.id.imgTutorial)
        }
    }

    init {
        this.myData = myData
    }
}
