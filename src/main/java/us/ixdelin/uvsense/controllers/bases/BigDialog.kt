/*
 * Shows a full-size dialog with a title, message, image and two buttons, all read from the
 * arguments Bundle that newInstance fills. Once the view is inflated, onViewCreated first writes
 * those values into the layout and then wires both buttons to the callback. The callback lives
 * only in a field, so it must be set through setCallBack after creation and again whenever the
 * framework recreates the fragment. Without a callback, clicks do nothing.
 */
package us.ixdelin.uvsense.controllers.bases

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.dialogs.BaseDialogFragment
import us.ixdelin.uvsense.views.CustomFontButton
import us.ixdelin.uvsense.views.CustomFontTextView

open class BigDialog : BaseDialogFragment() {

    companion object {
        private const val DIALOG_TITLE = "dialog_title"
        private const val DIALOG_MSG = "dialog_msg"
        private const val DIALOG_POSITIVE_BUTTON = "dialog_positive_button"
        private const val DIALOG_NEGATIVE_BUTTON = "dialog_negative_button"
        private const val DIALOG_IMAGE_RESOURCE = "dialog_image_resource"
        /**
         * Stores every value in the arguments so they survive recreation; imageResource is a
         * drawable resource id that is shown in the ImageView.
         */
        fun newInstance(
            title: String,msg: String,
            positiveButton: String,
            negativeButton: String,
            imageResource: Int
        ) = BigDialog().apply {
            Bundle().apply {
                putString(DIALOG_TITLE, title)
                putString(DIALOG_MSG, msg)
                putString(DIALOG_POSITIVE_BUTTON, positiveButton)
                putString(DIALOG_NEGATIVE_BUTTON, negativeButton)
                putInt(DIALOG_IMAGE_RESOURCE, imageResource)
            }.also {
                arguments = it
            }
        }
    }

    interface CallBack{
        fun onPositiveBtnClicked()
        fun onNegativeBtnClicked()
    }

    private var callBack: CallBack? = null

    public fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Uses the black_transparent colour as the window background behind the inflated
            // layout.
            window.setBackgroundDrawableResource(R.color.black_transparent)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.location_permission_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView()
        setListeners()
    }

    private fun setupView() {
        // With no arguments nothing is set, and a missing string key yields null text.
        arguments?.apply {
            view!!.findViewById<CustomFontTextView>(R.id.headerText).text = getString(DIALOG_TITLE)
            view!!.findViewById<ImageView>(R.id.iv_location).setImageResource(getInt(DIALOG_IMAGE_RESOURCE))
            view!!.findViewById<CustomFontTextView>(R.id.tv_desc_text).text = getString(DIALOG_MSG)
            view!!.findViewById<CustomFontButton>(R.id.bt_allow_permission).text = getString(DIALOG_POSITIVE_BUTTON)
            view!!.findViewById<CustomFontTextView>(R.id.bt_not_allow_permission).text = getString(DIALOG_NEGATIVE_BUTTON)
        }
    }

    private fun setListeners() {
        // Both handlers only forward to the callback and do not dismiss the dialog themselves.
        view!!.findViewById<CustomFontButton>(R.id.bt_allow_permission).setOnClickListener { callBack?.onPositiveBtnClicked() }
        view!!.findViewById<CustomFontTextView>(R.id.bt_not_allow_permission).setOnClickListener { callBack?.onNegativeBtnClicked() }
    }
}
