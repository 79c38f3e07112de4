package us.ixdelin.uvsense.controllers.main

import us.ixdelin.uvsense.views.ErrorDialog

/**
 * <h1>DashboardFragmentErrorDialogCallback</h1>
 * Error dialog callback for the dashBoard fragment
 *
 */

class DashboardFragmentErrorDialogCallback : ErrorDialog.Callback {

    /**
     * onPositiveButtonClick ... does nothing
     *
     */
    override fun onPositiveButtonClick() {
        // do nothing
    }

    /**
     * onNegativeButtonClick ... does nothing
     *
     */
    override fun onNegativeButtonClick() {
        // do nothing
    }
}
