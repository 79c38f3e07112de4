package us.ixdelin.uvsense.models

/**
 * This class contains the versioned conditions and products.
 */
data class DailyProductData(val version: Int,

                            val conditions: List<Condition>,

                            val products: List<ConditionalDailyProduct>)
