/*
 * Extension functions for Android views that resize and set margins through layout params, render
 * a view to a bitmap, tint it, load images into it, and fade or collapse it with animators. Most
 * helpers read the current layoutParams, change fields and assign the object back so the view lays
 * out again. animateShow and animateHide chain a height animation and an alpha animation through
 * end listeners and resize through set() on every frame. The fade helpers set VISIBLE before
 * fading in and GONE only after fading out.
 */
package us.ixdelin.uvsense.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.support.constraint.ConstraintLayout
import android.support.v4.graphics.drawable.DrawableCompat
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.bumptech.glide.Glide

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.utils.Log

/**
 * A negative value, including the default -1, leaves that dimension alone, so MATCH_PARENT (-1)
 * and WRAP_CONTENT (-2) can't be set here; set(height = 0) changes only the height.
 */
fun View.set(width: Int = -1, height: Int = -1) {
    val layoutParams = this.layoutParams
    if (width >= 0)
        layoutParams.width = width
    if (height >= 0)
        layoutParams.height = height
    // Assigning the params back is what makes the view request a new layout; changing the fields
    // alone does not.
    this.layoutParams = layoutParams
}

/**
 * Null leaves that margin unchanged. The four branches are identical and are tested in order,
 * matching the params class of the parent layout type.
 */
fun View.setMargin(topMargin: Int? = null, endMargin:Int? = null, bottomMargin: Int? = null, startMargin: Int? = null) {
    val layoutParams = this.layoutParams
    if (layoutParams is RelativeLayout.LayoutParams) {
        if (topMargin != null)
            layoutParams.topMargin = topMargin
        if (startMargin != null)
            layoutParams.marginStart = startMargin
        if (bottomMargin != null)
            layoutParams.bottomMargin = bottomMargin
        if (endMargin != null)
            layoutParams.marginEnd = endMargin
    } else if (layoutParams is ConstraintLayout.LayoutParams) {
        if (topMargin != null)
            layoutParams.topMargin = topMargin
        if (startMargin != null)
            layoutParams.marginStart = startMargin
        if (bottomMargin != null)
            layoutParams.bottomMargin = bottomMargin
        if (endMargin != null)
            layoutParams.marginEnd = endMargin
    } else if (layoutParams is LinearLayout.LayoutParams) {
        if (topMargin != null)
            layoutParams.topMargin = topMargin
        if (startMargin != null)
            layoutParams.marginStart = startMargin
        if (bottomMargin != null)
            layoutParams.bottomMargin = bottomMargin
        if (endMargin != null)
            layoutParams.marginEnd = endMargin
    } else if (layoutParams is FrameLayout.LayoutParams) {
        if (topMargin != null)
            layoutParams.topMargin = topMargin
        if (startMargin != null)
            layoutParams.marginStart = startMargin
        if (bottomMargin != null)
            layoutParams.bottomMargin = bottomMargin
        if (endMargin != null)
            layoutParams.marginEnd = endMargin
    } else {
        // For any other params type no margin changes, though the params are still reassigned
        // below.
        Log.e("ViewExtensions", "couldn't identify the parent")
    }
    this.layoutParams = layoutParams
}

fun View.getBitmap(): Bitmap? {
    // Needs explicit pixel sizes in layoutParams; a zero or negative width or height returns null.
    if (layoutParams.width <= 0 || layoutParams.height <= 0)
        return null;
    val bitmap = Bitmap.createBitmap(layoutParams.width, layoutParams.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // Laying out at the origin with the params size gives draw() those bounds; this replaces the
    // view's current bounds.
    this.layout(0, 0, layoutParams.width, layoutParams.height)
    this.draw(canvas)
    return bitmap
}

/**
 * Tints the existing background drawable in place and assigns it back so the view redraws.
 */
fun View.changeBackgroundColor(color: Int) {
    val drawable = background
    DrawableCompat.setTint(drawable, color)
    background = drawable
}

/**
 * Applies a multiply filter to the image content, not the background drawable.
 */
fun ImageView.changeBackgroundColor(color: Int) {
    setColorFilter(color, PorterDuff.Mode.MULTIPLY)
}

fun ImageView.setImageFromString(string: String, errorImage: Int, placeholderImage: Int) {
    // "42" parses and is used as resource id 42, "0" gives id 0, while "-5" or any text that fails
    // to parse goes to Glide as a model with the given placeholder and error images.
    val resId: Int = try { string.toInt() } catch (e: Exception) { -1 }
    if (resId > -1) {
        setImageResource(resId)
    } else {
        Glide.with(this).load(string).placeholder(placeholderImage)
                .error(errorImage).fitCenter().into(this)
    }
}

/**
 * Animated open/close of views
 */

fun LinearLayout.animateShow(showHideButton: ImageView, heightAnimDuration:Long = 300L, alphaAnimDuration: Long = 300L) {
    // Rotating the toggle icon marks the open state; animateHide resets it to 0.
    showHideButton.rotation = 180f
    // Height and alpha drop to zero before VISIBLE so the content never flashes at full size.
    this.set(height = 0)
    this.alpha = 0f
    this.visibility = View.VISIBLE
    val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    // The spec named widthSpec is used as the height spec: UNSPECIFIED lets the content report its
    // natural height. The width is exactly the screen width minus the R.dimen._90dp size, so a
    // 1080 px screen with a 270 px dimension measures at 810 px.
    this.measure(View.MeasureSpec.makeMeasureSpec(UVPApp.appContext.resources.displayMetrics.widthPixels - UVPApp.appContext.resources.getDimensionPixelSize(R.dimen._90dp), View.MeasureSpec.EXACTLY), widthSpec)
    // Height grows from 0 to the measured height first, and the fade-in starts only when that
    // ends.
    val animator = ValueAnimator.ofInt(0, this.measuredHeight)
    animator.duration = heightAnimDuration
    animator.addListener(object: AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator?) {
            // Clearing the listener drops the one animateHide leaves on the view's shared property
            // animator; without this, that listener's end callback would collapse the view again.
            this@animateShow.animate().setListener(null).alpha(1f).setDuration(alphaAnimDuration).start()
        }
    })
    animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
            this@animateShow.set(height = valueAnimator.animatedValue as Int)
        }
    })
    animator.interpolator = AccelerateDecelerateInterpolator()
    animator.start()
}

/**
 * This reverses animateShow: fade out first, then shrink from the current height to 0, then GONE.
 */
fun LinearLayout.animateHide(showHideButton: ImageView, heightAnimDuration:Long = 300L, alphaAnimDuration: Long = 300L) {
    showHideButton.rotation = 0f
    this.animate().setListener(null).alpha(0f).setDuration(alphaAnimDuration).setListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            // The height is read when the fade ends, so the shrink starts from the laid-out height
            // at that moment.
            val animator = ValueAnimator.ofInt(this@animateHide.height, 0)
            animator.duration = heightAnimDuration
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    // The height stays at 0 after GONE; animateShow measures afresh, so it doesn't
                    // depend on it.
                    this@animateHide.visibility = View.GONE
                }
            })
            animator.addUpdateListener{
                this@animateHide.set(height = it.animatedValue as Int)
            }
            animator.interpolator = AccelerateDecelerateInterpolator()
            animator.start()
        }
    }).start()
}

/**
 * GONE is set only in onAnimationEnd. Android's Animator also calls that after a cancel, so a
 * cancelled fade still hides the view.
 */
fun View.hide(duration: Long) {
    val animation = ObjectAnimator.ofFloat(this, View.ALPHA, 0f)
    animation.duration = duration
    animation.addListener(object: Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {}
        override fun onAnimationEnd(animation: Animator?) {
            this@hide.visibility = View.GONE
        }
        override fun onAnimationCancel(animation: Animator?) {}
        override fun onAnimationStart(animation: Animator?) {}
    })
    animation.start()
}

fun View.show(duration: Long) {
    // VISIBLE and alpha 0 come first, so the fade always starts from transparent, even when the
    // view was already showing.
    this.visibility = View.VISIBLE
    this.alpha = 0f
    val animation = ObjectAnimator.ofFloat(this, View.ALPHA, 1f)
    animation.duration = duration
    animation.start()
}

/**
 * Same as hide(duration) with a fixed 300 ms.
 */
fun View.hide() {
    val animation = ObjectAnimator.ofFloat(this, View.ALPHA, 0f)
    animation.duration = 300
    animation.addListener(object: Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {}
        override fun onAnimationEnd(animation: Animator?) {
            this@hide.visibility = View.GONE
        }
        override fun onAnimationCancel(animation: Animator?) {}
        override fun onAnimationStart(animation: Animator?) {}
    })
    animation.start()
}

/**
 * A zero duration still runs through the animator, so GONE comes from its end callback, like the
 * timed variants.
 */
fun View.hideInstantly() {
    val animation = ObjectAnimator.ofFloat(this, View.ALPHA, 0f)
    animation.duration = 0
    animation.addListener(object: Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {}
        override fun onAnimationEnd(animation: Animator?) {
            this@hideInstantly.visibility = View.GONE
        }
        override fun onAnimationCancel(animation: Animator?) {}
        override fun onAnimationStart(animation: Animator?) {}
    })
    animation.start()
}

fun View.show() {
    this.visibility = View.VISIBLE
    this.alpha = 0f
    val animation = ObjectAnimator.ofFloat(this, View.ALPHA, 1f)
    animation.duration = 300
    animation.start()
}

/**
 * Same as show() but with zero duration, ending fully opaque and visible.
 */
fun View.showInstantly() {
    this.visibility = View.VISIBLE
    this.alpha = 0f
    val animation = ObjectAnimator.ofFloat(this, View.ALPHA, 1f)
    animation.duration = 0
    animation.start()
}
