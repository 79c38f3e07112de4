/*
 * ErrorDialog.Callback that runs the given lambda on the positive button and ignores the negative
 * button.
 */
package us.ixdelin.uvsense.controllers.main

import us.ixdelin.uvsense.views.ErrorDialog

class ShowInfoDialogCallback(private val onPositiveButtonClick : () -> Unit) : ErrorDialog.Callback {
    override fun onPositiveButtonClick() = onPositiveButtonClick.invoke()

    override fun onNegativeButtonClick() {
        // Do nothing.
    }
}
