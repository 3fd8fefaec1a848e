/*
 * Holds a named tutorial and its steps, kept in the order addStep receives them.
 */
package com.models

class Tutorial {


    val tutorialSteps = ArrayList<TutorialStep>()

    lateinit var name: String

    fun addStep(tutorialStep: TutorialStep) {
        tutorialSteps.add(tutorialStep)
    }


}
