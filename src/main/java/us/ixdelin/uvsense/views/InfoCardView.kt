/*
 * Builds a dismissible notification card. Each constructor inflates the card layout into this
 * FrameLayout and gives that child fixed margins. setup then fills in the colour, icon, message,
 * an optional action link and the close button. The close button runs the caller's onClose first,
 * then shrinks the card's height to zero over 500 ms and hides it. The text and close-icon colours
 * depend on whether the card background is plain white.
 */
package us.ixdelin.uvsense.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColorResource
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.models.NotificationCategory

class InfoCardView : FrameLayout {

    /**
     * Every constructor sets this through initView. The three standard constructors get
     * ENVIRONMENTAL_ALERT_T1 from initView's default, and only the fourth takes a category from
     * the caller.
     */
    lateinit var category: NotificationCategory

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    /**
     * Lets code create the card with a given category instead of the default one.
     */
    constructor(context: Context, category: NotificationCategory) : super(context) {
        initView(context, category)
    }

    private fun initView(context: Context, nCategory: NotificationCategory = NotificationCategory.ENVIRONMENTAL_ALERT_T1) {

        // Inflated with no parent, so the child starts with no layout params of its own.
        val view = View.inflate(context, R.layout.card_info, null)
        addView(view)
        this.category = nCategory

        // addView gave the child default FrameLayout params, which is why this cast only works
        // after addView; the margins are then set on those params.
        val params = view.layoutParams as LayoutParams

        params.marginStart = resources.getDimension(R.dimen._11dp).toInt()
        params.marginEnd = resources.getDimension(R.dimen._11dp).toInt()
        params.bottomMargin = resources.getDimension(R.dimen._5dp).toInt()
        params.topMargin = resources.getDimension(R.dimen.card_margin).toInt()

        // Writing the params back makes the new margins take effect.
        view.layoutParams = params
    }

    fun setup(cardColorResource: Int, iconResource: Int, message: String, notificationContainer: LinearLayout,
              rootContainer: View, scrollView: NestedScrollView? = null, onClose: (() -> Unit)? = null,
              actionText: String? = null, action: (() -> Unit)? = null, isClosable: Boolean = true) {

        (findViewById<ConstraintLayout>(R.id.info_wrapper)).backgroundColorResource = cardColorResource
        (findViewById<ImageView>(R.id.iv_icon)).imageResource = iconResource
        (findViewById<CustomFontTextView>(R.id.tv_msg)).text = message

        // A null actionText hides the action link completely. A non-null one shows it, and a click
        // runs action if one was given.
        if (actionText != null) {
            (findViewById<CustomFontTextView>(R.id.tv_action)).visibility = View.VISIBLE
            (findViewById<CustomFontTextView>(R.id.tv_action)).text = actionText

            (findViewById<CustomFontTextView>(R.id.tv_action)).setOnClickListener {
                action?.invoke()
            }

        } else {

            (findViewById<CustomFontTextView>(R.id.tv_action)).visibility = View.GONE
        }

        // Scrolls the given scroll view back to its top; when none is passed, nothing happens.
        scrollView?.smoothScrollTo(0, 0)

        if (isClosable) {
            (findViewById<ImageView>(R.id.iv_close)).visibility = View.VISIBLE
        } else {
            (findViewById<ImageView>(R.id.iv_close)).visibility = View.GONE
        }

        (findViewById<ImageView>(R.id.iv_close)).setOnClickListener {

            // onClose runs at the start of the dismissal, before the collapse animation begins.
            if (onClose != null) {
                onClose.invoke()
            }
            // Animates from the card's current height down to 0. For a 120 px card the height
            // steps through values between 120 and 0 and ends at 0 after 500 ms.
            val va = ValueAnimator.ofInt(this.height, 0)
            val mDuration = 500
            va.duration = mDuration.toLong()

            va.addUpdateListener {
                val value = it.animatedValue as Int
                val layoutParams = this.layoutParams
                // Only non-negative animated values are written as the card's height.
                if (value >= 0)
                    layoutParams.height = value
                // Writing the params back requests a new layout, so each step's height shows on
                // screen.
                this.layoutParams = layoutParams
            }

            va.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {

                    // The card is hidden only once the height reaches 0, so the collapse can be
                    // seen before the card leaves the layout.
                    visibility = View.GONE
                }

            })
            va.start()
        }

        // A white background gets black text and the grey close icon; any other colour resource
        // gets white text and the standard close icon. The check compares resource ids, so only
        // android.R.color.white itself counts as white.
        if (cardColorResource == android.R.color.white) {
            (findViewById<CustomFontTextView>(R.id.tv_msg)).textColorResource = android.R.color.black
            (findViewById<CustomFontTextView>(R.id.tv_action)).textColorResource = android.R.color.black
            (findViewById<ImageView>(R.id.iv_close)).setImageResource(R.drawable.ic_close_grey)
        } else {
            (findViewById<CustomFontTextView>(R.id.tv_msg)).textColorResource = android.R.color.white
            (findViewById<CustomFontTextView>(R.id.tv_action)).textColorResource = android.R.color.white
            (findViewById<ImageView>(R.id.iv_close)).setImageResource(R.drawable.ic_close)
        }

        // The card is shown last, after all its content has been set.
        visibility = View.VISIBLE
    }
}
