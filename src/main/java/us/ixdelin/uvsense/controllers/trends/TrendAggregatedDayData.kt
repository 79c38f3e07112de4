/*
 * Holds the paired counts and lowest/highest readings that getAggregateTrends turns into trends.
 */
package us.ixdelin.uvsense.controllers.trends

data class TrendAggregatedDayData(
    val uvIndexes: Pair<Int, Int>,
    val pollens: Pair<Int, Int>,
    val pollutants: Pair<Int, Int>,
    val temperatures: Pair<Double, Double>,
    val humidities: Pair<Double, Double>
)
