/*
 * Stores a pair of sensor readings with UVA and UVB values, a date, a location and sync state as a
 * Realm object that can also be parcelled and sent as an interaction. Saving goes through
 * saveReadingPair, which derives uvGain before persisting. saveAsLast also pushes the latest
 * reading details to the user record. The sync fields feed RemotePersistable, whose add-request
 * throttle re-reads the stored copy by _ID.
 */
package us.ixdelin.uvsense.models

import android.location.Location
import android.os.Parcelable
import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.save
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Calendar
import java.util.Date
import java.util.UUID
import kotlinx.android.parcel.Parcelize
import us.ixdelin.uvsense.apis.mbaasApi.models.interactions.Interactable
import us.ixdelin.uvsense.apis.mbaasApi.models.interactions.InteractionType
import us.ixdelin.uvsense.utils.getUserEmail

@Parcelize
open class ReadingPair(
        @PrimaryKey
        var _ID: String = UUID.randomUUID().toString(),
        var initialReading: Reading? = null,
        var finalReading: Reading? = null,
        var tagId: String? = null,
        var uva: Double = 0.0,
        var uvb: Double = 0.0,
        var uvGain: Double = 0.0,
        var date: Date = Date(),
        var locationData: LocationData? = null,
        override var isSynced: Boolean = false,
        override var lastAddAttemptTime: Long = 0,
        override var externalId: Int = 0): RealmObject(), Parcelable, Interactable, RemotePersistable {

    override fun getInteractionType(): InteractionType {
        return InteractionType.READING_PAIR
    }

    companion object {
        fun getFirstReadingPairDate(): Calendar {
            // Realm sorts ascending by default, so this is the oldest pair. With none stored, the
            // calendar keeps the current time.
            val date = ReadingPair().queryFirst { sort("date") }?.date
            val calendar = Calendar.getInstance()
            date?.let {
                calendar.time = it
            }
            return calendar
        }
    }

    override fun saveToRealm() {
        save()
    }

    override fun shouldSendAddRequest(): Boolean {
        // Locking on the instance keeps two callers from both passing the time check before either
        // records the new attempt time.
        return synchronized(this) { super.shouldSendAddRequest() }
    }

    override val latestInstance: ReadingPair
        get() = ReadingPair().queryFirst { equalTo("_ID", _ID) }!!

    fun saveAsLast() {
        saveReadingPair()
        // Both readings must be set. If either is null this throws, after the pair has already
        // been saved.
        User.updateSensorLastReadingInformation(initialReading!!.tagId, date, finalReading!!.adc0, LocationData.cachedCondtions)
    }

    fun saveReadingPair() {
        uvGain = uva + uvb
        save()
    }

    fun getUvGainPercent(): Float {
        // For example, a uvGain of 30 against a maxSunStock of 200 gives 15.0.
        return (uvGain * 100 / (User.findWith(getUserEmail())._getSkinTone().maxSunStock)).toFloat()
    }

    fun getLocation(): Location? {
        // A zero latitude or longitude is treated as no location.
        if ((locationData?.lat ?: 0.0) != 0.0 && (locationData?.lng ?: 0.0) != 0.0) {
            var location = Location("")
            location.latitude = locationData!!.lat
            location.longitude = locationData!!.lng
            return location
        }
        return null
    }

    fun duplicate(): ReadingPair {
        // The copy gets a fresh _ID and default sync fields, so it is stored and synced as a new
        // pair.
        return ReadingPair(initialReading = initialReading?.duplicate(),
                finalReading = finalReading?.duplicate(),
                tagId = tagId,
                uva = uva,
                uvb = uvb,
                uvGain = uvGain,
                date = date,
                locationData = locationData)
    }

}
