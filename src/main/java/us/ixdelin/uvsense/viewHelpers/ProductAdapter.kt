/*
 * Adapts a fixed list of products and a palette of colours into recommended-product rows, giving
 * each row its own colour.
 */
package us.ixdelin.uvsense.viewHelpers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.models.SeasonProduct

class ProductAdapter(private val colors: List<Int>, private val productList: List<SeasonProduct>)
    : RecyclerView.Adapter<ProductViewHolder>() {

    override fun getItemCount(): Int {
        return productList.size
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val product = productList[position]
        // Colours repeat through the palette by position: with three colours, position 4 gets
        // colors[1]. An empty palette passes -1, and the holder then leaves the tint unchanged.
        holder.bind(product,position, if (colors.isEmpty()) -1 else colors[position%colors.size])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_recommended_product, parent, false)
        return ProductViewHolder(view)
    }

}
