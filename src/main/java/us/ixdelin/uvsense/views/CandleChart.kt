/*
 * Draws a candle-style range chart: each entry becomes a rounded bar from its minY to its maxY,
 * placed in a column slot by its x index. setUp supplies a CandleSetup with sizes, colours, fonts,
 * labels and the colour rule, plus a CandleDataSet whose minY and maxY fix the vertical scale.
 * onDraw paints in order the background grid, the bars, a min label under the lowest bar, a max
 * label over the highest bar and then the x-axis labels. Private helpers clamp label positions so
 * text stays inside the plot, and one text paint is reconfigured for each label group.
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
import us.ixdelin.uvsense.models.CandleDataSet
import us.ixdelin.uvsense.models.CandleSetup
import us.ixdelin.uvsense.models.CustomFont

class CandleChart : View {

  private lateinit var candleDataSet: CandleDataSet
  private lateinit var candleSetup: CandleSetup
  private val rectBound = Rect()
  private lateinit var mFillPaint: Paint
  private lateinit var mStrokePaint: Paint
  private lateinit var mTextPaint: Paint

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

  /**
   * Every constructor calls this, so onDraw has an empty data set and the default setup to draw
   * from even before setUp runs.
   */
  fun init() {
    candleDataSet = CandleDataSet(emptyList(), 0f, 100f, 0f, 30f)
    candleSetup = CandleSetup.DEFAULT
    mFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      style = Paint.Style.FILL
    }
    mStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      style = Paint.Style.STROKE
    }
    mTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
  }

  /**
   * When plotNegativeValues is off, entries with a negative minY or maxY are dropped by
   * reassigning entryList on the passed data set itself.
   */
  fun setUp(
      up: CandleSetup,
      candleDataSet: CandleDataSet
  ) {
    this.candleSetup = up
    this.candleDataSet = candleDataSet

    if (!candleSetup.plotNegativeValues) {
      this.candleDataSet.entryList = this.candleDataSet.entryList
          .filter {
            it.minY >= 0 && it.maxY >= 0
          }
    }
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    val availableWidth = measuredWidth
    val candleWidth = candleSetup.candleWidth
    val numOfDataPointsToShowAtATime = candleSetup.numOfDataPointsToShowAtATime
    // The bottom 32dp is kept free for the x-axis labels, which are drawn at this height plus
    // 12dp.
    val availableHeightForGraph =
      (measuredHeight.toFloat() - resources.getDimension(R.dimen._32dp))
    // The width is split into n candles and n + 1 equal gaps: a width of 1000 with 10 candles of
    // 40 gives (1000 - 400) / 11 ≈ 54.5 px per gap.
    val gapBetweenTwoColumns = (availableWidth.toFloat() - (numOfDataPointsToShowAtATime.times(
        candleWidth
    ))) / (numOfDataPointsToShowAtATime + 1)

    // start drawing BG grid
    // configure the paint for drawing backgroundGrids
    mStrokePaint.color = candleSetup.backgroundGridStrokeColor

    val numOfBackgroundGridColumns = candleSetup.numOfBackgroundGridColumns
    val numOfBackgroundGridRows = candleSetup.numOfBackgroundGridRows
    val columnHeight = availableHeightForGraph / numOfBackgroundGridRows

    // draw background grid rows (y axis)
    for (i in 0..numOfBackgroundGridRows) {
      val y = i.times(columnHeight)
      canvas.drawLine(0.toFloat(), y, availableWidth.toFloat(), y, mStrokePaint)
    }

    // draw background grid columns (x axis)
    val columnWidth = availableWidth.toFloat() / numOfBackgroundGridColumns

    for (i in 0..numOfBackgroundGridColumns) {
      val x = i.times(columnWidth)
      canvas.drawLine(x, 0.toFloat(), x, availableHeightForGraph, mStrokePaint)
    }
    // end drawing BG grid

    val lowestCandle = candleDataSet.entryList.minByOrNull { it.minY }
    val highestCandle = candleDataSet.entryList.maxByOrNull { it.maxY }
    val maxValue = candleDataSet.maxY
    val minValue = candleDataSet.minY
    val difference = maxValue - minValue
    // The scale comes from the data set's minY and maxY, not from the entries: with min 0, max 100
    // and a 200 px plot, a maxY of 75 lands at 200 - 75 × 2 = 50 px from the top. Equal minY and
    // maxY make this scale infinite.
    val perPixelHeightInGraph = availableHeightForGraph / difference

    val radius = resources.getDimension(R.dimen._3dp)
    updateTextPaint(candleSetup.fontForMinMaxLabel)

    candleDataSet.entryList.forEach { candleEntry ->
      var maxHeight = availableHeightForGraph - ((candleEntry.maxY - minValue)
          .times(perPixelHeightInGraph))
      // The slot index counts gaps and candle widths: with the numbers above, x = 1 gives 2 × 54.5
      // + 1 × 40 = 149 px.
      val left = candleEntry.x.plus(1)
          .times(gapBetweenTwoColumns)
          .plus(candleEntry.x.times(candleWidth))
      val right = left + candleWidth
      var bottom = availableHeightForGraph - ((candleEntry.minY - minValue)
          .times(perPixelHeightInGraph))

      // enforce a minimum bar height, centred on the original bar
      if (candleEntry.maxY == candleEntry.minY || bottom - maxHeight < resources.getDimension(R.dimen._6dp)) {
        maxHeight -= (resources.getDimension(R.dimen._6dp) - (bottom - maxHeight)).div(2)
        bottom = resources.getDimension(R.dimen._6dp) + maxHeight
      }

      // draw item now
      mFillPaint.color = candleSetup.colorLogic(
          candleEntry.minY,
          candleEntry.maxY
      )
      canvas.drawRoundRect(
          left,
          maxHeight,
          right,
          bottom,
          radius,
          radius,
          mFillPaint
      )

      // draw min if lowest
      if (candleEntry == lowestCandle) {
        // This local minValue shadows the chart minimum and holds the label text, whose measured
        // bounds place it under the bar.
        val minValue = candleSetup.minFontText(candleEntry.minY)
        mTextPaint.getTextBounds(
            minValue,
            0,
            minValue.length,
            rectBound
        )

        val x = getXToDrawMinMaxText(
            availableWidth,
            left,
            right,
            rectBound.width()
        )

        val y = getYMinToDrawMinText(
            bottom,
            rectBound.height(),
            resources.getDimension(R.dimen._5dp),
            availableHeightForGraph
        )

        canvas.drawText(minValue, x, y, mTextPaint)
      }

      // draw max if highest
      if (candleEntry == highestCandle) {
        val maxText = candleSetup.maxFontText(candleEntry.maxY)
        mTextPaint.getTextBounds(
            maxText,
            0,
            maxText.length,
            rectBound
        )

        val y = getYMaxToDrawMaxText(
            maxHeight,
            rectBound.height(),
            resources.getDimension(R.dimen._5dp)
        )

        val x = getXToDrawMinMaxText(
            availableWidth, left, right,
            rectBound.width()
        )

        canvas.drawText(maxText, x, y, mTextPaint)
      }
    }

    // draw x axis text
    // configure the paint for drawing x axis labels
    updateTextPaint(candleSetup.fontForMainLabel)
    // Positions are slot indices, not pixels: each label is centred under the middle of its slot,
    // using the same slot formula as the bars.
    candleSetup.xAxixLabels.forEach { (position, text) ->
      val x = (position.plus(1))
          .times(gapBetweenTwoColumns).plus(position.times(candleWidth))
          .plus(candleWidth.div(2))

      mTextPaint.getTextBounds(
          text,
          0,
          text.length,
          rectBound
      )

      val xAxisX = x - rectBound.width()
          .div(2)
      val xAxisY = availableHeightForGraph + resources.getDimension(R.dimen._12dp)

      canvas.drawText(
          text,
          xAxisX,
          xAxisY,
          mTextPaint
      )
    }
  }

  /**
   * Returns a baseline one text height plus the gap below the bar bottom, so the label hangs under
   * the bar. If that passes the plot bottom, the baseline is pulled up to 2dp above it.
   */
  private fun getYMinToDrawMinText(
    bottom: Float,
    textHeight: Int,
    spaceBetweenTextAndBar: Float,
    availableHeightForGraph: Float
  ): Float {
    val spacing = resources.getDimension(R.dimen._2dp)
    val actualYMinToDrawMax = bottom + textHeight + spaceBetweenTextAndBar

    return if (actualYMinToDrawMax > availableHeightForGraph)
      availableHeightForGraph - spacing
    else
      actualYMinToDrawMax
  }

  /**
   * Places the baseline the gap above the bar top. If the text's top edge (baseline minus height)
   * would come within 2dp of the view top, the baseline becomes 2dp plus the text height instead.
   */
  private fun getYMaxToDrawMaxText(
    top: Float,
    textHeight: Int,
    spaceBetweenTextAndBar: Float
  ): Float {
    val spacing = resources.getDimension(R.dimen._2dp)
    val actualYMaxToDrawMax = top - spaceBetweenTextAndBar

    return if (actualYMaxToDrawMax - textHeight < spacing)
      spacing + textHeight
    else
      actualYMaxToDrawMax
  }

  /**
   * Centres the text over the bar, then clamps it: a negative start becomes 2dp, and a start that
   * would push the text within 2dp of the right edge is moved left so the text ends exactly 2dp
   * before that edge.
   */
  private fun getXToDrawMinMaxText(
    availableWidth: Int,
    left: Float,
    right: Float,
    textWidth: Int
  ): Float {
    val spacing = resources.getDimension(R.dimen._2dp)

    val initPosition = (left + right - textWidth) / 2

    if (initPosition < 0) return spacing

    if (initPosition > availableWidth - textWidth - spacing)
      return availableWidth - textWidth - spacing

    return initPosition
  }

  /**
   * Loads the typeface from assets/fonts/<name>.ttf on each call. onDraw calls this twice per
   * frame, first for the min/max labels and then for the x-axis labels.
   */
  private fun updateTextPaint(customFont: CustomFont) {
    mTextPaint.run {
      textSize = customFont.size
      typeface = Typeface.createFromAsset(
          context.assets, "fonts/${customFont.name}.ttf"
      )
      color = customFont.colorResource
    }
  }

}
