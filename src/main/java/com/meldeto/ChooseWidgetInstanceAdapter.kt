/*
 * Shows one selectable row per widget id, with the first frame of that widget's saved animation
 * and a 1-based label. Each row keeps its widget id as the container's tag. Tapping a row saves
 * that id to the SHARED_PREFS preferences, passes it to the listener, dismisses the popup without
 * finishing, and refreshes the activity's rvSpinnerGrid.
 */
package com.meldeto

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.vallaTor.ChooseWidgetInstancePopup
import com.vallaTor.IChangeWidgetId
import com.zendaren.CLICKED_IN_POPUP_WIDGET_ID
import com.zendaren.R

/**
 * widgetIds drives every row, so bind must only get positions below widgetIds.size.
 */
class ChooseWidgetInstanceAdapter(mA: Activity?, myData: ArrayList<Any>?, settings: AdapterWithNative.NativeAdSettings?, bigNative: Boolean, widgetIds: ArrayList<String>, popupRef: ChooseWidgetInstancePopup, listener: IChangeWidgetId) :
    AdapterWithNative(mA, myData, settings, bigNative) {
    var activity: Activity? = null
    var myData: ArrayList<Any>? = null
    var widgetIds: ArrayList<String>
    var popupRef: ChooseWidgetInstancePopup
    var listener: IChangeWidgetId
    override fun createViewHolder(mInflater: LayoutInflater?, parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val item = LayoutInflater.from(parent!!.context).inflate(R.layout.layout_widget_selection_dialog_row, parent, false)
        return WidgetInstanceItem(item)
    }

    override fun bind(mHolder: RecyclerView.ViewHolder, position: Int) {
        val sharedPreferences = activity!!.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)
        // The saved animation name is looked up per widget under "animationName_<id>", and a
        // missing or empty value falls back to "spinner_1_".
        var animName = sharedPreferences.getString("animationName_" + widgetIds[position], "")!!
        if (animName.isEmpty()) {
            animName = "spinner_1_"
        }
        val holder = mHolder as WidgetInstanceItem
        // The frame name is the animation name plus "1", so "spinner_1_" resolves to the drawable
        // "spinner_1_1".
        holder.widgetSelectionImage.setImageResource(mActivity.resources.getIdentifier("${animName}1", "drawable", activity!!.packageName))
        holder.widget_selection_text.text = activity!!.getString(R.string.txtWidget) + " " + (position + 1)
        // The click handler reads the widget id from the tag, not from position, and toInt()
        // throws if the stored id string is not numeric.
        holder.widget_selection_container.tag = widgetIds[position]
        holder.widget_selection_container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val selectedWidgetId = (view.tag as String).toInt()
                Log.i("Proba", "ChooseWidgetInstanceAdapter,bind(), selectedWidgetId = $selectedWidgetId")
                activity!!.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit()
                    .putInt(CLICKED_IN_POPUP_WIDGET_ID, selectedWidgetId).commit()
                listener?.widgetIdChanged(selectedWidgetId)
                // The flag is set before dismiss() is called.
                popupRef.setIfShouldFinish(false)
                popupRef.dismiss()
                // This rebinds whatever adapter the activity's rvSpinnerGrid currently holds, if
                // it has one.
                activity!!.findViewById<RecyclerView>(R.id.rvSpinnerGrid).adapter?.notifyDataSetChanged()
            }
        })
    }

    class WidgetInstanceItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var widgetSelectionImage: ImageView = itemView.findViewById(R.id.widget_selection_image)
        var widget_selection_text: TextView = itemView.findViewById(R.id.widget_selection_text)
        var widget_selection_container: FrameLayout = itemView.findViewById(R.id.widget_selection_container)
    }

    /**
     * activity takes mA unchanged, and because bind dereferences it with !!, mA must not be null.
     */
    init {
        this.activity = mA
        this.myData = myData
        this.widgetIds = widgetIds
        this.popupRef = popupRef
        this.listener = listener
    }
}
