/*
 * On a click, records a dashboard scan event, then asks HomeActivity to check NFC and run
 * ScanTagOrCalibrateAction, which holds this listener.
 */
package us.ixdelin.uvsense.controllers.main

import android.view.View

import us.ixdelin.uvsense.analytics.Action
import us.ixdelin.uvsense.analytics.Category
import us.ixdelin.uvsense.analytics.tagEvent

internal class ScanClickListener(val activity: HomeActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        tagEvent(Category.DASHBOARD, Action.SELECT, "scan")
        activity.checkAndOpenNFCReader(ScanTagOrCalibrateAction(this))
    }
}
