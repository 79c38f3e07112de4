/*
 * Models one user activity session as a Realm-persisted, parcelable record holding timing, pause
 * totals, UV readings, a GPS path and remote-sync state. The no-arg constructor assigns a fresh
 * UUID and defaults, and the other constructors then overwrite those values. Elapsed time is
 * derived on demand from the start, stop, pause and paused-total fields, and that value feeds the
 * formatted timer. GPS fixes are added to the path only when they move far enough from the last
 * point, and each addition saves the record. The companion tracks the single current session
 * through the persisted isCurrent flag.
 */
package us.ixdelin.uvsense.models

import android.location.Location
import android.os.Parcel
import android.os.Parcelable

import com.google.android.gms.maps.model.LatLng
import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.save

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.apis.mbaasApi.models.interactions.Interactable
import us.ixdelin.uvsense.apis.mbaasApi.models.interactions.InteractionType
import us.ixdelin.uvsense.extensions.HHMMA
import us.ixdelin.uvsense.utils.getUserEmail

/**
 * The isSynced, lastAddAttemptTime and externalId overrides hold remote-sync bookkeeping and are
 * parcelled along with the other fields.
 */
open class PerformedActivity : RealmObject, Parcelable, Interactable, RemotePersistable {
    override var isSynced: Boolean = false
    override var lastAddAttemptTime: Long = 0
    override var externalId: Int = 0

    /**
     * Runs this() first, so _ID, label and the defaults are set before the arguments replace them;
     * label stays empty and geoPoints stays null.
     */
    constructor(activityId: String, date: Date, timeOfDay: String, address: String, initialReadingPair: ReadingPair?, finalReadingPair: ReadingPair?, startedAtMS: Double, stoppedAtMS: Double) : this() {
        this.activityId = activityId
        this.date = date
        this.timeOfDay = timeOfDay
        this.address = address
        this.startedAtMS = startedAtMS
        this.stoppedAtMS = stoppedAtMS
        this.initialReadingPair = initialReadingPair
        this.finalReadingPair = finalReadingPair
    }

    /**
     * Realm requires a no-arg constructor. Every call makes a new UUID and stamps startedAtMS with
     * the current time, so the parcel constructor builds on defaults that it then overwrites.
     */
    constructor() : super() {
        this._ID = UUID.randomUUID().toString()
        this.date = Calendar.getInstance(Locale.US).time
        this.activityId = UserActivity.OTHER.id
        this.label = ""
        this.timeOfDay =  "Morning"
        this.address = "Unknown"
        this.startedAtMS = System.currentTimeMillis().toDouble()
    }

    @PrimaryKey
    open lateinit var _ID: String
    open lateinit var activityId: String
    open lateinit var label: String
    open var isCurrent: Boolean = false
    open lateinit var timeOfDay: String
    open lateinit var address: String
    open var initialReadingPair: ReadingPair? = null
    open var finalReadingPair: ReadingPair? = null
    open var geoPoints: RealmList<GeoPoint>? = null
    open var isPaused: Boolean = false
    open var startedAtMS : Double = 0.0

    /**
     * The timestamp time interval when activity was stopped.
     */
    open var stoppedAtMS : Double = 0.0

    /**
     * The timestamp time interval when activity was paused.
     */
    open var pausedAtMS : Double = 0.0

    /**
     * The sum time interval of the activity's paused time periods.
     */
    open var totalPausedMS : Double = 0.0
    open var tagId: String? = null

    open lateinit var date: Date

    open var locationData: LocationData? = null
    open var uvGain: Float = 0.0f

    /**
     * Looks up the user by email on every access and scales uvGain against the skin tone's
     * maxSunStock; for example, uvGain 30 with maxSunStock 120 gives 25.0.
     */
    val uvGainPercent: Float get() {
        val user: User = User.findWith(getUserEmail())
        return ((uvGain * 100.0) / user._getSkinTone().maxSunStock).toFloat()
    }

    /**
     * Get the total run time in milliseconds from start time to either the
     * stopped time or if it hasn't occurred, the paused time or if that
     * hasn't occurred, the current time, and then subtracting any periods of time
     * the activity was paused.
     * @return The run time in milliseconds.
     */
    val runMS: Double get() {
        var currentRunMS : Double
        // A stop time takes priority, then the pause time while paused, and otherwise the current
        // time. For example, with a start of 1000, paused at 61000 and 10000 already paused, the
        // result is 61000 - 1000 - 10000 = 50000 ms.
        currentRunMS = if (stoppedAtMS > 0){
            stoppedAtMS
        } else {
            if (isPaused) {
                pausedAtMS
            } else {
                System.currentTimeMillis().toDouble()
            }
        }
        return currentRunMS - startedAtMS - totalPausedMS
    }

    /**
     * Gets a stamp in the format of HH:mm:SS based on how many milliseconds it
     * represents.
     * @return A stamp (HH:mm:SS) based on the milliseconds that make up it.
     */
    val timerStamp: String get() {
        val millis: Double = runMS
        val seconds = millis / 1000.0
        // For example, a runMS of 3725000 is 3725 s, which gives sec 5, min 2 and hr 1, formatted
        // as "01:02:05"; hours wrap at 24, so a run of 25 hours shows as 01.
        val sec = (seconds % 60).toInt()
        val min = (seconds / 60 % 60).toInt()
        val hr = (seconds / 3600 % 24).toInt()
        return String.format(Locale.ENGLISH,"%02d:%02d:%02d", hr, min, sec)
    }

    val userActivity: UserActivity get() = UserActivity.forId(activityId)
    val stats: String get(){
        val cal = Calendar.getInstance(Locale.US)
        // Converts the start timestamp to a Date and fills the localized activity_started_at
        // string with its HHMMA form.
        cal.timeInMillis = startedAtMS.toLong()
        val time = cal.time
        return UVPApp.appContext.languageContext.getString(R.string.activity_started_at, time.HHMMA)
    }
    val startLocation: LatLng  get (){
        var geoPoint : GeoPoint? = null
        var pointLat : Double
        var pointLon : Double

        val geoPoints = geoPoints
        // With no path, or an empty one, the result falls back to latitude and longitude 0.0.
        if (geoPoints != null && geoPoints.size > 0) {
            geoPoint = geoPoints[0]
        }

        if(geoPoint != null) {
            pointLat = geoPoint.lat
            pointLon = geoPoint.lng
        } else {
            pointLat = 0.0
            pointLon = 0.0
        }

        return LatLng(pointLat, pointLon)
    }

    val endLocation: LatLng  get (){
        var geoPoint : GeoPoint? = null
        var pointLat : Double
        var pointLon : Double

        val geoPoints = geoPoints
        if (geoPoints != null && geoPoints.size > 0) {
            // Uses the most recent point in the path, with the same 0.0 fallback as startLocation.
            geoPoint = geoPoints[geoPoints.size - 1]!!
        }

        if(geoPoint != null) {
            pointLat = geoPoint.lat
            pointLon = geoPoint.lng
        } else {
            pointLat = 0.0
            pointLon = 0.0
        }

        return LatLng(pointLat, pointLon)
    }

    /**
     * Creates the list lazily and stores it in geoPoints, so later calls and the path-adding
     * methods share one list.
     */
    val runPath : RealmList<GeoPoint> get (){
        geoPoints?.let {
            return it
        } ?: run {
            val newPath = RealmList<GeoPoint>()
            geoPoints = newPath
            return newPath
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so any field added or moved
     * must be changed in both places.
     */
    constructor(parcel: Parcel) : this() {
        _ID = parcel.readString()
        activityId = parcel.readString()
        label = parcel.readString()
        isCurrent = parcel.readByte() != 0.toByte()
        timeOfDay = parcel.readString()
        address = parcel.readString()
        initialReadingPair = parcel.readParcelable(ReadingPair::class.java.classLoader)
        finalReadingPair = parcel.readParcelable(ReadingPair::class.java.classLoader)
        // Rebuilds the path as a new RealmList; when geoPoints was written as null the array read
        // back is null and geoPoints stays null.
        val readArrayList = parcel.readArrayList(GeoPoint.CREATOR.javaClass.classLoader)
        readArrayList?.let {
            geoPoints = RealmList<GeoPoint>()
            for (point in it) {
                geoPoints?.add(point as GeoPoint)
            }
        }
        isPaused = parcel.readByte() != 0.toByte()
        startedAtMS = parcel.readDouble()
        stoppedAtMS = parcel.readDouble()
        pausedAtMS = parcel.readDouble()
        totalPausedMS = parcel.readDouble()
        tagId = parcel.readString()
        locationData = parcel.readParcelable(LocationData::class.java.classLoader)
        uvGain = parcel.readFloat()
        isSynced = parcel.readByte() != 0.toByte()
        lastAddAttemptTime = parcel.readLong()
        externalId = parcel.readInt()
    }
    override fun getInteractionType(): InteractionType = InteractionType.PERFORMED_ACTIVITY
    override fun saveToRealm() {
        this.save()
    }
    override fun shouldSendAddRequest(): Boolean {
        // Locks on this instance so the inherited check runs one thread at a time against other
        // code that synchronizes on the same object.
        synchronized(this@PerformedActivity) {
            return super.shouldSendAddRequest()
        }
    }

    override val latestInstance: PerformedActivity get() {
        // Re-reads the stored copy by primary key; the !! throws if this record was never saved.
        return PerformedActivity().queryFirst { equalTo("_ID", _ID) }!!
    }

    /**
     * Adds the given location to the runPath if it is significantly different from the last
     * location in the path.
     * @param location The location to add to the run path.
     */
    fun addToPathIfSignificant(location: Location) {
        // Saving here persists the whole object, not only the new point.
        if (isLocationUpdateSignificant(location)) {
            runPath.add(GeoPoint(location.latitude, location.longitude))
            this.save()
        }
    }

    /**
     * Checks to see if the given location is significant in comparison to the last
     * location in the path.
     * @param location The location to compare against the run path.
     * @return True if the comparative location had moved enough to be significant, false
     * otherwise.
     */
    private fun isLocationUpdateSignificant(location: Location): Boolean {
        // An empty path accepts the first location unconditionally; after that, only the last
        // point is compared.
        if (runPath.size > 0) {
            val geoPoint : GeoPoint = runPath[runPath.size - 1]
            return geoPoint.isSignificantlyDifferentFrom(location)
        }
        return true
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_ID)
        parcel.writeString(activityId)
        parcel.writeString(label)
        parcel.writeByte(if (isCurrent) 1 else 0)
        parcel.writeString(timeOfDay)
        parcel.writeString(address)
        parcel.writeParcelable(initialReadingPair, flags)
        parcel.writeParcelable(finalReadingPair, flags)
        // A null path writes a null array, which the parcel constructor reads back as null.
        parcel.writeArray(geoPoints?.toArray())
        parcel.writeByte(if (isPaused) 1 else 0)
        parcel.writeDouble(startedAtMS)
        parcel.writeDouble(stoppedAtMS)
        parcel.writeDouble(pausedAtMS)
        parcel.writeDouble(totalPausedMS)
        parcel.writeString(tagId)
        parcel.writeParcelable(locationData, flags)
        parcel.writeFloat(uvGain)
        parcel.writeByte(if (isSynced) 1 else 0)
        parcel.writeLong(lastAddAttemptTime)
        parcel.writeInt(externalId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Being named CREATOR lets the Parcelable mechanism find the creator on this class.
     */
    companion object CREATOR : Parcelable.Creator<PerformedActivity> {
        override fun createFromParcel(parcel: Parcel): PerformedActivity {
            return PerformedActivity(parcel)
        }

        override fun newArray(size: Int): Array<PerformedActivity?> {
            return arrayOfNulls(size)
        }

        var current : PerformedActivity? get() {
            // Returns the first stored record with isCurrent set, or null when there is none.
            val performedActivities: List<PerformedActivity> = PerformedActivity().query { equalTo("isCurrent",true) }
            if(performedActivities.size > 0) {
                return performedActivities[0]
            }
            return null
        }
            set(performedActivity) {
                // Assigning null does nothing and does not clear the flag. Otherwise the previous
                // current record is unflagged and saved before the new one is flagged and saved,
                // which keeps at most one record marked current.
                performedActivity?.let {
                    current?.let {
                        it.isCurrent = false
                        it.save()
                    }
                    performedActivity.isCurrent = true
                    performedActivity.save()
                }
        }
    }
}
