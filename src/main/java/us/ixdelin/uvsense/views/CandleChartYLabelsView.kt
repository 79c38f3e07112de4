/*
 * Draws a y-axis strip for the candle chart: a thin vertical line down the left edge and integer
 * value labels at the interior row lines between min and max. setUp stores the range and row
 * count, then invalidates to trigger a redraw. onDraw reserves the same 32dp bottom strip as
 * CandleChart, so with equal view heights and row counts the labels line up with that chart's grid
 * rows.
 */
package us.ixdelin.uvsense.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.models.CustomFont

class CandleChartYLabelsView : View {

  private val rectBound = Rect()
  private var min: Float = 0f
  private var max: Float = 100f
  /**
   * Zero until setUp runs, which leaves the label loop in onDraw empty.
   */
  private var rows: Int = 0
  private lateinit var mTextPaint: Paint
  private lateinit var mStrokePaint: Paint

  constructor(context: Context) : super(context) {
    init()
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    init()
  }

  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
      context,
      attrs,
      defStyleAttr
  ) {
    init()
  }

  fun init() {
    mTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    val font = CustomFont(
        resources.getDimension(R.dimen._8sp),
        "MuliBold",
        resources.getColor(R.color.grey_text2, null)
    )
    mTextPaint.run {
      textSize = font.size
      typeface = Typeface.createFromAsset(
          context.assets, "fonts/${font.name}.ttf"
      )
      color = font.colorResource
    }

    mStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      style = Paint.Style.STROKE
      color = resources.getColor(R.color.divider_darker, null)
    }
  }

  fun setUp(min: Float, max: Float, rows: Int = 7) {
    this.min = min
    this.max = max
    this.rows = rows

    invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    val availableHeightForGraph =
      (measuredHeight.toFloat() - resources.getDimension(R.dimen._32dp))
    val difference = (max - min) / rows

    // At x 0.5 a one-pixel line covers the first pixel column instead of straddling two.
    canvas.drawLine(0.5f, 0.toFloat(), 0.5f, availableHeightForGraph, mStrokePaint)

    val perPixelHeightInGraph = availableHeightForGraph / rows

    // Only interior lines are labelled, and row i shows max minus i steps. For example, min 0, max
    // 70 and 7 rows give a step of 10, so i = 1 prints 60 at one seventh of the plot height; toInt
    // truncates fractions.
    for (i in 1..rows - 1) {
      val displayMax =
          ((rows - i) * difference + min).toInt().toString()
      mTextPaint.getTextBounds(
          displayMax,
          0,
          displayMax.length,
          rectBound
      )

      // Adding half the text height puts the label's vertical centre on the row line.
      val bottom =
        i.times(perPixelHeightInGraph) + rectBound.height().div(2)
      canvas.drawText(
          displayMax,
          resources.getDimension(R.dimen._3dp),
          bottom,
          mTextPaint
      )
    }
  }
}
