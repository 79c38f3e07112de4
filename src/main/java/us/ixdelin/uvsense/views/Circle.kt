/*
 * Draws a circle of the given radius and paint centered in the view, sizes the view to fit it, and
 * blinks circles in a chain through nextCircle while shouldBlink is set.
 */
package us.ixdelin.uvsense.views

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.view.View

class Circle(context: Context?, private var radius: Float, private var paint: Paint, var onBlink: (() -> Unit)? = null) : View(context) {

    var anim: ObjectAnimator? = null

    var nextCircle: Circle? = null
    var shouldBlink: Boolean = false

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawCircle(canvas.width / 2.0f, canvas.height / 2.0f, this.radius, this.paint)
    }

    // Fades in and out, and starts the next circle halfway through.
    fun blink(){
        // Clearing shouldBlink halts the chain here, since each circle starts its successor.
        if(shouldBlink) {
            anim = ObjectAnimator.ofFloat(this, View.ALPHA, 0.0f, 1.0f, 0.0f)
            anim?.duration = 1800
            anim?.start()
            Handler().post {
                onBlink?.invoke()
            }
            Handler().postDelayed({ nextCircle?.blink() }, 900)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Radius 20 with stroke 4 measures 48 by 48, whatever the parent's specs.
        this.setMeasuredDimension(((radius+paint.strokeWidth)*2).toInt(), (((radius+paint.strokeWidth)*2).toInt()))
    }

}
