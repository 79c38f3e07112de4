/*
 * Picks one pollen reading from forecast lists captured on a given date. getCurrentPollen asks
 * getIndex for a position from the current time, the capture date's daysFromToday value and the
 * grass list's size. It then reads grass, weed and tree at that position and passes them to
 * Pollen.getPollen. It returns null when getIndex does.
 */
package us.ixdelin.uvsense.apis.pollenApi

import java.util.Date

import us.ixdelin.uvsense.extensions.daysFromToday
import us.ixdelin.uvsense.extensions.HH
import us.ixdelin.uvsense.models.Pollen

data class PollenForecastData(val captureDate: Date, val grassPollenIndexArray : List<Int>, val treePollenIndexArray : List<Int>, val ragWeedPollenIndex : List<Int>) {
    fun getCurrentPollen(): Pollen? {
        val i = getIndex(Date(), captureDate.daysFromToday, grassPollenIndexArray.size)
        if(i != null){
            val j = i
            val grassPollenIndex = grassPollenIndexArray[j]
            val weedPollenIndex = ragWeedPollenIndex[j]
            val treePollenIndex = treePollenIndexArray[j]

            return Pollen.getPollen(grassPollenIndex, weedPollenIndex, treePollenIndex)
        }
            return null
    }

    companion object
    {
        fun getIndex(date : Date, captureDaysFromToday: Int, savedDataSize : Int): Int? {
            if(captureDaysFromToday >= 15){
                return null
            }

            // Each day takes two slots, one less when 29 values are stored. For example, one day
            // with 29 values gives 2 - 1 = 1, which becomes 0 before 7 and 2 after 18.
            var index = captureDaysFromToday * 2 - (if(savedDataSize ==  29 ) 1 else 0)

            // Hours 7 through 18 keep the slot. Earlier hours step back one, and later hours step
            // forward one.
            if(date.isMorning()){
                index--
            }else if(!date.isDay()){
                index++
            }

            if(index < 0){
                index = 0
            }

            return index
        }

        private fun Date.isDay():Boolean  {
            val hh:Int = HH
            return 7 <= hh && 18 >= hh
        }

        private fun Date.isMorning():Boolean  {
            val hh:Int = HH
            return hh < 7
        }
    }
}
