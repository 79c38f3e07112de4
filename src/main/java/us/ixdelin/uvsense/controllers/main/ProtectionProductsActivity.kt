/*
 * Hosts a product listing fragment and an add-product fragment, and lets the user pick, create or
 * delete a sunscreen product, storing the chosen id before finishing with RESULT_OK. Both
 * fragments are created lazily once and reused, so identity checks against
 * getProductListingFragment tell which screen is current. showFragment swaps the container and
 * puts any non-listing screen on the back stack while hiding the back button; cancel and back make
 * the button visible again. Creation waits 500 ms after returning to the list before finishing.
 */
package us.ixdelin.uvsense.controllers.main

import android.animation.ObjectAnimator
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.controllers.bases.BaseFragment
import us.ixdelin.uvsense.controllers.bases.HomeActivityInterface
import us.ixdelin.uvsense.controllers.bases.HomeBaseFragment
import us.ixdelin.uvsense.controllers.bases.LocationPermissionBaseActivity
import us.ixdelin.uvsense.controllers.products.AddProtectionProductFragment
import us.ixdelin.uvsense.controllers.products.ProtectionProductListingFragment
import us.ixdelin.uvsense.extensions.HideViewAnimatorListener
import us.ixdelin.uvsense.extensions.changeBackgroundColor
import us.ixdelin.uvsense.models.SunscreenProduct
import us.ixdelin.uvsense.utils.Do
import us.ixdelin.uvsense.utils.getSunscreenProtectionProductId
import us.ixdelin.uvsense.utils.saveSunscreenProtectionProductId

class ProtectionProductsActivity : LocationPermissionBaseActivity(), HomeActivityInterface, ProtectionProductListingFragment.Callback, AddProtectionProductFragment.Callback {
    companion object {
        const val RC_SELECT_SUNSCREEN_PRODUCT = 9
    }

    /**
     * Cached instances, filled on first use by the getters below and reused so the same fragment
     * objects can be compared by identity.
     */
    private var productListF: ProtectionProductListingFragment? = null
    private var productAddF: AddProtectionProductFragment? = null
    /**
     * Last fragment passed to showFragment; compared with the listing fragment to decide
     * back-stack handling and back-button visibility.
     */
    private var selectedFragment: BaseFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_protection_products)
        // Both fragments are created up front, so every later getter call returns these same
        // instances.
        getProductListingFragment()
        getAddProductFragment()
        showFragment(getProductListingFragment())
        setListener()
    }

    /**
     * The back button ends the activity with RESULT_OK whether or not a product was picked.
     */
    fun setListener() {
        val back: ImageView? = findViewById(R.id.back_button) as ImageView?
        back?.let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    this@ProtectionProductsActivity.setResult(RESULT_OK)
                    this@ProtectionProductsActivity.finish()
                }
            })
        }
    }

    override fun showFragment(fragment: HomeBaseFragment) {
        //If activity is running, the fragment can be inserted into the layout
        if (isFinishing)
            return
        else {
            // Recorded before the transaction so the check below looks at the fragment now being
            // shown.
            selectedFragment = fragment
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            // Enter and exit animations for this swap, then pop-enter and pop-exit used when the
            // back stack is popped.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
            fragmentTransaction.replace(R.id.fragments_frameLayout, fragment, fragment.tagText)
            // Only non-listing screens go on the back stack, so back from the add screen returns
            // to the list while back from the list leaves the activity.
            if (selectedFragment != getProductListingFragment()) {
                fragmentTransaction.addToBackStack(fragment.tagText) //adding fragment to backStack
                val view = findViewById(R.id.back_button) as ImageView?
                view?.let {
                    // The zero-duration animator sets alpha to 0 at once, and the view is handed
                    // to HideViewAnimatorListener for its end handling.
                    ObjectAnimator.ofFloat(view, View.ALPHA, 0f).let {
                        it.duration = 0
                        it.addListener(HideViewAnimatorListener(view))
                        it.start()
                    }
                }
            } else {
                val view = findViewById(R.id.back_button) as ImageView?
                view?.let {
                    it.visibility = View.VISIBLE
                    // Alpha is reset to 0 and then animated to 1 in zero time, undoing the hidden
                    // state left by showing the add screen.
                    it.alpha = 0f
                    ObjectAnimator.ofFloat(it, View.ALPHA, 1f).let {
                        it.duration = 0
                        it.start()
                    }
                }

            }
            fragmentTransaction.commit()
        }
    }

    /**
     * Lazy getter: creates the fragment on the first call and returns that same instance
     * afterwards, which the identity comparisons in showFragment and onBackPressed rely on.
     */
    fun getProductListingFragment(): ProtectionProductListingFragment {
        if (productListF == null) productListF = ProtectionProductListingFragment()
        return productListF!!
    }

    fun getAddProductFragment(): AddProtectionProductFragment {
        if (productAddF == null) productAddF = AddProtectionProductFragment()
        return productAddF!!

    }

    override fun setupToolbar(elevation: Float, color: Int) {
        // Colour goes through the changeBackgroundColor extension; elevation is set on a second
        // lookup of the same view.
        val customToolbar = findViewById(R.id.custom_toolbar) as FrameLayout
        customToolbar.changeBackgroundColor(color)
        findViewById<FrameLayout>(R.id.custom_toolbar).elevation = elevation
    }

    /**
     * Picking an existing product clears the selection held by SunscreenProduct, stores the new id
     * and hands RESULT_OK back to the caller.
     */
    override fun onProductSelected(sunscreenProduct: SunscreenProduct) {
        SunscreenProduct.clearSelectedProduct()
        saveSunscreenProtectionProductId(sunscreenProduct.id);
        this.setResult(Activity.RESULT_OK)
        this.finish()

    }

    override fun onAddProductSelected() = showFragment(getAddProductFragment())

    override fun onProductCreated(sunscreenProduct: SunscreenProduct) {
        // The product is persisted first, then its id is stored as the selection and the list
        // refreshed; popping the back stack returns to the listing screen.
        sunscreenProduct.saveToRealm()
        SunscreenProduct.clearSelectedProduct()
        saveSunscreenProtectionProductId(sunscreenProduct.id);
        getProductListingFragment().updateList()
        supportFragmentManager.popBackStack()

        // Wait a bit and close the activity.
        Do.after(500) {
            // Skips setResult and finish if the activity is already closing when the 500 ms delay
            // ends.
            if (!isFinishing()) {
                this.setResult(Activity.RESULT_OK)
                this.finish()
            }
        }
    }

    override fun onProductDelete(sunscreenProduct: SunscreenProduct) {
        // Deleting the stored selection also clears it by saving a null id, so the stored id never
        // points at a deleted product.
        if (getSunscreenProtectionProductId() == sunscreenProduct.id){
            SunscreenProduct.clearSelectedProduct()
            saveSunscreenProtectionProductId(null)

        }
        // Deletion and list refresh happen for every product, selected or not.
        SunscreenProduct.delete(sunscreenProduct)
        getProductListingFragment().updateList()

    }

    override fun onCancelAddition() {
        // Returns to the listing and shows the back button at full alpha, as showFragment does for
        // the listing.
        supportFragmentManager.popBackStack()
        val view = findViewById(R.id.back_button) as ImageView?
        view?.let {
            it.visibility = View.VISIBLE
            it.alpha = 0f
            ObjectAnimator.ofFloat(it, View.ALPHA, 1f).let {
                it.duration = 0
                it.start()
            }
        }
    }

    override fun onBackPressed() {
        // The back button is restored only when leaving a non-listing screen; the default handling
        // then pops the back stack or finishes the activity.
        if (selectedFragment != getProductListingFragment()) {
            val view = findViewById(R.id.back_button) as ImageView?
            view?.let {
                it.visibility = View.VISIBLE
                it.alpha = 0f
                ObjectAnimator.ofFloat(it, View.ALPHA, 1f).let {
                    it.duration = 0
                    it.start()
                }
            }
        }
        super.onBackPressed()
    }

    override fun canShowFullScreenNotification() = true

    // Do nothing.
    override fun renderFinished() {

    }
    override fun resetAllText() { }

}
