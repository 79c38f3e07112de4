package us.ixdelin.uvsense.models

/**
 * One x position with its lowest and highest y values.
 */
data class CandleEntry(val x:Float, val minY:Float, val maxY:Float)
