/*
 * Holds candle entries together with the chart's x and y bounds.
 */
package us.ixdelin.uvsense.models

class CandleDataSet(var entryList : List<CandleEntry>, val minY: Float, val maxY: Float, val minX: Float, val maxX: Float)
