/*
 * Shows an error dialog whose heading, message and button labels are stored by newInstance in the
 * fragment arguments Bundle. onViewCreated inflates nothing new: it copies those strings into the
 * inflated layout and hides the negative button when no text was given. Each button click first
 * closes the dialog, through baseActivity when one is present or dismissAllowingStateLoss
 * otherwise, and then notifies the optional callback. The callback is a plain field rather than an
 * argument, so it is not restored with the Bundle.
 */
package us.ixdelin.uvsense.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.controllers.bases.BaseDialogWithMargin

class ErrorDialog : BaseDialogWithMargin() {

    /**
     * A null value means the buttons only close the dialog and report nothing.
     */
    var callback: Callback? = null

    companion object {

        private const val TITLE = "error_title"
        private const val MSG = "error_msg"
        private const val POS_BTN_TEXT = "positive_button"
        private const val NEG_BTN_TEXT = "negative_button"

        /**
         * Leaving negative_btn_txt null stores a null string, which setup treats as the signal to
         * hide the negative button.
         */
        fun newInstance(
            title: String,
            msg: String,
            positive_btn_txt: String,
            negative_btn_txt: String? = null
        ): ErrorDialog {
            val dialog = ErrorDialog()
            val args = Bundle()
            args.putString(TITLE, title)
            args.putString(MSG, msg)
            args.putString(POS_BTN_TEXT, positive_btn_txt)
            args.putString(NEG_BTN_TEXT, negative_btn_txt)
            dialog.arguments = args
            return dialog
        }
    }

    interface Callback {
        fun onPositiveButtonClick()
        fun onNegativeButtonClick()
    }

    /**
     * JvmName avoids a JVM signature clash with the generated setter of the callback property,
     * which takes the same parameter type.
     */
    @JvmName("setNonNullCallback") fun setCallback(callBack: Callback) {
        this.callback = callBack
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_error, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setup()
        setListeners()
    }

    private fun setup() {
        requireView()
            .findViewById<CustomFontTextView>(R.id.dialogErrorHeading).text =
            arguments?.getString(TITLE)
        requireView()
            .findViewById<CustomFontTextView>(R.id.dialogErrorMessage).text =
            arguments?.getString(MSG)
        requireView()
            .findViewById<CustomFontTextView>(R.id.dialogErrorPositiveButton).text =
            arguments?.getString(POS_BTN_TEXT)
        // Example: newInstance("Error", "No data", "OK") leaves NEG_BTN_TEXT null, so the negative
        // button becomes GONE and cannot be clicked.
        if (arguments?.getString(NEG_BTN_TEXT) == null) {
            requireView()
                .findViewById<CustomFontTextView>(R.id.dialogErrorNegativeButton).visibility =
                View.GONE
        } else {
            requireView()
                .findViewById<CustomFontTextView>(R.id.dialogErrorNegativeButton).text =
                arguments?.getString(NEG_BTN_TEXT)
        }
    }

    private fun setListeners() {

        requireView()
            .findViewById<CustomFontTextView>(R.id.dialogErrorPositiveButton)
            .setOnClickListener {
                // The close request comes before the callback, so any dialog the callback opens
                // appears after this one is already closing; dismissAllowingStateLoss does not
                // throw if state was already saved.
                if (baseActivity != null) baseActivity?.closeDialog(this)
                else dismissAllowingStateLoss()
                callback?.onPositiveButtonClick()
            }

        requireView()
            .findViewById<CustomFontTextView>(R.id.dialogErrorNegativeButton)
            .setOnClickListener {
                if (baseActivity != null) baseActivity?.closeDialog(this)
                else dismissAllowingStateLoss()
                // Runs only when negative text was supplied, since otherwise the button is GONE.
                callback?.onNegativeButtonClick()
            }
    }
}
