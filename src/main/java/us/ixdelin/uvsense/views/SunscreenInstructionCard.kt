/*
 * Shows a sunscreen instruction card whose header expands and collapses the instruction list. Each
 * header tap records an analytics event, shows or hides the list with an alpha animation, and
 * swaps the arrow between up and down. hideList collapses the list the same way from outside. The
 * list's visibility is the only state kept, and it decides which way the next tap goes.
 */
package us.ixdelin.uvsense.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.analytics.Action
import us.ixdelin.uvsense.analytics.Category
import us.ixdelin.uvsense.analytics.tagEvent

/**
 * clickable view to show sunscreen instructions
 */

class SunscreenInstructionCard : FrameLayout {

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    private fun initView(context: Context) {
        addView(View.inflate(context, R.layout.card_sunscreen_instruction, null))

        setListener()
    }

    private fun setListener() {
        // Safe calls mean that if the header or list id is not found, the card does nothing
        // instead of throwing.
        findViewById<ConstraintLayout>(R.id.card_sunscreen_instruction_header)?.setOnClickListener {

            // The event is tagged on every tap, whether the list expands or collapses.
            tagEvent(Category.SUN_SCREEN_PROTECTION_BOARD, Action.SELECT, "important to know")

            // Only GONE counts as collapsed; a list that is VISIBLE or INVISIBLE takes the
            // collapse branch.
            if (findViewById<ConstraintLayout>(R.id.card_sunscreen_instruction_list)?.visibility == View.GONE) {
                findViewById<ConstraintLayout>(R.id.card_sunscreen_instruction_list)?.let {
                    it.visibility = View.VISIBLE
                    // Alpha is reset to 0 so the animator starts from transparent; with zero
                    // duration, the list jumps to full alpha at once.
                    it.alpha = 0F
                    ObjectAnimator.ofFloat(it, ALPHA, 1F).apply {
                        duration = 0
                        start()
                    }
                }

                findViewById<ImageView>(R.id.card_sunscreen_instruction_header_next_cta)?.setImageDrawable(context.getDrawable(R.drawable.up_arrow_black))
            } else {
                findViewById<ConstraintLayout>(R.id.card_sunscreen_instruction_list)?.let {
                    ObjectAnimator.ofFloat(it, ALPHA, 0F).apply {
                        duration = 0
                        // Hide the list once it has faded out
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                // GONE is set only after the fade ends, so the list then stops
                                // taking layout space and the next tap sees it as collapsed.
                                it.visibility = View.GONE
                            }
                        })
                        start()
                    }
                }

                findViewById<ImageView>(R.id.card_sunscreen_instruction_header_next_cta)?.setImageDrawable(context.getDrawable(R.drawable.down_arrow_black))
            }

        }
    }

    /**
     * Same collapse as the header's hide branch, but the arrow icon is left as it was.
     */
    fun hideList() {
        findViewById<ConstraintLayout>(R.id.card_sunscreen_instruction_list)?.let {
            ObjectAnimator.ofFloat(it, ALPHA, 0F).apply {
                duration = 0
                // Hide the list once it has faded out
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        it.visibility = View.GONE
                    }
                })
                start()
            }
        }
    }
}
