/*
 * A value is extreme when it is exactly plus or minus MAX_VALUE; a low AQI, below 60, counts as
 * risky.
 */
package us.ixdelin.uvsense.extensions

fun Double.isValueExtreme() = this == -Double.MAX_VALUE ||
                         this == Double.MAX_VALUE

fun Int.isValueExtreme() = this == -Int.MAX_VALUE ||
                         this == Int.MAX_VALUE

fun Double.isHighRiskUvIndex() = this >= 3

fun Int.isHighRiskUvDose() = this >= 100

fun Int.isHighRiskAQI() = this < 60

fun Double.isHighRiskPollen() = this >= 2
