/*
 * Forecast payload as Gson reads it: integer index lists for grass, tree and weed, plus a list of
 * reportDate strings, each bound to its matching JSON key.
 */
package us.ixdelin.uvsense.apis.pollenApi

import com.google.gson.annotations.SerializedName

data class Vt1pollenforecast(@SerializedName("grass")
                              val grass: List<Int>,
                              @SerializedName("reportDate")
                              val reportDate: List<String>,
                              @SerializedName("tree")
                              val tree: List<Int>,
                              @SerializedName("weed")
                              val weed: List<Int>)
