package us.ixdelin.uvsense.controllers.bases

import android.support.v4.app.DialogFragment

/**
 * Implemented by whoever may close a dialog on its behalf (BaseActivity, the dialogs' hosts).
 */
interface DialogFragmentClose {
    fun closeDialog(dialog: DialogFragment?)
}
