/*
 * Holds a versioned list of sunscreen products as one value.
 */
package us.ixdelin.uvsense.models

data class SunscreenProductData(val version: Int, val products: List<SunscreenProduct>)
