/*
 * Binds one daily product row. It loads the packshot image through Glide with a placeholder for
 * loading and for failure, fills the header, name, description and based-on text, and shows the
 * left and right arrows except at the ends of the list. Clicking the row hands back the product,
 * while each arrow hands back the position it was bound with.
 */
package us.ixdelin.uvsense.viewHelpers

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import java.util.Locale
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.extensions.getString
import us.ixdelin.uvsense.models.ConditionalDailyProduct
import us.ixdelin.uvsense.views.CustomFontTextView
import us.ixdelin.uvsense.views.EllipsizingTextView

class SkinAdviceDailyProductVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(product: ConditionalDailyProduct, position: Int, size: Int, listener: (ConditionalDailyProduct) -> Unit, leftClick: (Int) -> Unit, rightClick: (Int) -> Unit) {

        Glide.with(itemView)
                .load(product.packshot_url)
                .placeholder(R.drawable.ic_place_holder)
                .error(R.drawable.ic_place_holder)
                .fitCenter()
                .into(itemView.findViewById(R.id.iv_product) as ImageView)

        // A null step_name leaves the header text null; otherwise the name is upper-cased in the
        // default locale.
        itemView.findViewById<View>(R.id.tv_product_header).let {
            (it as CustomFontTextView).text = product.step_name?.toUpperCase(Locale.getDefault())
        }
        itemView.findViewById<View>(R.id.tv_product_name).let {
            (it as CustomFontTextView).text = product.name
        }
        itemView.findViewById<View>(R.id.tv_product_description).let {
            (it as EllipsizingTextView).text = product.info
        }
        itemView.findViewById<View>(R.id.tv_based_on).let {
            (it as CustomFontTextView).text = itemView.context.getString(product.based_on_key)
        }

        val ivLeft = itemView.findViewById(R.id.iv_left_arrow) as ImageView
        // INVISIBLE keeps the arrow's space so the row layout does not shift; with size 1, both
        // arrows are hidden.
        if (position != 0)
            ivLeft.visibility = View.VISIBLE
        else
            ivLeft.visibility = View.INVISIBLE

        val ivRight = itemView.findViewById(R.id.iv_right_arrow) as ImageView
        if (position != size - 1)
            ivRight.visibility = View.VISIBLE
        else
            ivRight.visibility = View.INVISIBLE

        itemView.setOnClickListener {
            listener(product)
        }
        // The position comes from this bind and is not read again at click time.
        ivLeft.setOnClickListener {
            leftClick.invoke(position)
        }
        ivRight.setOnClickListener {
            rightClick.invoke(position)
        }
    }
}
