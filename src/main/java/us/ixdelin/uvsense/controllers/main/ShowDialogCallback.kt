/*
 * Adapts two lambdas to ErrorDialog.Callback: the first runs on the positive button, the second on
 * the negative.
 */
package us.ixdelin.uvsense.controllers.main

import us.ixdelin.uvsense.views.ErrorDialog

class ShowDialogCallback(private val onPositiveClick: () -> Unit, private val onNegativeClick: () -> Unit) : ErrorDialog.Callback {
    override fun onPositiveButtonClick() = onPositiveClick()

    override fun onNegativeButtonClick() = onNegativeClick()
}
