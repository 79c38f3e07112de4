// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.IAxisValueFormatter.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.components.AxisBase

fun interface IAxisValueFormatter {
    fun getFormattedValue(value: Float, axis: AxisBase): String
}
