/*
 * Frameless dialog base that slides in from the bottom edge of the screen over a translucent black
 * background. It also defines the argument key that subclasses read for gravity.
 */
package us.ixdelin.uvsense.controllers.bases

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.dialogs.BaseDialogFragment

open class BaseDialog : BaseDialogFragment() {

    companion object {
        /**
         * Argument key holding a Gravity int, read by BaseDialogWithMargin.
         */
        const val BC_GRAVITY_KEY = "gravity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.setGravity(Gravity.BOTTOM)
        dialog.window!!.setBackgroundDrawableResource(R.color.black_transparent)
        return dialog
    }
}
