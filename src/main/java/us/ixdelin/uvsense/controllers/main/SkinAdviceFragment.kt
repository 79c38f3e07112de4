/*
 * Shows a user's skin advice screen: a swipeable row of daily products, the skin type, a
 * collapsible list of tips and seasonal products, or else a placeholder that asks for the user's
 * skin concerns. onViewCreated builds the product list and the daily-product carousel. onResume
 * reloads the stored skin concern, refills the shared productList and decides which sections are
 * shown. refreshViewOnNewLocationData rebuilds only the carousel. The tips open/closed flag lives
 * in the companion object and is read again on each resume. Views are hidden by zero-length alpha
 * animations whose listener then sets GONE.
 */
package us.ixdelin.uvsense.controllers.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.fragment_skin_advice.view.*
import kotlinx.android.synthetic.main.list_item_skin_advice_skin_tip_row.view.*

import org.jetbrains.anko.internals.AnkoInternals

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.analytics.Action
import us.ixdelin.uvsense.analytics.Category
import us.ixdelin.uvsense.analytics.tagEvent
import us.ixdelin.uvsense.controllers.about.BrowserActivity
import us.ixdelin.uvsense.controllers.bases.HomeBaseFragment
import us.ixdelin.uvsense.controllers.onboarding.SkinConcernsFragment
import us.ixdelin.uvsense.controllers.profile.EditProfileActivity
import us.ixdelin.uvsense.extensions.animateHide
import us.ixdelin.uvsense.extensions.animateShow
import us.ixdelin.uvsense.models.ConditionalDailyProduct
import us.ixdelin.uvsense.models.SeasonProduct
import us.ixdelin.uvsense.models.SkinAdvice
import us.ixdelin.uvsense.models.SkinConcern
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.getUserEmail
import us.ixdelin.uvsense.viewHelpers.ProductAdapter
import us.ixdelin.uvsense.viewHelpers.SkinAdviceDailyProductAdapter

class SkinAdviceFragment : HomeBaseFragment() {

    /**
     * Null when the user has not answered the questions or no SkinAdvice matches the stored
     * concern id; showSkinType and showSkinTips are called only when it is non-null.
     */
    private var skinAdvice: SkinAdvice? = null
    /**
     * Replaced by a new adapter on every setupDailyProductsView call.
     */
    var skinAdviceDailyProductAdapter: SkinAdviceDailyProductAdapter? = null
    /**
     * -1 means no scroll; any value of 0 or more makes setupDailyProductsView smooth-scroll the
     * carousel to that index after the new adapter is posted.
     */
    var dailyAdviceProductPosition: Int = -1

    companion object {
        /**
         * Kept in the companion, so every instance shares it and it outlives any one fragment;
         * showSkinTips restores the expanded state from it and onResume uses it to decide whether
         * to reset the scroll.
         */
        private var isSkinTipsOpen = false
        fun isSkinTipsOpen(): Boolean {
            return isSkinTipsOpen
        }

        fun setSkinTipsOpen(value: Boolean) {
            isSkinTipsOpen = value
        }

        fun newInstance(): SkinAdviceFragment = SkinAdviceFragment()
    }


    /**
     * Computed once on first access and then cached; if context is null at that moment the list
     * stays empty for this instance, and unreadable entries fall back to color 0.
     */
    private val ovalColors: List<Int> by lazy {
        val colorArray = context?.resources?.obtainTypedArray(R.array.colors_product_oval)
        val result = ArrayList<Int>()
        if (colorArray != null) {
            for (i in 0 until colorArray.length()) {
                result.add(colorArray.getColor(i, 0))
            }
            colorArray.recycle()
        }
        result
    }


    //Data
    private val productList = ArrayList<SeasonProduct>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_skin_advice, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setup runs first so the activity is told rendering is finished only after both lists are
        // built.
        setup(view)
        // Notify the main activity that the UI rendering is finished.
        (homeActivityInterface)?.renderFinished()
    }

    private fun setup(view: View) {
        val rvProduct = view.product_list

        rvProduct.layoutManager = LinearLayoutManager(rvProduct.context)
        // The adapter holds productList itself, so onResume refills this same list in place and
        // calls notifyDataSetChanged instead of setting a new adapter.
        rvProduct.adapter = ProductAdapter(ovalColors, productList)
        // With nested scrolling off, this list scrolls as part of the enclosing sv_skin_advice
        // rather than on its own.
        rvProduct.isNestedScrollingEnabled = false
        // An empty decoration, adding no offsets and drawing nothing.
        rvProduct.addItemDecoration(object : RecyclerView.ItemDecoration() {})

        // Daily product view
        setupDailyProductsView()

        // Place holders
        val placeHolderView = requireView().place_holder
        placeHolderView.header_title.text = UVPApp.appContext.languageContext.getString(R.string.tell_concerns_text)
        // Opens the skin concerns editor; when the user comes back, onResume re-reads the concern
        // from the user record and rebuilds the screen.
        requireView().place_holder.setOnClickListener {
            val intent = Intent(context!!, EditProfileActivity::class.java)
            intent.putExtra("fragment_tag", SkinConcernsFragment::class.java.name)
            startActivityForResult(intent, 101)
        }

    }

    override val tagText: String get() = this.javaClass.name

    /**
     * Rebuilds the carousel from the current ConditionalDailyProduct.dailyProduct and redoes its
     * show/hide and toolbar setup.
     */
    override fun refreshViewOnNewLocationData() {
        setupDailyProductsView()
    }

    private fun setupDailyProductsView() {

        val dailyProductList = ConditionalDailyProduct.dailyProduct
        // The item callback opens BrowserActivity only for a non-blank url; the other two scroll
        // one step before or after the given position, so for position 2 they target 1 and 3.
        skinAdviceDailyProductAdapter = SkinAdviceDailyProductAdapter(dailyProductList,
                { item ->
                    context?.apply {
                        val url = item.url
                        if (!url.isNullOrBlank()) {
                            val browserIntent = AnkoInternals.createIntent(this, BrowserActivity::class.java, emptyArray<Pair<String, Any?>>())
                            browserIntent.putExtra("url_to_open", item.url)
                            browserIntent.putExtra("page_title", item.name)
                            startActivity(browserIntent)
                        }
                    }
                },
                { position -> requireView().rv_daily_advice?.smoothScrollToPosition(position - 1) },
                { position -> requireView().rv_daily_advice?.smoothScrollToPosition(position + 1) }
        )

        requireView().rv_daily_advice?.adapter = skinAdviceDailyProductAdapter

        //setup daily product layout

        if (dailyProductList.isEmpty()) {
            // A zero-duration fade to alpha 0 whose listener then sets GONE, so the empty section
            // takes no space; the toolbar falls back to its default setup.
            requireView().layout_daily_product?.apply layout@{
                val alphaAnimatorToHide = ObjectAnimator.ofFloat(this, View.ALPHA, 0.0f).apply {
                    duration = 0
                    addListener(HideAnimatorListener(this@layout))
                }
                alphaAnimatorToHide.start()
            }

            homeActivityInterface?.setupToolbar()
        } else {
            // Undoes any earlier hide: VISIBLE first, then alpha from 0 to 1 with zero duration,
            // and the toolbar takes the daily advice background color.
            requireView().layout_daily_product?.apply {
                visibility = View.VISIBLE
                alpha = 0f
                ObjectAnimator.ofFloat(this, View.ALPHA, 1.0f).apply {
                    duration = 0
                }.start()
            }
            homeActivityInterface?.setupToolbar(0f, UVPApp.appContext.getColor(R.color.daily_advice_background))
        }

        //Setup Snap helper
        if (requireView().rv_daily_advice != null
                && requireView().rv_daily_advice?.onFlingListener == null) {
            LinearSnapHelper().attachToRecyclerView(requireView().rv_daily_advice)
        }

        //Scroll to specific position of recyclerView
        if (dailyAdviceProductPosition > -1) {
            // Posted so the scroll runs after the freshly set adapter has been laid out.
            requireView().rv_daily_advice?.post {
                requireView().rv_daily_advice?.smoothScrollToPosition(dailyAdviceProductPosition)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Update skin type name when user resume to this fragment
        val user = User.findWith(getUserEmail())
        // Any id other than YET_TO_ANSWER counts as having answered.
        val skinConcernFromDb = user.skinConcern
        val languageContext = UVPApp.appContext.languageContext

        // Cleared and refilled in place because ProductAdapter holds this list.
        productList.clear()
        // User had done questions
        if (skinConcernFromDb != SkinConcern.YET_TO_ANSWER.id) {
            productList.addAll(SeasonProduct.seasonalProduct)
            // If no SkinAdvice has this concern id, skinAdvice stays null and the advice section
            // is hidden while seasonal products still show.
            skinAdvice = SkinAdvice.list.firstOrNull { it.skinConcernId == skinConcernFromDb }

        } else { //User hasn't finished the questionnaire
            // Adds nothing, so productList stays empty and the placeholder is shown below.
            productList.addAll(ArrayList())
            skinAdvice = null
        }
        requireView().product_list.adapter?.notifyDataSetChanged()

        // setup UI
        // Hide some certain fields based on the skin advice.
        if (skinAdvice != null) {

            // Reverses the hide branch below, which leaves these views GONE at alpha 0.
            requireView().layout_skin_advice.apply {
                visibility = View.VISIBLE
                alpha = 1f
            }
            requireView().tv_recommended_product_label.apply {
                visibility = View.VISIBLE
                alpha = 1f
            }

            // Skin type
            showSkinType(skinAdvice!!)

            // Skin tips
            showSkinTips(skinAdvice!!)


            // Recommended products
            requireView().tv_recommended_product_label.text = languageContext.getString(R.string.recommended_products)

        } else {

            // Same zero-length fade plus GONE as the daily product layout, leaving these views at
            // alpha 0, which the branch above resets.
            requireView().layout_skin_advice.apply layout@{

                ObjectAnimator.ofFloat(this, View.ALPHA, 0.0f).apply {
                    duration = 0
                    addListener(HideAnimatorListener(this@layout))
                    start()
                }
            }

            requireView().tv_recommended_product_label.apply label@{
                ObjectAnimator.ofFloat(this, View.ALPHA, 0.0f).apply {
                    duration = 0
                    addListener(HideAnimatorListener(this@label))
                    start()
                }

            }

        }

        // productList is empty when the questions are unanswered or seasonalProduct itself is
        // empty; either way the placeholder replaces the scroll view.
        if (productList.isEmpty()) {
            requireView().sv_skin_advice.visibility = View.GONE
            requireView().place_holder_wrapper.visibility = View.VISIBLE
        } else {
            requireView().sv_skin_advice.visibility = View.VISIBLE
            requireView().place_holder_wrapper.visibility = View.GONE
        }

        // With tips closed the screen returns to the top; with tips open the current scroll
        // position is kept.
        if (!isSkinTipsOpen())
            requireView().sv_skin_advice.setScrollY(0)
    }

    /**
     * Returns false on every back press; this fragment handles none itself.
     */
    override fun onBack(): Boolean {
        return false
    }

    override fun resetAllTexts() {

    }

    private fun showSkinType(skinAdvice: SkinAdvice) {
        // Resolved through the fragment's own getString, while the other texts here use
        // languageContext.
        val skinTypeTitle = getString(skinAdvice.skinTypeTextResource)
        val skinTypeDescription = getString(skinAdvice.skinTypeDescriptionResource)

        requireView().tv_skin_type.text = skinTypeTitle
        requireView().tv_skin_type_description.text = skinTypeDescription
    }

    private fun showSkinTips(skinAdvice: SkinAdvice) {
        requireView().tv_skin_tips_title.text = UVPApp.appContext.languageContext.getString(R.string.skin_advice_tips_title)
        val tvSkinTipsLinearLayout = requireView().tv_skin_tips_linear_layout

        // Applies the saved flag directly, without animation, so the tips reappear in their last
        // state.
        if (isSkinTipsOpen) {
            tvSkinTipsLinearLayout.visibility = View.VISIBLE
            requireView().iv_show_hide.rotation = 180f
        } else {
            tvSkinTipsLinearLayout.visibility = View.GONE
            requireView().iv_show_hide.rotation = 0f
        }

        // Clears the rows added on an earlier resume so tips are not duplicated.
        tvSkinTipsLinearLayout.removeAllViews()


        skinAdvice.skinTips.forEach { skinTipResource ->
            val tips = UVPApp.appContext.languageContext.getString(skinTipResource)
            // A tip that resolves to an empty string adds no row.
            if (tips.isNotEmpty()) {
                val row = LayoutInflater.from(context)
                        .inflate(R.layout.list_item_skin_advice_skin_tip_row, tvSkinTipsLinearLayout, false)

                row.tv_skin_tip.text = tips
                tvSkinTipsLinearLayout.addView(row)
            }
        }

        // Decides by the layout's current visibility, not by the flag, then sets the flag to
        // match; the title and the arrow share this handler.
        val showHideClick: (View) -> Unit = {
            tagEvent(Category.SKIN_ADVICE, Action.SELECT, "tips")
            if (tvSkinTipsLinearLayout.visibility == View.VISIBLE) {
                isSkinTipsOpen = false
                tvSkinTipsLinearLayout.animateHide(requireView().iv_show_hide)
            } else {
                isSkinTipsOpen = true
                tvSkinTipsLinearLayout.animateShow(requireView().iv_show_hide)
            }
        }
        // Show/Hide
        requireView().tv_skin_tips_title.setOnClickListener(showHideClick)
        requireView().iv_show_hide.setOnClickListener(showHideClick)
    }

    // Hides the view once its fade-out animation has ended.
    private class HideAnimatorListener(private val view: View) : AnimatorListenerAdapter() {
        /**
         * GONE at the end means the hidden view takes no layout space; its alpha stays 0, so
         * showing it again needs alpha reset too.
         */
        override fun onAnimationEnd(animation: Animator) {
            view.visibility = View.GONE
        }
    }
}
