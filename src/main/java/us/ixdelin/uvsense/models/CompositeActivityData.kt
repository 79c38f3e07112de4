/*
 * Groups performed activity records under the user activity they share and builds a summary text
 * with the session count and the average UV gain. listFor walks the records in reverse order,
 * skips current ones, and adds each record to the group with a matching activity id or starts a
 * new group. The summary and the average are each computed once on first read and then cached.
 * Parceling stores the activity as its index in UserActivity.getList(), then the cached summary,
 * then the records, and the private parcel constructor reads them back in that same order.
 */
package us.ixdelin.uvsense.models

import android.os.Parcel
import android.os.Parcelable
import com.vicpin.krealmextensions.queryAll
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.utils.DateTimeUtil
import java.util.Locale
import kotlin.math.roundToInt

class CompositeActivityData : Parcelable {
    var userActivity: UserActivity

    var performedActivities: MutableList<PerformedActivity> = ArrayList()

    constructor(userActivity: UserActivity){
        this.userActivity = userActivity
    }

    /**
     * The cached summary is restored so the getter does not rebuild it, while the average is not
     * parcelled and is recomputed when read; if the array is null, the empty list from the field
     * initializer stays.
     */
    private constructor(parcel: Parcel) : this(UserActivity.getList()[parcel.readInt()]) {
        _statsText = parcel.readString()
        val array = parcel.readParcelableArray(PerformedActivity::class.java.classLoader)
        if (array != null) {
            performedActivities = mutableListOf<PerformedActivity>()
            for (p in array) {
                performedActivities.add(p as PerformedActivity)
            }
        }
    }

    /**
     * Needs at least one record, because get(0) throws on an empty list; it keeps the largest date
     * by comparing with < and formats it as dd.MM.yyyy.
     */
    fun getLastDate(): String  {
        var largest = performedActivities.map { pA -> pA.date }.get(0)
        performedActivities.map { pA -> pA.date  }.forEach {
            if(largest < it) {
                largest = it
            }
        }
        return DateTimeUtil.stringFromDate("dd.MM.yyyy",largest)
    }

    private var _statsText: String? = null

    /**
     * Uses the singular Session text for zero or one record and the plural text otherwise, for
     * example "3" sessions with the average UV; records added after the first read do not change
     * the cached text.
     */
    val statsText: String
        get() {
            _statsText?.let{
                return it
            }
            val context = UVPApp.appContext.languageContext

            val sessionsTxt = String.format(Locale.ENGLISH,context.getString(R.string.Sessions),performedActivities.size)
            val sessionTxt = context.getString(R.string.Session)

            val uvTxt =String.format(Locale.ENGLISH,context.getString(R.string.AvgUV), avgUVExposure)

            _statsText = context.getString(R.string.composite_data,if(performedActivities.size>1){sessionsTxt}else{sessionTxt},context.getString(R.string.comma),uvTxt)

            return _statsText as String
        }

    private var _avgUVExposure: Int? = null

    /**
     * Sums uvGainPercent and divides by the record count, then rounds, so 10, 15 and 20 give 45 /
     * 3 = 15; an empty list gives 0 / 0 = NaN, which roundToInt rejects, so at least one record is
     * needed.
     */
    val avgUVExposure: Int
        get() {
            _avgUVExposure?.let{
                return it
            }

            val avg = (performedActivities.sumByDouble { pA -> pA.uvGainPercent.toDouble() } / performedActivities.count().toFloat()).roundToInt()
            _avgUVExposure = avg
            return _avgUVExposure as Int

        }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes the activity as its position in UserActivity.getList(), so that list must have
        // the same order when the parcel is read.
        dest.writeInt(UserActivity.getList().indexOf(userActivity))
        dest.writeString(_statsText)
        dest.writeParcelableArray(performedActivities.toTypedArray(),flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<CompositeActivityData> {
            override fun createFromParcel(parcel: Parcel): CompositeActivityData {
                return CompositeActivityData(parcel)
            }

            override fun newArray(size: Int): Array<CompositeActivityData?> {
                return arrayOfNulls(size)
            }
        }
        fun getList(): List<CompositeActivityData> {
            return listFor(PerformedActivity().queryAll())
        }
        fun listFor(performedActivities: List<PerformedActivity>): List<CompositeActivityData> {
            var list = mutableListOf<CompositeActivityData>()
            // Each record is checked against every existing group, so groups keep the order in
            // which their activity first appears in the reversed list, and records within a group
            // keep that reversed order.
            performedActivities.asReversed().forEach { pA ->
                if(pA.isCurrent) {
                    return@forEach
                }
                for (act in list) {
                    if(pA.activityId == act.userActivity.id) {
                        act.performedActivities.add(pA)
                        return@forEach
                    }
                }

                // A new group takes its activity from the record's userActivity, while later
                // matches compare activityId with that activity's id.
                var compAct = CompositeActivityData(pA.userActivity)
                compAct.performedActivities.add(pA)
                list.add(compAct)

            }
            //init statstext
            list.forEach {it.statsText}
            return list
        }
    }

}
