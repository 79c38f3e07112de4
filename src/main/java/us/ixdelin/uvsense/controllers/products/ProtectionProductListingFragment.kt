/*
 * Shows the stored sunscreen products in a two-column grid and reports taps back to the host
 * through Callback. The fragment builds one mutable product list from SunscreenProduct.getList()
 * and hands that same list object to ProtectionProductAdapter. Because of that, updateList can
 * refill the list in place and only has to tell the adapter the data changed. Each ViewHolder
 * passes taps on the cell to clickListener with its adapter position, and taps on the delete icon
 * to deleteListener. The fragment treats position 0 as an add request and every other position as
 * a selection or a deletion.
 */
package us.ixdelin.uvsense.controllers.products

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import kotlinx.android.synthetic.main.fragment_sunscreen_protection_products.*
import kotlinx.android.synthetic.main.list_item_protection_product.view.*

import org.jetbrains.anko.margin
import org.jetbrains.anko.sdk25.coroutines.onClick

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.bases.HomeBaseFragment
import us.ixdelin.uvsense.extensions.hide
import us.ixdelin.uvsense.extensions.setImageFromString
import us.ixdelin.uvsense.models.SunscreenProduct
import us.ixdelin.uvsense.utils.Do

class ProtectionProductListingFragment : HomeBaseFragment() {

    /**
     * Filled once at construction and shared by reference with the adapter. Replace its contents
     * rather than reassigning it, or the adapter keeps showing the old list.
     */
    private var productList : MutableList<SunscreenProduct> = SunscreenProduct.getList().toMutableList()

    /**
     * Set in onAttach and cleared in onDetach, so the safe calls skip any callback made while the
     * fragment is detached.
     */
    private var callback : Callback? = null

    /**
     * The hosting Context must implement this interface; onAttach throws otherwise.
     */
    interface Callback {
        fun onProductSelected(sunscreenProduct : SunscreenProduct)
        fun onProductDelete(sunscreenProduct : SunscreenProduct)
        fun onAddProductSelected()
    }

    override val tagText: String
        get() {
            return javaClass.name
        }

    //region Life Cycle
    override fun onBack(): Boolean {
        TODO("not implemented")
    }

    override fun resetAllTexts() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sunscreen_protection_products, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    /**
     * A Context that does not implement Callback causes a RuntimeException, so the host is checked
     * as soon as the fragment attaches.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is Callback) {
            this.callback = context
        } else {
            throw RuntimeException(context.toString() + " must extend ProtectionProductListingFragment")
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }
    //endregion

    //region Funcs
    private fun setupView() {
        // The safe calls mean nothing is set up if the synthetic lookup finds no list view.
        activity_sunscreen_protection_products_list?.layoutManager = GridLayoutManager(context, 2)
        activity_sunscreen_protection_products_list?.adapter = ProtectionProductAdapter(productList,
                /* Type 0 = Add button */
                { view, type ->
                    if (type == 0) {
                        callback?.onAddProductSelected()
                    }
                    else {
                        // Alpha is reset to 0 and then animated to 1 over zero duration, so the
                        // mask appears at once.
                        view.findViewById<FrameLayout>(R.id.list_item_protection_product_mask)?.let {
                            it.visibility = View.VISIBLE
                            it.alpha = 0f
                            ObjectAnimator.ofFloat(it, View.ALPHA, 1f).apply {
                                duration = 0
                                start()
                            }
                        }
                        // Waits 300 ms so the mask is visible before the host reacts. The product
                        // is looked up by position at the time of the click, not when the delay
                        // ends.
                        val product = productList.getOrNull(type)
                        Do.after(300L) {
                            product?.let { callback?.onProductSelected(it) }
                        }
                    }

                },
                { type ->
                    val product = productList[type]
                    callback?.onProductDelete(product)
                    updateList()
                })
    }

    /**
     * Clears and refills the shared list from SunscreenProduct.getList(), then redraws every cell.
     * If the view does not exist yet, the data is still refreshed because the adapter call is a
     * safe call.
     */
    fun updateList() {
        productList.clear()
        productList.addAll(SunscreenProduct.getList())
        activity_sunscreen_protection_products_list?.adapter?.notifyDataSetChanged()
    }

    //endregion

    class ProtectionProductAdapter(private val productList: List<SunscreenProduct>,
                                   val clickListener : (View, Int) -> Unit,
                                   val deleteListener : (Int) -> Unit) : RecyclerView.Adapter<ProtectionProductAdapter.ViewHolder>() {



        /**
         * Every holder gets the same two listeners, so all cells report to the fragment's lambdas.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_protection_product, parent, false)
            return ViewHolder(v, clickListener, deleteListener)
        }

        override fun getItemCount(): Int {
            return  productList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val product = productList[position]
            holder.bindItems(product)
        }

        class ViewHolder(itemView: View, val clickListener : (View, Int) -> Unit, val deleteListener : (Int) -> Unit) : RecyclerView.ViewHolder(itemView) {
            fun bindItems(product: SunscreenProduct) {
                // Uses the custom-product icon as both the placeholder image and the error image.
                itemView.list_item_protection_product_ic.setImageFromString(product.packshot_url, R.drawable.ic_custom_product, R.drawable.ic_custom_product)
                itemView.list_item_protection_product_label?.text = product.name
                // Sets the same margin on all four sides from the _5dp dimension, truncated to
                // whole pixels; for example, 5.5 px becomes 5.
                var params = itemView.layoutParams as RecyclerView.LayoutParams
                val padding = UVPApp.appContext.resources.getDimension(R.dimen._5dp).toInt()
                params.margin = padding
                itemView.layoutParams = params
                itemView.list_item_protection_product_layout.setOnClickListener {
                    // Reads adapterPosition at click time, so the reported index follows the cell
                    // if it has moved since binding.
                    clickListener(itemView, adapterPosition)
                }

                // Only custom products show the delete icon. Holders are reused, so the else
                // branch is needed to hide an icon that was shown for an earlier product.
                if (product.isCustom) {
                    itemView.list_item_protection_product_delete?.let {
                        it.visibility = View.VISIBLE
                        it.alpha = 0f
                        ObjectAnimator.ofFloat(it, View.ALPHA, 1f).apply {
                            duration = 0
                            start()
                        }

                    }

                }
                else {
                    itemView.list_item_protection_product_delete.hide(0)
                }

                // Passes the position captured at bind time, not adapterPosition.
                itemView.list_item_protection_product_delete?.onClick {
                    deleteListener(position)
                }
            }

        }
    }
}
