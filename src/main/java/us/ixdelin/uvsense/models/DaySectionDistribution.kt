/*
 * Splits the UV gain of a set of ReadingPairs across morning, afternoon, evening and night, and
 * stores each share as a whole-number percentage. The init sums uvGain per section using the
 * daySection label of each pair's date. It then turns each sum into a percentage rounded up and
 * takes any total above 100 from a single section. Empty input leaves all four at 0.
 */
package us.ixdelin.uvsense.models

import us.ixdelin.uvsense.extensions.daySection

class DaySectionDistribution(readingPairs: List<ReadingPair>) {

    var morningPercent:Int
    var afternoonPercent:Int
    var eveningPercent:Int
    var nightPercent:Int

    init {
        var totalMorningUvGain:Double = 0.toDouble()
        var totalAfternoonUvGain:Double = 0.toDouble()
        var totalEveningUvGain:Double = 0.toDouble()
        var totalNightUvGain:Double = 0.toDouble()
        var totalDayUvGain:Double = 0.toDouble()


        readingPairs.forEach {
            // Any label other than the three named ones counts as night.
            when(it.date.daySection){
                "Morning" ->   totalMorningUvGain+= it.uvGain
                "Afternoon" ->  totalAfternoonUvGain+= it.uvGain
                "Evening" ->  totalEveningUvGain+= it.uvGain
                else ->  totalNightUvGain+= it.uvGain
            }

            totalDayUvGain += it.uvGain
        }

        // The zero check avoids dividing by a zero day total. Example: gains of 1, 1 and 1 in
        // three sections give ceil(33.33) = 34 each, for a total of 102.
        this.morningPercent = if (totalMorningUvGain==0.0) 0 else Math.ceil((totalMorningUvGain * 100) / totalDayUvGain).toInt()
        this.afternoonPercent = if (totalAfternoonUvGain==0.0) 0 else Math.ceil(100 * totalAfternoonUvGain / totalDayUvGain).toInt()
        this.eveningPercent = if (totalEveningUvGain==0.0) 0 else Math.ceil(100 * totalEveningUvGain / totalDayUvGain).toInt()
        this.nightPercent = if (totalNightUvGain==0.0) 0 else Math.ceil(100 * totalNightUvGain / totalDayUvGain).toInt()

        // Rounding up can push the total above 100; take the excess from the largest section
        val sumOfDistribution = this.morningPercent + this.afternoonPercent + this.eveningPercent + this.nightPercent
        if (sumOfDistribution > 100) {
            val excess = (sumOfDistribution - 100)
            // A section gives up the excess only if it is strictly larger than every later one, so
            // ties pass it on. Example: 34, 34, 34, 0 has an excess of 2; morning does not beat
            // afternoon, afternoon does not beat evening, and evening beats night, so evening
            // becomes 32.
            if (morningPercent > afternoonPercent && morningPercent > eveningPercent && morningPercent > nightPercent) {
                this.morningPercent = this.morningPercent - excess
            } else {
                if (afternoonPercent > eveningPercent && afternoonPercent > nightPercent) {
                    this.afternoonPercent = this.afternoonPercent - excess
                } else {
                    if (eveningPercent > nightPercent) {
                        this.eveningPercent = this.eveningPercent - excess
                    } else {
                        this.nightPercent = this.nightPercent - excess
                    }
                }
            }
        }

    }

}
