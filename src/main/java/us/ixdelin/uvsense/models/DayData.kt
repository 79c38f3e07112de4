/*
 * Wraps one calendar day's stored AggregateDayData and exposes it through the PerspectiveData
 * properties. The companion builds today's entry fresh from the LocationData and ReadingPair rows
 * that fall between the start and end of the day. It builds the full day list by keeping one
 * stored aggregate per date, sorting by date, appending today, and then creating, saving and
 * inserting an aggregate for each missing day back to account creation. Instance properties read
 * the wrapped aggregate's entries and activities, or run a new location query grouped by hour.
 */
package us.ixdelin.uvsense.models

import com.github.mikephil.charting.data.Entry
import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.queryAll
import com.vicpin.krealmextensions.save

import java.util.Calendar
import java.util.Date

import khronos.Duration
import khronos.endOfDay
import khronos.minus

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.DDMMMYYYY
import us.ixdelin.uvsense.extensions.DDMMYYYY
import us.ixdelin.uvsense.extensions.daysFromToday
import us.ixdelin.uvsense.extensions.date
import us.ixdelin.uvsense.extensions.firstDayOfWeek
import us.ixdelin.uvsense.extensions.HH
import us.ixdelin.uvsense.extensions.localizedPattern
import us.ixdelin.uvsense.extensions.startOfDay
import us.ixdelin.uvsense.extensions.startOfNextDay
import us.ixdelin.uvsense.extensions.isToday
import us.ixdelin.uvsense.extensions.isYesterday
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.listFromRealmList

class DayData(val agtDayData: AggregateDayData) :PerspectiveData{
    companion object {
        /**
         * Recomputed on every access and never saved here, so each read runs both queries again.
         */
        val TODAY: DayData
            get() {
                Log.e("Perspective", "Today Invoked.")

                val today: Date = Date()

                // LocationData is filtered on the numeric .time values of the day bounds, while
                // ReadingPair below is filtered on the Date bounds themselves.
                val dataList: kotlin.collections.List<LocationData> = LocationData().query {
                    between("lastLocationTime",
                            today.startOfDay.time,
                            today.endOfDay.time
                    )
                }
                val readingPairs: kotlin.collections.List<ReadingPair> = ReadingPair().query {
                    between("date",
                            today.startOfDay,
                            today.endOfDay
                    )
                }

                return DayData(getAggregateDayData(today, dataList, readingPairs))

            }



        val list: List<DayData>
            get(){
                Log.e("Perspective", "DayData.list Invoked.")

                val tempList: List<AggregateDayData> = AggregateDayData().queryAll()
                val distinctList: MutableList<AggregateDayData> = mutableListOf<AggregateDayData>()
                val seenDates: HashSet<String> = HashSet()

                // Keep only the first stored entry per calendar day
                for (dayData in tempList) {
                    // HashSet.add returns false for a key already seen, so the queryAll order
                    // decides which duplicate survives.
                    if (seenDates.add(dayData.date.DDMMYYYY)) {
                        distinctList.add(dayData)
                    }
                }

                // Oldest first; today goes last, which the sorted insertion below relies on.
                var dayDataList =  distinctList.sortedBy{it.date}.map{DayData(it)}.toMutableList()

                //Add Today
                dayDataList.add(TODAY)



                val numberOfDaysFromAccountCreationToToday: Int = User.getDefault().createdAt.daysFromToday

                // Create and persist aggregates for days since account creation that have none yet
                if(numberOfDaysFromAccountCreationToToday + 1 > dayDataList.size){
                    val datesStringList = dayDataList.map{it.agtDayData.date.DDMMYYYY}.toMutableList()

                    // Walks backwards from yesterday (i = 1) to the creation day.
                    for (i in 1..numberOfDaysFromAccountCreationToToday){
                        // Now minus i days, keeping the current time of day; only its DDMMYYYY key
                        // and day bounds are used.
                        val ddmmyyyy = (Date() - Duration(Calendar.DATE, i))

                        if(!datesStringList.contains(ddmmyyyy.DDMMYYYY)){

                            val dataList: kotlin.collections.List<LocationData> = LocationData().query {
                                between("lastLocationTime",
                                        ddmmyyyy.startOfDay.time,
                                        ddmmyyyy.endOfDay.time)}

                            val readingPairs: kotlin.collections.List<ReadingPair> = ReadingPair().query {
                                between("date",
                                        ddmmyyyy.startOfDay,
                                        ddmmyyyy.endOfDay)
                            }

                            val agtDayData = getAggregateDayData(ddmmyyyy, dataList, readingPairs)
                            // Once saved, later calls find this day in queryAll and do not rebuild
                            // it.
                            agtDayData.save()

                            //Insert sorted
                            val searchIndex = datesStringList.indexOf(ddmmyyyy.startOfNextDay.DDMMYYYY)
                            // Both lists get the same index so they stay aligned for later
                            // lookups.
                            datesStringList.add(searchIndex, ddmmyyyy.DDMMYYYY)
                            dayDataList.add(searchIndex, DayData(agtDayData))
                        }
                    }
                }

                return dayDataList.toList()

            }
    }

    override val dateText:String
        get(){
            return if(this.agtDayData.date.isToday()) UVPApp.appContext.languageContext.getString(R.string.today) else if(this.agtDayData.date.isYesterday()) UVPApp.appContext.languageContext.getString(R.string.yesterday) else this.agtDayData.date.localizedPattern
        }


    override val events: MutableList<Entry>
        get(){
            // Requires uvEntries to be non-null; each stored RealmEntry becomes a chart Entry with
            // the same x and y.
            return listFromRealmList(this.agtDayData.uvEntries!!).map{ eventPoint:RealmEntry -> Entry(eventPoint.x, eventPoint.y) }.toMutableList()
        }


    override val compositeActivities: List<CompositeActivityData>
        get(){
            return CompositeActivityData.listFor(listFromRealmList(this.agtDayData.activities!!))
        }

    override val daySectionDistribution: DaySectionDistribution
        get(){
            // Built from an empty list, so every section percentage is 0 for a day.
            return DaySectionDistribution(mutableListOf<ReadingPair>())
        }

    val weekIndexAndUVGain: Pair<Int, Int>
        get(){
            // Every WEEK dataset element is cast to WeekData, and the match is the week whose
            // start date formats like this day's firstDayOfWeek.
            val weekDataList: List<WeekData> = Perspective.WEEK.dataSet.map{it as WeekData}
            val weekIndex: Int = weekDataList.indexOfFirst{
                it.startDate.DDMMMYYYY == this.agtDayData.date.firstDayOfWeek.DDMMMYYYY
            }

            // This day's week must be in WEEK.dataSet; the result is its position there and its
            // avgGainPercent.
            return Pair<Int, Int>(weekIndex,weekDataList[weekIndex].avgGainPercent)
        }

    val locationDataListCacheByHour: Map<Int, List<LocationData>>
        get(){
            // Runs the query on every access; nothing is kept between reads.
            val locationObjectList: List<LocationData> = LocationData().query {
                between("lastLocationTime",
                        agtDayData.date.startOfDay.time,
                        agtDayData.date.endOfDay.time)
            }

            // Keyed by the hour that HH gives for each location time; hours with no data have no
            // key.
            val locationDataListCacheByHour: Map<Int, List<LocationData>> = locationObjectList.groupBy{ it.lastLocationTime.date.HH }

            return locationDataListCacheByHour
        }

    override fun toString(): String {
        return "DayData($dateText)"
    }


}
