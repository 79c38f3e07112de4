/*
 * Plain holder pairing a color resource id with a title and a range label.
 */
package us.ixdelin.uvsense.models

class PollutantRangeInfo(val colorResource: Int, val titleText: String, val range:String)
