/*
 * A loading dialog with a spinning progress wheel, a message and an optional close button.
 * newInstance puts the message and the close-button flag into the fragment arguments.
 * onViewCreated reads them back into the views, starts the spinner and wires the close button to
 * the callback passed to setOnClose.
 */
package us.ixdelin.uvsense.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.todddavies.components.progressbar.ProgressWheel
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.controllers.bases.BaseDialogWithMargin

class LoadingDialog : BaseDialogWithMargin() {

    /**
     * Kept only in memory, not in the arguments, so a dialog the system recreates has no callback
     * until setOnClose is called again.
     */
    private var onCloseClicked: (() -> Unit)? = null

    companion object {

        private const val LOADING_MSG: String = "loading_msg"
        private const val SHOW_CLOSE_BUTTON: String = "show_close_button"

        /**
         * Storing the values in arguments means the message and flag are restored when the
         * fragment is recreated.
         */
        fun newInstance(loadingMsg: String, shouldShowCloseButton: Boolean): LoadingDialog {

            val dialog = LoadingDialog()
            val args = Bundle()
            args.putString(LOADING_MSG, loadingMsg)
            args.putBoolean(SHOW_CLOSE_BUTTON, shouldShowCloseButton)
            dialog.arguments = args

            return dialog
        }
    }

    fun setOnClose(onClose: (() -> Unit)?) {

        this.onCloseClicked = onClose
    }

    /**
     * Does nothing while the fragment has no view, such as before onCreateView or after the view
     * is destroyed.
     */
    fun updateProgressText(progressText: String) {

        view?.findViewById<CustomFontTextView>(R.id.tv_dialog_message)?.text = progressText
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.dialog_loading, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setup()
        setListeners()
    }

    private fun setup() {

        // The !! relies on view already being the inflated layout when onViewCreated calls this.
        view!!.findViewById<CustomFontTextView>(R.id.tv_dialog_message).text = arguments?.getString(LOADING_MSG)

        // Missing arguments or a missing flag leave the close button hidden, because getBoolean
        // returns false for an absent key.
        if (arguments != null && arguments!!.getBoolean(SHOW_CLOSE_BUTTON)) {

            view!!.findViewById<ImageView>(R.id.iv_close_dialog).visibility = View.VISIBLE
        } else {

            view!!.findViewById<ImageView>(R.id.iv_close_dialog).visibility = View.GONE
        }

        view!!.findViewById<ProgressWheel>(R.id.pb_infinite).setSpinSpeed(5f)
        view!!.findViewById<ProgressWheel>(R.id.pb_infinite).startSpinning()
    }

    private fun setListeners() {

        // The listener reads onCloseClicked at click time, so setOnClose can be called before or
        // after the view exists.
        view!!.findViewById<ImageView>(R.id.iv_close_dialog).setOnClickListener {

            onCloseClicked?.invoke()
        }
    }
}
