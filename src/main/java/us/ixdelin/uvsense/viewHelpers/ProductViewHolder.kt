/*
 * Fills one recommended-product row and makes it open the product page. Glide loads the packshot
 * image, three text views get the step, title and description, and the oval is tinted unless the
 * adapter passed -1. A tap logs analytics events and starts BrowserActivity with the product link
 * and name.
 */
package us.ixdelin.uvsense.viewHelpers

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide

import org.jetbrains.anko.internals.AnkoInternals

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.analytics.Action
import us.ixdelin.uvsense.analytics.Category
import us.ixdelin.uvsense.analytics.tagEvent
import us.ixdelin.uvsense.controllers.about.BrowserActivity
import us.ixdelin.uvsense.extensions.changeBackgroundColor
import us.ixdelin.uvsense.models.SeasonProduct
import us.ixdelin.uvsense.views.CustomFontTextView
import us.ixdelin.uvsense.views.EllipsizingTextView
import us.ixdelin.uvsense.views.RoundRectCornerImageView

class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(product: SeasonProduct,position:Int, color: Int) {
        val name = product.name
        val step = product.step_name
        val desc = product.info

        // The placeholder drawable shows while the image loads and again if loading fails.
        val builder = Glide.with(itemView)
                .load(product.packshot_url)
                .placeholder(R.drawable.ic_place_holder)
                .error(R.drawable.ic_place_holder)
                .fitCenter()
        builder.into(itemView.findViewById<ImageView>(R.id.iv_product_image))

        itemView.findViewById<CustomFontTextView>(R.id.tv_product_step).text = step
        itemView.findViewById<EllipsizingTextView>(R.id.tv_product_title).text = name
        itemView.findViewById<EllipsizingTextView>(R.id.tv_product_desc).text = desc

        // -1 means no palette colour, so the oval keeps whatever background it already had.
        if (color != -1)
            itemView.findViewById<RoundRectCornerImageView>(R.id.iv_oval).changeBackgroundColor(color)

        itemView.setOnClickListener {
            // Positions are logged from one, so the first row is reported as "product 1".
            tagEvent(Category.SKIN_ADVICE, Action.SELECT, "product ${position+1}")
            // Only the three known step names give a second advice event; any other step maps to
            // an empty string and skips it.
            val articleName = when (step) {
            "CLEANSE" -> "cleanse"
                "PROTECT" -> "protect"
                "MOISTURIZE" -> "moisturize"
                else -> ""
        }
            if (articleName != "") {
              tagEvent(Category.ADVICE, Action.SELECT,articleName)
            }
            // The page address and title travel as intent extras under the keys "url_to_open" and
            // "page_title".
            val intent = AnkoInternals.createIntent(itemView.context, BrowserActivity::class.java, emptyArray())
            intent.putExtra("url_to_open", product.url)
            intent.putExtra("page_title", name)

            itemView.context.startActivity(intent)

        }

    }


}
