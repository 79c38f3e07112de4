/*
 * A non-cancelable dialog that shows a message across the full width over a translucent background
 * and closes only through its acknowledgement control. message can be set before or after the view
 * exists: the setter updates the text view when there is one, and onViewCreated copies in the
 * stored value. Closing is handed to dialogFragmentClose.
 */
package us.ixdelin.uvsense.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.controllers.bases.DialogFragmentClose
import us.ixdelin.uvsense.views.CustomFontTextView
import us.ixdelin.uvsense.views.EllipsizingTextView

class FullScreenNotificationDialog : BaseDialogFragment() {

    var message: String = ""
        set(value) {
            field = value
            // Before onCreateView the view is null, so only the field is stored, and onViewCreated
            // shows it later.
            view?.findViewById<EllipsizingTextView>(R.id.tv_notification_text)?.text = field
        }

    var dialogFragmentClose: DialogFragmentClose? = null

    init {
        // Back presses and outside touches won't dismiss, so the button is the only way out.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.setBackgroundDrawableResource(R.color.black_transparent)
        }
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, once the dialog's window exists, to span the full width while the height
        // wraps the content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_full_screen_notification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<EllipsizingTextView>(R.id.tv_notification_text).text = message

        view.findViewById<CustomFontTextView>(R.id.tv_well_noted)
                .setOnClickListener {
                    // Dismissal is left to the listener; with none set, the tap does nothing.
                    dialogFragmentClose?.closeDialog(this)
                }
    }
}
