/*
 * Shows a text field for naming a sensor and passes the sensor's tag id and the trimmed entered
 * name to the host activity when the call-to-action is tapped. The host must implement
 * NewSensorNameFragmentListener, which onAttach enforces and onDetach clears. onViewCreated reads
 * the tag id, fills the views from the arguments and only then wires the click handler. All
 * visible texts come from the app's language context, so resetAllTexts can redraw them in another
 * language without rebuilding the view.
 */
package us.ixdelin.uvsense.controllers.calibration

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.fragment_new_sensor_name.*

import org.jetbrains.anko.sdk25.coroutines.onClick

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.bases.BackBaseFragment
import us.ixdelin.uvsense.views.CustomFontEditText
import us.ixdelin.uvsense.views.CustomFontTextView

class SensorNameFragment : BackBaseFragment() {

    private var activityInteractionListener: NewSensorNameFragmentListener? = null
    private var sensorName: String? = null
    private var sensorTagId: String? = null

    companion object {

        @JvmStatic
        fun newInstance(tagId: String, sensorName: String = ""): SensorNameFragment {
            val fragment = SensorNameFragment()
            val bundle = Bundle()
            bundle.putString("sensor_tag_id", tagId)
            bundle.putString("sensor_name", sensorName)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                        savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_new_sensor_name, container, false)
    }

    override fun getTagText(): String {
        return SensorNameFragment.javaClass.canonicalName
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is null when the fragment was created without a "sensor_tag_id" argument, and the
        // click handler's non-null assertion would then throw.
        sensorTagId = arguments?.getString("sensor_tag_id")

        setupView()

        setListeners()
    }

    private fun setupView() {
        sensorName = arguments?.getString("sensor_name")
        sensorNameEditText.setText(sensorName)
        setTextsDynamically()
    }

    private fun setListeners() {
        fragmentNewSensorNameCTA.onClick {
            // Surrounding whitespace is dropped, so "  Kitchen " is sent as "Kitchen". After
            // onDetach the listener is null, and a tap then does nothing.
            activityInteractionListener?.proceed(sensorTagId!!, sensorNameEditText.text.toString()
                    .trim())
        }
    }

    private fun setTextsDynamically() {
        // Strings come from this context instead of the fragment's own resources, so calling this
        // again picks up the currently chosen language.
        val contextWrapper = UVPApp.appContext.languageContext
        sensorNameEditText.hint = contextWrapper.getString(R.string.name)
        newUVSenseInfoText.text = contextWrapper.getString(R.string.new_uvsense_info)
        fragmentNewSensorNameCTA.text = contextWrapper.getString(R.string.proceed)
        // A non-empty name passed in means an existing sensor is being renamed, so the edit
        // wording is shown. Otherwise the new-sensor wording is used.
        if(sensorName != null && sensorName!!.isNotEmpty()) {
            letsGiveItNameText.text =
                UVPApp.appContext.languageContext.getString(R.string.sensor_name_text)
            fragmentNewSensorNameHeaderText.text =
                UVPApp.appContext.languageContext.getString(R.string.sensor_name_edit_title)
        } else {
            fragmentNewSensorNameHeaderText.text = contextWrapper.getString(R.string.new_uvsense_heading)
            letsGiveItNameText.text = contextWrapper.getString(R.string.let_s_give_it_a_name)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // This fails at attach time instead of leaving the click handler with no one to notify.
        if (context !is NewSensorNameFragmentListener) {
            throw RuntimeException(context.toString() + " must implement NewSensorNameFragmentListener")
        } else
            activityInteractionListener = context
    }

    override fun onDetach() {
        super.onDetach()
        // This drops the reference to the activity so the fragment no longer calls into it once
        // detached.
        activityInteractionListener = null
    }

    interface NewSensorNameFragmentListener {
        fun proceed(sensorId: String, sensorName: String)
    }

    override fun resetAllTexts() {
        setTextsDynamically()
    }

    override fun onBackPressed() = true
}
