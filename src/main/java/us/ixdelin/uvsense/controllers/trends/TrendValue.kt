/*
 * Carries a highlight text, its color and a valueLabelDay integer.
 */
package us.ixdelin.uvsense.controllers.trends

data class TrendValue(val highlightValue: String, val highlightColor: Int, val valueLabelDay: Int)
