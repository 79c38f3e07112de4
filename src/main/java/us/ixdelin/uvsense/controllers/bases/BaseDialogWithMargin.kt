/*
 * Variant of BaseDialog that uses a margin style and positions its window from an optional gravity
 * argument. The window is offset by a small fraction of the screen width.
 */
package us.ixdelin.uvsense.controllers.bases

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import us.ixdelin.uvsense.R

open class BaseDialogWithMargin : BaseDialog() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called after super.onCreate, so this style replaces the one BaseDialog set.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnimWithMargin)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)

        val window: Window = dialog.window
        val windowAttributes: WindowManager.LayoutParams = window.getAttributes()
        val arguments: Bundle? = this.getArguments()
        // Without arguments or without the key, the window falls back to the bottom, the same as
        // BaseDialog.
        if (arguments != null && arguments.containsKey(BaseDialog.BC_GRAVITY_KEY)) {
            windowAttributes.gravity = arguments.getInt(BaseDialog.BC_GRAVITY_KEY)
        } else {
            windowAttributes.gravity = Gravity.BOTTOM
        }

        // The offset is 1.25% of the screen width, truncated: on a screen 1080 px wide, 13.5
        // becomes 13 px.
        windowAttributes.y = (0.0125 * resources.displayMetrics.widthPixels).toInt()
        val dialogWindow: Window = dialog.window
        dialogWindow.attributes = windowAttributes

        dialog.window.setBackgroundDrawableResource(R.color.black_transparent)
        return dialog
    }

}
