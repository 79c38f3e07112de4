/*
 * Holds a versioned bundle of seasons with their products.
 */
package us.ixdelin.uvsense.models

data class SeasonalProductData(val version: Int, val seasons: List<Season>, val products: List<SeasonProduct>)
