/*
 * Stores a step's drawable name and resolves it by reflection on R.drawable to a resource id.
 */
package com.models

import com.zendaren.R

class TutorialStep {
    private lateinit var imageName: String

    fun TutorialStep(imageResId: String) {
        imageName = imageResId
    }

    fun getImageResId(): Int {
        return try {
            // Any failure yields 0, including a name that matches no field or an imageName never
            // set, since reading an unset lateinit throws inside the try.
            R.drawable::class.java.getField(imageName).getInt(null)
        } catch (e: Exception) {
            0
        }
    }

    fun setImageName(imageName: String) {
        this.imageName = imageName
    }
}
