/*
 * Holds the settings for drawing a candle chart: sizes, grid layout and color, label fonts, label
 * text formatters, x-axis labels keyed by integer position, a color function of two floats, and
 * whether negative values are plotted.
 */
package us.ixdelin.uvsense.models

import android.graphics.Color
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp

class CandleSetup(val candleWidth: Float,
                  val numOfDataPointsToShowAtATime: Int,
                  val numOfBackgroundGridColumns: Int,
                  val numOfBackgroundGridRows: Int,
                  val backgroundGridStrokeColor: Int,
                  val fontForMinMaxLabel: CustomFont,
                  val fontForMainLabel: CustomFont,
                  val maxFontText: (Float) -> String,
                  val minFontText: (Float) -> String,
                  val xAxixLabels: Map<Int, String>,
                  val colorLogic: (Float,Float) -> Int,
                  val plotNegativeValues: Boolean) {
    companion object {
        /**
         * Built the first time the companion is used, reading dimensions and colors from
         * UVPApp.appContext resources, so that context must exist by then; by default, labels use
         * Float.toString, there are no x-axis labels, every candle is gray whatever its two values
         * are, and negative values are not plotted.
         */
        val DEFAULT: CandleSetup  = CandleSetup(
                UVPApp.appContext.getResources().getDimension(R.dimen._6dp),
                30,
                6,
                7,
                UVPApp.appContext.getResources().getColor(R.color.divider_darker,null),
                CustomFont(UVPApp.appContext.getResources().getDimension(R.dimen._10sp),
                        "MuliExtraBold",
                        UVPApp.appContext.getResources().getColor(R.color.colorPrimary,null)),
                CustomFont(UVPApp.appContext.getResources().getDimension(R.dimen._11sp),
                        "MuliSemiBold",
                        UVPApp.appContext.getResources().getColor(R.color.grey_text2,null)),
                { x -> x.toString() },
                { x -> x.toString() },
                emptyMap(),
                { min, max -> Color.GRAY },
                false
        )
    }
}
