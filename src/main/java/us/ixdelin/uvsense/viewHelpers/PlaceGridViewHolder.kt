/*
 * Shows one place as a grid cell, colouring its name and choosing a blue or grey image by the
 * place's selection flag. Taps are passed back through the callback given at construction.
 */
package us.ixdelin.uvsense.viewHelpers

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.models.UVSensorLocation
import us.ixdelin.uvsense.views.CustomFontTextView

class PlaceGridViewHolder(private val onItemTapped:(UVSensorLocation) -> Unit, itemView: View):RecyclerView.ViewHolder(itemView){
    var placeImage: ImageView = itemView.findViewById<ImageView>(R.id.uvsensePlaceImage)
    var placeName: TextView = itemView.findViewById<CustomFontTextView>(R.id.uvsensePlaceName)

    fun bind(uvSenseLocation: UVSensorLocation){
        placeName.text = uvSenseLocation.location
        // Both branches set the colour and the image, because a recycled holder would otherwise
        // keep the look of the place it showed before.
        if (uvSenseLocation.isSelected){
            placeName.setTextColor(placeName.context.getColor(R.color.highlight_blue))
            placeImage.setImageResource(uvSenseLocation.imageBlueResourceId)
        } else {
            placeName.setTextColor(placeName.context.getColor(R.color.grey_text2))
            placeImage.setImageResource(uvSenseLocation.imageGreyResourceId)
        }

        // The listener is replaced on every bind, so a tap always reports the place bound last.
        itemView.setOnClickListener {
            onItemTapped(uvSenseLocation)
        }
    }
}
