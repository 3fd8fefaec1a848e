/*
 * Runs the app's entry screen without a device by resolving the package's MAIN launcher intent and
 * starting that activity through setup. It then walks the view tree depth first, then draws the
 * decor view into a bitmap and writes it as PNG. Native graphics mode makes the drawing produce
 * real pixels.
 */
package com.zendaren

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app under Robolectric, its host here: the launcher activity that the manifest
 * declares, whose shown texts it prints and whose picture it saves to target/home-screen.png.
 * Not one of the tests: run it with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails the run unless exactly one activity answers the launcher intent.
        val launcher = app.packageManager.queryIntentActivities(launch, 0).single().activityInfo.name
        // Class.forName gives an untyped class, so it is cast to an Activity class.
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launcher) as Class<Activity>, launch).setup().get()
        println("${app.applicationInfo.loadLabel(app.packageManager)}: $launcher")
        printTexts(activity.window.decorView)

        val root = activity.window.decorView
        // The size is the decor view's after setup's layout; createBitmap throws if either side is
        // 0.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        val file = File("target/home-screen.png")
        // The path is relative to the working directory; PNG is lossless, so the quality of 100
        // has no effect.
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        // Prints only texts that are shown and not empty, each indented by two spaces.
        if (view is TextView && view.isShown && view.text.isNotEmpty()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
