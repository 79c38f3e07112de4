/*
 * Groups conditions, pollutants and pollen readings, each of which may be null.
 */
package us.ixdelin.uvsense.models

data class LocationAvg(val conditions: Conditions?,
                       val pollutants: Pollutants?,
                       val pollen: Pollen?)
