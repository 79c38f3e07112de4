/*
 * Defines the serialized API form of a performed activity and converts it to and from the app's
 * own PerformedActivity model. Sending can fail: if the tag or the geo points are missing, the
 * result is null. Receiving always builds a model object. Paused time is milliseconds in the app
 * model and seconds in the API form.
 */
package us.ixdelin.uvsense.apis.mbaasApi.models.interactions

import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import us.ixdelin.uvsense.models.GeoPoint

data class PerformedActivity(
        @SerializedName("tag_id")
        val tagId: String,
        @SerializedName("location")
        val locationList: List<Location>,
        @SerializedName("uv_gain")
        val uvGain: Double,
        @SerializedName("total_paused_time")
        val totalPausedTime: Double,
        @SerializedName("activity_type")
        val activityType: String? = "activity_other")

fun performedActivityToApiModel(performedActivity: us.ixdelin.uvsense.models.PerformedActivity): us.ixdelin.uvsense.apis.mbaasApi.models.interactions.PerformedActivity? {
    val activity: us.ixdelin.uvsense.apis.mbaasApi.models.interactions.PerformedActivity?
    val geoPoints = performedActivity.geoPoints
    /**
     * A null or empty geo point list, or a null tag, gives null rather than an activity. Because
     * tagId is checked here, the !! below holds.
     */
    if (geoPoints == null || geoPoints.isEmpty() || performedActivity.tagId == null) {
        activity = null
    } else {
        // Paused time goes from milliseconds to seconds, so 2500 ms becomes 2.5. Each geo point
        // becomes a Location.
        activity = us.ixdelin.uvsense.apis.mbaasApi.models.interactions.PerformedActivity(
                tagId = performedActivity.tagId!!,
                locationList = geoPoints.map { Location(it.lat, it.lng) },
                uvGain = performedActivity.uvGain.toDouble(),
                totalPausedTime = performedActivity.totalPausedMS / 1000,
                activityType = performedActivity.activityId
        )
    }

    return activity
}

fun apiModelToPerformedActivity(performedActivity: us.ixdelin.uvsense.apis.mbaasApi.models.interactions.PerformedActivity): us.ixdelin.uvsense.models.PerformedActivity {
    val activity = us.ixdelin.uvsense.models.PerformedActivity()
    activity.apply {
        tagId = performedActivity.tagId
        uvGain = performedActivity.uvGain.toFloat()
        // Undoes the seconds conversion, so 2.5 becomes 2500 ms.
        totalPausedMS = performedActivity.totalPausedTime * 1000
        // The list is spread into RealmList's vararg constructor, so an empty location list gives
        // an empty RealmList.
        geoPoints = RealmList(*performedActivity.locationList.map { GeoPoint(it.latitude, it.longitude) }.toTypedArray())
        // A null type falls back to the same "activity_other" default that the API class declares.
        this.activityId = performedActivity.activityType ?: "activity_other"
    }
    return activity
}
