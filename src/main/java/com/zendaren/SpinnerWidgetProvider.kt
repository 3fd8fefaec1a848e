/*
 * Drives a home-screen widget that shows a frame-by-frame spinner animation, with all of its state
 * kept in the private "SHARED_PREFS" file. Both onUpdate and the STOP_ANIMATION broadcast end in
 * updateAnimations. That method reads the widget's animation name and whether its id is in the
 * "startedIds" set, then builds and pushes the RemoteViews. A tap on the flipper broadcasts
 * STOP_ANIMATION back to this provider, which toggles that id and redraws. Settings stored under
 * the "_-1" key suffix move to a widget id when the first widget is enabled, and move back to
 * "_-1" when widgets are deleted.
 */
package com.zendaren

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.util.Log
import android.view.View
import android.widget.RemoteViews

/**
 * Intent extra key that carries the widget id in both the start/stop broadcast and the settings
 * activity intent.
 */
const val CLICKED_WIDGET_ID = "CLICKED_WIDGET_ID"
/**
 * Only the presence of this key is checked in onUpdate; its stored value is never read.
 */
const val COPY_PREFS_FROM_NO_WIDGET_TO_FIRST_WIDGET = "copy_prefs_from_no_widget_to_first_widget"

/**
 * Implementation of App Widget functionality.
 */
class SpinnerWidgetProvider : AppWidgetProvider() {
    /**
     * Rebuilt from scratch on every updateAnimations call, so no views carry over from one widget
     * to another.
     */
    lateinit var views: RemoteViews
    private var widgetFlipperId: Int = 0

    /**
     * Sets the flag so that the next onUpdate moves the keys ending in "_-1" onto the new widget's
     * id.
     */
    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        //ako je ovo prvi novi widget i ako imamo vec widgete, prekopiraj podatke
        val sharedPrefs = context?.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)
        sharedPrefs?.edit()?.apply {
            putBoolean(COPY_PREFS_FROM_NO_WIDGET_TO_FIRST_WIDGET, true)
        }?.apply()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        Log.i("Proba", "onReceive()")
        // The action string must match the one set in createStartStopPendingIntent.
        if ("STOP_ANIMATION" == intent?.action) {
            val ids =  HashSet<String>()
            // A missing extra yields -1, which skips the toggle and the redraw.
            val widgetId = intent?.extras?.getInt(CLICKED_WIDGET_ID, -1) ?: -1
            val sharedPrefs = context?.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)
            val strings = sharedPrefs!!.getStringSet("startedIds", HashSet())
            // The set is copied because the instance returned by getStringSet must not be
            // modified, and writing a new set makes the change persist.
            ids.addAll(strings!!)
            if (widgetId > -1) {
                // This toggles the id: with startedIds {"4"}, a tap on widget 4 leaves {} and
                // stops it, while a tap on widget 9 gives {"4","9"}.
                if (ids.contains(widgetId.toString())) {
                    ids.remove(widgetId.toString())
                } else {
                    ids.add(widgetId.toString())
                }
                sharedPrefs.edit().apply{
                    putStringSet("startedIds", ids)
                }.apply()
                // apply updates the in-memory preferences at once, so this redraw already sees the
                // new started state.
                updateAnimations(context, widgetId)
            }
        }
    }

    /**
     * Builds the widget's RemoteViews. When the widget is started it shows every animation frame
     * with the settings button hidden; otherwise it shows only frame 1 with the settings button
     * visible. It also stores the current widget ids and pushes the views to the manager.
     */
    private fun updateAnimations(context: Context?, appWidgetId: Int ) {
        Log.i("Proba", "updateAnimations()")
        val sharedPrefs = context!!.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)
        var animationName: String? = sharedPrefs!!.getString("animationName_" + appWidgetId, "")

        if (animationName?.isEmpty() == true) {
            // A missing or empty name falls back to this drawable prefix.
            animationName = "spinner_1_"
        }

        widgetFlipperId = R.id.widget_flipper
        /*  Get the layout resource file of your widget  */
        views = RemoteViews(context.packageName, R.layout.layout_widget)
        // Frame interval in milliseconds passed to the flipper.
        val flipInterval = 25
        /*  Set the flipping time interval.   */
        views.setInt(widgetFlipperId, "setFlipInterval", flipInterval)
        views.setViewVisibility(widgetFlipperId, View.VISIBLE)


        // ako je started onda prikazati sve frameove (btnSettings nije vidljiv), u suprotnom samo onaj sa oznakom 1 (btnSettings je vidljiv)
        val strings = sharedPrefs!!.getStringSet("startedIds", HashSet())

        if (strings!!.contains(appWidgetId.toString())) {
            views.removeAllViews(widgetFlipperId)
            val numOfFrames = context.resources.getInteger(R.integer.numOfFrames)
            // Each frame resolves by name: prefix "spinner_1_" and frame 3 look up drawable
            // "spinner_1_3". getIdentifier returns 0 when nothing matches, so missing frames are
            // skipped.
            for (frame in 1..numOfFrames) {
                val resources: Resources = context.resources
                val fileResourceId = resources.getIdentifier(animationName + frame, "drawable", context.packageName)
                if (fileResourceId > 0) {
                    val view = RemoteViews(context.packageName, R.layout.anim_a_1)
                    view.setImageViewResource(R.id.iv_a_1, fileResourceId)
                    views.addView(widgetFlipperId, view)
                }
            }
        } else {
            val resources: Resources = context.resources
            val fileResourceId = resources.getIdentifier(animationName + "1", "drawable", context.packageName)
            if (fileResourceId > 0) {
                val view = RemoteViews(context.packageName, R.layout.anim_a_1)
                view.setImageViewResource(R.id.iv_a_1, fileResourceId)
                // The flipper is cleared only when frame 1 exists; otherwise the children from the
                // layout stay.
                views.removeAllViews(widgetFlipperId)
                views.addView(widgetFlipperId, view)
            }
        }

        //pogledaj koliko imamo widgeta i zapamti njihove ids
        val componentName = ComponentName(context, SpinnerWidgetProvider::class.java)
        val widgetManager = AppWidgetManager.getInstance(context)
        val widgetIds = widgetManager.getAppWidgetIds(componentName)
        val idsSet = HashSet<String>()
        for (widgetId in widgetIds) {
            idsSet.add(widgetId.toString())
        }
        val allWidgetsFromPrefs = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)
            .getStringSet("allWidgetIds", HashSet())
        // Equal sizes plus containsAll means the two sets are equal, so the write happens only on
        // a change. commit writes synchronously.
        if (allWidgetsFromPrefs!!.size != idsSet.size || !allWidgetsFromPrefs.containsAll(idsSet) ) {
            context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit().apply {
                putStringSet("allWidgetIds", idsSet)
            }.commit()
        }


        // A tap on the flipper sends the toggle broadcast handled in onReceive.
        views.setOnClickPendingIntent(widgetFlipperId, createStartStopPendingIntent(context, appWidgetId))


        // The same startedIds check as above decides whether the settings button is shown.
        if (strings.contains(appWidgetId.toString())) {
            //sakrij button za settings
            views.setViewVisibility(R.id.btnSettings, View.INVISIBLE)
        } else {
            views.setOnClickPendingIntent(R.id.btnSettings, createSettingsPendingIntent(context, appWidgetId))
            views.setViewVisibility(R.id.btnSettings, View.VISIBLE)
        }


        val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)
        // Nothing reaches the home screen until this call.
        appWidgetManager.updateAppWidget(appWidgetId, views)
        Log.i("Proba", "updateAnim() KRAJ")
    }

    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Log.i("Proba", "onUpdate()")
        val sharedPrefs = context?.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)
        // Only appWidgetIds[0] receives the "_-1" keys. Removing the flag afterwards makes the
        // move happen once per onEnabled.
        if (appWidgetIds!= null && sharedPrefs != null && sharedPrefs.contains(COPY_PREFS_FROM_NO_WIDGET_TO_FIRST_WIDGET)) {
            copyPrefsFromNoInstanceToFirstInstanceOrViceVersa(context,appWidgetIds[0],true)
            sharedPrefs.edit().apply{ remove(COPY_PREFS_FROM_NO_WIDGET_TO_FIRST_WIDGET) }.apply()
        }

        //update all covered widgets
        appWidgetIds?.forEach { appWidgetId ->
            updateAnimations(context, appWidgetId)
        }

    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        if(appWidgetIds!=null) {
            // Only the first deleted widget's keys return to "_-1", and the copy also removes that
            // widget's "_<id>" keys.
            copyPrefsFromNoInstanceToFirstInstanceOrViceVersa(context,appWidgetIds[0],false)


            val editor = context?.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)?.edit()
            val allWidgets = HashSet<String>()
            val allWidgetsFromPrefs = context?.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)
                ?.getStringSet("allWidgetIds", emptySet()) ?: emptySet()
            allWidgets.addAll(allWidgetsFromPrefs)
            // Per-id cleanup, collected in one editor so that a single apply saves all the
            // removals.
            appWidgetIds.forEach {widgetId ->
                if(context?.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)?.getInt(CLICKED_ANIMATION_WIDGET_ID, -1) ==  widgetId) {
                    editor?.remove(CLICKED_ANIMATION_WIDGET_ID)
                }

                if (context?.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)?.contains("animationName_" + widgetId) == true) {
                    editor?.remove("animationName_" + widgetId)
                }
                if (allWidgetsFromPrefs.contains(widgetId.toString())) {
                    allWidgets.remove(widgetId.toString())
                }
            }
            // The remaining ids overwrite the stored set, e.g. {"3","5"} minus deleted 5 leaves
            // {"3"}.
            editor?.putStringSet("allWidgetIds", allWidgets)

            editor?.apply()
        }

    }

    /**
     * Renames keys from one suffix to the other in two passes: first copy, then delete the
     * originals. With fromNoInstance true and id 7, "animationName_-1" becomes "animationName_7";
     * with false, the reverse happens. Only String, Int, Float and Boolean values are copied.
     */
    fun copyPrefsFromNoInstanceToFirstInstanceOrViceVersa(context: Context?, appWidgetId: Int, fromNoInstance: Boolean) { //fromNoInstance true, prepisi iz -1 u nove widgetId, false obrnuto
        context?.let {
            val shPref = context.getSharedPreferences(
                "SHARED_PREFS",
                Context.MODE_PRIVATE
            )
            val edit = shPref.edit()
            // The "_" keeps "animationName_11" or "animationName_-1" from matching widget 1.
            val from = if (fromNoInstance) "_-1"  else "_$appWidgetId"
            val to = if (fromNoInstance) "_$appWidgetId" else "_-1"
            val allPrefs = shPref.all
            val allPrefsKeys = allPrefs.keys.toTypedArray()
            for(key in allPrefsKeys) {
                if (key.endsWith(from)) {
                    // lastIndexOf strips only the trailing suffix, even when the same text appears
                    // earlier in the key.
                    val keyWoWidgetId = key.substring(0, key.lastIndexOf(from))
                    val keyCopy = keyWoWidgetId+to

                    when (val value = allPrefs[key]) {
                        is String -> edit.putString(keyCopy, value)
                        is Int -> edit.putInt(keyCopy, value)
                        is Float -> edit.putFloat(keyCopy, value)
                        is Boolean -> edit.putBoolean(keyCopy, value)
                    }
                }
            }
            edit.apply()

            // izbrisi prekopirane kljuceve
            with(shPref.edit()) {
                allPrefsKeys.forEach {
                    if (it.endsWith(from)) this.remove(it)
                }
                apply()
            }

        }
    }

    private fun createStartStopPendingIntent(context: Context, appWidgetId: Int): PendingIntent {
        Log.i("Logic", "Usao u createStartStopPendingIntent()")
        val intent = Intent(context, this::class.java).apply {
            action = "STOP_ANIMATION"
            putExtra(CLICKED_WIDGET_ID,appWidgetId)
        }
        // Using the widget id as the request code gives each widget its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes that intent's extra.
        return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun createSettingsPendingIntent(context: Context, appWidgetId:Int): PendingIntent {
        Log.i("Logic", "Usao u createSettingsPendingIntent()")

        val settingsIntent = Intent(context, ChooseSpinnerActivity::class.java).apply {
            putExtra(CLICKED_WIDGET_ID, appWidgetId)
            /*
             FLAG_ACTIVITY_CLEAR_TASK - zatvori stariju activity ako je ima
             FLAG_ACTIVITY_NEW_TASK - pokreni novu
             */
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_NEW_TASK
        }

        /* appWidgetId treba zbog/namjerno da ima razlicit requestCode i da pravi novi pending intent za svaki widget.
           Da nije bilo requestCode bi bio uvijek 0 i isti extra za svaki widget
         */

        return PendingIntent.getActivity(context,appWidgetId,settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }


}
