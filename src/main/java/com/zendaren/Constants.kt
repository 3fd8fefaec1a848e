/*
 * Defines two string keys shared across the package's code.
 */
package com.zendaren

const val CLICKED_IN_POPUP_WIDGET_ID = "clicked_in_popup_widget"
const val CLICKED_ANIMATION_WIDGET_ID = "clicked_animation_widget"
