/*
 * Adapts a lambda to ErrorDialog.Callback: the positive button runs it, the negative button does
 * nothing.
 */
package us.ixdelin.uvsense.controllers.profile

import us.ixdelin.uvsense.views.ErrorDialog

class ShowErrorDialogCallback(private val positiveAction: () -> Unit) : ErrorDialog.Callback {
    override fun onPositiveButtonClick() {
        positiveAction()
    }

    override fun onNegativeButtonClick() {
        //No action for negative button
    }
}
