/*
 * Callback the popup hands to its adapter to report a chosen widget id.
 */
package com.vallaTor

interface IChangeWidgetId {
    fun  widgetIdChanged(newWidgetId : Int)
}
