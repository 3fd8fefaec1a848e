/*
 * Checks that tapping each of NumberCheckActivity's three letter views shows a toast with that
 * letter.
 */
package com.zendaren

import com.vallaTor.mHelpers.NumberCheckActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NumberCheckActivityTest {
    @Test
    fun eachLetterToastsItself() {
        val activity = Robolectric.buildActivity(NumberCheckActivity::class.java).setup().get()
        for ((id, letter) in listOf(R.id.numberA to "A", R.id.numberB to "B", R.id.numberC to "C")) {
            activity.findViewById<android.view.View>(id).performClick()
            // The latest toast is read after every tap, so each view must toast its own letter.
            assertEquals(letter, ShadowToast.getTextOfLatestToast())
        }
    }
}
