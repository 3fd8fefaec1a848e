/*
 * Shows a grid of animation choices, with a check mark on the selected one. Only Int items in
 * myData, which are animation numbers, are drawn; bind skips every other item. The selection is
 * stored in SHARED_PREFS under "positionOfSelected" as an animation number. If no selection is
 * stored, it is taken from the animation saved for the widget under CLICKED_ANIMATION_WIDGET_ID. A
 * tap stores the new number and redraws the old and new rows.
 */
package com.meldeto

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zendaren.CLICKED_ANIMATION_WIDGET_ID
import com.zendaren.R

class SpinnerAdapter(mA: Activity?, myData: ArrayList<Any>?, settings: AdapterWithNative.NativeAdSettings?, bigNative: Boolean) :
    AdapterWithNative(mA, myData, settings, bigNative) {
    /**
     * This is set in createViewHolder, so bind depends on a holder having been created first;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    var myData: ArrayList<Any>? = myData

    /**
     * The count comes from this class's own myData and fails if that list is null.
     */
    override fun getItemCount(): Int {
        return myData!!.size
    }

    override fun createViewHolder(mInflater: LayoutInflater, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val item = LayoutInflater.from(parent.context).inflate(R.layout.spinner_item, parent, false)
        return SpinnerItem(item)
    }

    override fun bind(mHolder: RecyclerView.ViewHolder, position: Int) {
        if (myData?.get(position) is Int) {
            var selectedBackground = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)
                .getInt("positionOfSelected", -1)
            // If the stored value is below 1, no valid selection is stored, so it is taken from
            // the widget's saved animation name.
            if (selectedBackground < 1) {
                val clickedWidgetId = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)
                    .getInt(CLICKED_ANIMATION_WIDGET_ID, -1)
                val prefs = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)
                var animName = prefs.getString("animationName_" + clickedWidgetId, "")!!
                if (animName.isEmpty()) {
                    animName = "spinner_1_"
                }
                // For "spinner_3_", split gives ["spinner", "3", ""], and the last non-empty part,
                // "3", makes selectedBackground 3.
                val parts = animName.split("_")
                // the spinner number is the last non-empty part, e.g. "spinner_1_" -> "1"
                val spinnerNum = parts.lastOrNull { it.isNotEmpty() } ?: ""
                // toInt() throws if that part is not a number.
                if (spinnerNum.isNotEmpty()) selectedBackground = spinnerNum.toInt()
            }
            val holder = mHolder as SpinnerItem
            // The background drawable is "spinner_<item>_1", so item 2 uses spinner_2_1.
            holder.clRoot.setBackgroundResource(context.resources.getIdentifier("spinner_" + mData[position] + "_1", "drawable", context.packageName))
            // Holders are recycled, so the check mark is hidden first and shown again only on the
            // matching row.
            holder.rbSelected.visibility = View.INVISIBLE
            // If nothing resolved to 1 or more, the first animation counts as selected.
            if (selectedBackground < 1) selectedBackground = 1
            val animNumber = myData?.get(position) as Int
            if (animNumber == selectedBackground) {
                holder.rbSelected.visibility = View.VISIBLE
                // The resolved number is saved, so later binds and clicks read it directly and do
                // not work it out again.
                context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit()
                    .putInt("positionOfSelected", selectedBackground).commit()
            }
            holder.clRoot.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The value is read again from preferences because the one captured when the
                    // row was bound may be out of date after other taps.
                    selectedBackground = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)
                        .getInt("positionOfSelected", -1)
                    // The old row is found by its value, because preferences hold an animation
                    // number, not a position; redrawing it hides its check mark.
                    val oldPosition = myData?.indexOf(selectedBackground) ?: 0
                    notifyItemChanged(oldPosition)
                    selectedBackground = animNumber
                    context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit()
                        .putInt("positionOfSelected", selectedBackground).commit()
                    // The tapped row is redrawn, and its bind now finds a match and shows the
                    // check mark.
                    val newPosition = myData?.indexOf(selectedBackground) ?: 0
                    notifyItemChanged(newPosition)
                }
            })
        }
    }

    class SpinnerItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rbSelected: ImageView = itemView.findViewById(R.id.rbSelected)
        var clRoot: ConstraintLayout = itemView.findViewById(R.id.clRoot)
        var viewItem: View = itemView
    }
}
