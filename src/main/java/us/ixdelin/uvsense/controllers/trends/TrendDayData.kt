/*
 * Bundles one day's uvIndex, pollen, aqi, temperature and humidity values.
 */
package us.ixdelin.uvsense.controllers.trends

data class TrendDayData(val uvIndex: Double, val pollen: Double, val aqi: Int, val temperature: Double, val humidity: Double)
