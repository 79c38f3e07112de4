/*
 * Shows where the phone's NFC reader sits: the image for a stored location index and a device
 * name, both supplied through newInstance arguments, with all texts loaded from the app's language
 * context. Its Done and "not working" buttons report to the host activity, which must implement
 * CalibrationDoneFragmentInteractionListener or onAttach throws. The listener is held only between
 * onAttach and onDetach, so clicks outside that span are dropped by the safe calls. Back always
 * returns false, leaving the handling to the activity.
 */
package us.ixdelin.uvsense.controllers.calibration

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_calibration_done.*

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.bases.BackBaseFragment
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.NfcLocation
import us.ixdelin.uvsense.utils.getSpannableHighlightText

class CalibrationDoneFragment : BackBaseFragment() {

    private var activityInteractionListener: CalibrationDoneFragmentInteractionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_calibration_done, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView()
        setListeners()
    }

    private fun setupView() {
        // Texts are set first and do not depend on arguments.
        setTextsDynamically()
        if (arguments != null) {
            deviceNameText.text = arguments?.getString(BRAND_MODEL_NAME)
            // Finds the NfcLocation whose id equals the stored index. With no match, location is
            // null and resource 0 is passed.
            val location = NfcLocation.values().firstOrNull { it.id == arguments?.getInt(NFC_LOCATION_INDEX) }
            mobileImg.setImageResource(location?.resourceId ?: 0)
        } else {
            // Without arguments, the device name and image stay as the layout defines them.
            Log.e("CalibrationDoneFragment", "Argument NFC_LOCATION_INDEX is must.")
        }
    }

    private fun setTextsDynamically() {
        // Strings come from UVPApp's languageContext rather than the fragment's own resources, and
        // resetAllTexts reruns this method.
        val localeContext = UVPApp.appContext.languageContext
        headerText.text = localeContext.getString(R.string.your_device_text)
        // Passes the full sentence together with the part to highlight to
        // getSpannableHighlightText.
        locatedText.text = getSpannableHighlightText(activity!!,
                localeContext.getString(R.string.nfc_located_text),
                localeContext.getString(R.string.nfc_located_text_highlighted_part))
        calibrationDone.text = localeContext.getString(R.string.done_text)
        notWorkingText.text = localeContext.getString(R.string.not_working_for_you_text)
    }

    private fun setListeners() {
        calibrationDone.setOnClickListener { activityInteractionListener?.onDoneClick() }
        notWorkingText.setOnClickListener { activityInteractionListener?.onNotWorkingClick() }
    }


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is CalibrationDoneFragmentInteractionListener) {
            activityInteractionListener = context
        } else {
            // Fails fast so that the buttons never run without a host listener.
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        activityInteractionListener = null
    }

    override fun getTagText(): String = CalibrationDoneFragment.javaClass.canonicalName
    override fun resetAllTexts() {
        // Re-reads only the strings; the device name and image are left unchanged.
        setTextsDynamically()
    }

    override fun onBackPressed(): Boolean {
        // False means the press is not consumed here.
        return false
    }


    interface CalibrationDoneFragmentInteractionListener {
        fun onDoneClick()
        fun onNotWorkingClick()
    }

    companion object {

        /**
         * Private keys, written only by newInstance and read in setupView.
         */
        private const val NFC_LOCATION_INDEX = "nfc_location_index"
        private const val BRAND_MODEL_NAME = "brand_model_name"

        @JvmStatic
        fun newInstance(nfcLocationIndex: Int, brandModelName: String) = CalibrationDoneFragment().apply {
            arguments = Bundle().apply {
                putInt(NFC_LOCATION_INDEX, nfcLocationIndex)
                putString(BRAND_MODEL_NAME, brandModelName)
            }
        }
    }
}
