/*
 * Renders one profile row: a heading, the selected values joined into a readable phrase, one image
 * per selected drawable and a separator. Every part is reset on each bind, because holders are
 * recycled.
 */
package us.ixdelin.uvsense.viewHelpers

import android.view.View
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.capitalizeFirstLetterOfEachWord

class ProfileDetailsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val itemLabel: TextView = itemView.findViewById<TextView>(R.id.tv_item_label)
    private val itemValue: TextView = itemView.findViewById<TextView>(R.id.tv_item_value)
    private val imageContainer: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_image_container)

    fun bind(profileDetails: ProfileDetails, isLast: Boolean) {
        // All text comes from UVPApp.appContext.languageContext rather than from the view's own
        // context.
        val languageContext = UVPApp.appContext.languageContext
        itemLabel.text = languageContext.getString(profileDetails.profileHeadingStringRes)
        var stringText = ""
        // String resource ids are resolved and capitalized; other values are used as they are
        profileDetails.selectionList.forEachIndexed { index, string ->
            var newString: Any = if (string is Int) languageContext.getString(string).capitalizeFirstLetterOfEachWord() else string
            // No separator goes before the first value, the "and" resource goes before the last,
            // and the comma resource goes before the others. So [a, b, c] becomes "a, b and c",
            // [a, b] becomes "a and b", and a single value stands alone.
            stringText += (if(index == 0) "" else if(index == profileDetails.selectionList.size - 1) " ${languageContext.getString(R.string.and)} " else "${languageContext.getString(R.string.comma)} ") + newString
        }
        itemValue.text = stringText
        // Clears the images from the previous binding so they don't pile up.
        imageContainer.removeAllViews()

        val margin = imageContainer.resources.getDimension(R.dimen._10dp)

        // This one LayoutParams object is given to every image added below.
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            weight = 1f
            marginEnd = margin.toInt()
            marginStart = UVPApp.appContext.resources.getDimension(R.dimen.profile_card_margin_start).toInt()
        }

        // Attach image for each of the selected data from above
        profileDetails.selectedImgResId.forEach {
            val imageView = ImageView(imageContainer.context).apply {
                this.layoutParams = layoutParams
                scaleType = ImageView.ScaleType.FIT_CENTER
                setImageDrawable(it)
            }
            imageContainer.addView(imageView)
        }

        // drawing separator
        if (isLast) {
            // INVISIBLE hides the last row's separator but keeps its space. Both branches are set
            // so that a recycled row gets its separator back.
            itemView.findViewById<View>(R.id.item_separator).visibility = View.INVISIBLE
        } else {
            itemView.findViewById<View>(R.id.item_separator).visibility = View.VISIBLE
        }

        // A null clickListener clears any listener left from an earlier binding.
        itemView.setOnClickListener(profileDetails.clickListener)
    }
}
