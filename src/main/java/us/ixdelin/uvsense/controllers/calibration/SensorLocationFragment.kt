/*
 * Lets the user pick where a sensor is worn and stores the pick on that sensor. newInstance packs
 * the tag id, name and any saved location key into arguments. onViewCreated preselects that
 * location in a three-column grid, and each tap replaces the selection and enables the CTA. The
 * selection is kept both in selectedLocation and in each UVSensorLocation's isSelected flag, and
 * notifyDataSetChanged redraws the grid after the flags change.
 */
package us.ixdelin.uvsense.controllers.calibration

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vicpin.krealmextensions.save

import kotlinx.android.synthetic.main.fragment_sensor_location.*

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.bases.BackBaseFragment
import us.ixdelin.uvsense.models.UVSensorLocation
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.viewHelpers.PlaceGridAdapter

/**
 * Lets the user choose where the sensor is worn; the choice and the name from the previous step
 * are saved on the sensor before the host is told.
 */
class SensorLocationFragment : BackBaseFragment() {

    /**
     * Set in onAttach and cleared in onDetach; attaching to a host that does not implement the
     * interface throws.
     */
    private var activityInteractionListener: NewSensorTypeFragmentListener? = null
    /**
     * Null until a location is chosen or preloaded; the CTA stays disabled while it is null.
     */
    private var selectedLocation: UVSensorLocation? = null

    companion object {

        /**
         * sensorLocation may be null for a sensor that has none yet, and then nothing starts
         * selected.
         */
        @JvmStatic
        fun newInstance(sensorTagId: String, sensorName: String, sensorLocation: String?) = SensorLocationFragment().apply {
            arguments = Bundle().apply {
                putString("sensor_tag_id", sensorTagId)
                putString("sensor_name", sensorName)
                putString("sensor_location", sensorLocation)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sensor_location, container, false)
    }

    override fun getTagText(): String = SensorLocationFragment.javaClass.canonicalName

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The sensor's saved location, if any, starts selected; the enum keeps the selection.
        selectedLocation = arguments?.getString("sensor_location")?.let { UVSensorLocation.fromLocationKey(it) }
        // Every enum value's flag is reset, because the flags live on the shared enum and could
        // still hold an earlier screen's choice.
        UVSensorLocation.values().forEach { it.isSelected = it == selectedLocation }
        setTextsDynamically()
        fragmentSensorLocationGrid.layoutManager = GridLayoutManager(context, 3)
        fragmentSensorLocationGrid.adapter = PlaceGridAdapter { location ->
            selectedLocation = location
            UVSensorLocation.values().forEach { it.isSelected = it == location }
            fragmentSensorLocationGrid.adapter?.notifyDataSetChanged()
            fragmentSensorLocationCTA.isEnabled = true
        }
        // Enabled at once only when the saved key mapped to a location.
        fragmentSensorLocationCTA.isEnabled = selectedLocation != null
        fragmentSensorLocationCTA.setOnClickListener {
            // A tap with nothing selected does nothing.
            val location = selectedLocation ?: return@setOnClickListener
            saveSensorDetails(location)
            activityInteractionListener?.done(location)
        }
    }

    private fun saveSensorDetails(location: UVSensorLocation) {
        // Without a tag id nothing is saved, though the host is still told of the location.
        val tagId = arguments?.getString("sensor_tag_id") ?: return
        // Marked unsynced so the next sync sends the new name and location.
        User.getDefault().sensorWith(tagId)?.apply {
            // A missing name argument keeps the sensor's current name.
            name = arguments?.getString("sensor_name") ?: name
            this.location = location.locationKey
            isSynced = false
            save()
        }
    }

    private fun setTextsDynamically() {
        val languageContext = UVPApp.appContext.languageContext
        fragmentSensorLocationHeaderText.text = languageContext.getString(R.string.sensor_location_heading)
        fragmentSensorLocationCTA.text = languageContext.getString(R.string.done_text)
    }

    /**
     * Redraws the grid so its cells are bound again with the current texts.
     */
    override fun resetAllTexts() {
        setTextsDynamically()
        fragmentSensorLocationGrid.adapter?.notifyDataSetChanged()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context !is NewSensorTypeFragmentListener) {
            throw RuntimeException(context.toString() + " must implement NewSensorTypeFragmentListener")
        } else
            activityInteractionListener = context
    }

    override fun onDetach() {
        super.onDetach()
        activityInteractionListener = null
    }

    /**
     * Receives the chosen location once the CTA is tapped with a selection.
     */
    interface NewSensorTypeFragmentListener {
        fun done(selectedLocation: UVSensorLocation)
    }

    /**
     * Back is consumed, as on the name step: the screen ends only through the CTA.
     */
    override fun onBackPressed() = true
}
