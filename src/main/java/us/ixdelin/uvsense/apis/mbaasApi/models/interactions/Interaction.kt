/*
 * Converts local location data, reading pairs and performed activities into Interaction records
 * for the API, and turns received Interactions back into local objects. Each outbound function
 * first converts its model with a helper and gives up with null if that fails. It uses one
 * InteractionType string as type, name and detail. Reading-pair and activity interactions also
 * need a stored Sensor matching the tag id, whose externalId fills customerDeviceId.
 * decodeInteraction picks a local type from which optional parts are present, rebuilds it, and
 * marks it synced with the server id.
 */
package us.ixdelin.uvsense.apis.mbaasApi.models.interactions

import com.google.gson.annotations.SerializedName
import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.save
import java.util.Date
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.Sensor
import us.ixdelin.uvsense.utils.DateTimeUtil
import us.ixdelin.uvsense.utils.Log

/**
 * Gson maps each field by its SerializedName key. The defaults fill the channel, status, source
 * and creator fields, so callers normally pass only the type strings, createdOn and whichever
 * payload parts apply.
 */
data class Interaction(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("customerDeviceId")
    val customerDeviceId: String? = null,
    @SerializedName("interactionType")
    val interactionType: String,
    @SerializedName("interactionName")
    val interactionName: String,
    @SerializedName("interactionDetail")
    val interactionDetail: String,
    @SerializedName("interactionChannel")
    val interactionChannel: String = "online",
    @SerializedName("interactionSubChannel")
    val interactionSubChannel: String = "mobileApp",
    @SerializedName("interactionSubChannelDetail")
    val interactionSubChannelDetail: String = "My Skin Track UVSense App",
    @SerializedName("interactionStatus")
    val interactionStatus: String = "active",
    @SerializedName("performedActivity")
    val performedActivity: PerformedActivity? = null,
    @SerializedName("readingDetails")
    val readingDetails: ReadingDetails? = null,
    @SerializedName("envConditions")
    val envConditions: EnvConditions? = null,
    @SerializedName("isActive")
    val isActive: String? = "Y",
    @SerializedName("sourceSystem")
    val sourceSystem: String = "Demandware",
    @SerializedName("createdBy")
    val createdBy: String = "LRP",
    @SerializedName("createdOn")
    val createdOn: String
)

/**
 * Returns null when the location data cannot be converted into API conditions. The type string is
 * reused as name and detail.
 */
fun locationDataToInteraction(locationData: LocationData): Interaction? {
    val interaction: Interaction?

    val conditions = locationDataCacheToApiModel(locationData)
    /**
     * Only a successful conversion yields an interaction. createdOn is lastLocationTime rendered
     * as an ISO string by DateTimeUtil.
     */
    if (conditions != null) {
        interaction = Interaction(
            interactionType = InteractionType.ENV_CONDITIONS.value,
            interactionName = InteractionType.ENV_CONDITIONS.value,
            interactionDetail = InteractionType.ENV_CONDITIONS.value,
            createdOn = DateTimeUtil.isoStringFromDate(locationData.lastLocationTime),
            envConditions = conditions
        )
    } else {
        interaction = null
    }

    return interaction
}

/**
 * Returns null when the reading pair cannot be converted or when no stored sensor matches its tag
 * id.
 */
fun readingPairToInteraction(readingPair: us.ixdelin.uvsense.models.ReadingPair): Interaction? {
    // Check there is enough data for a reading pair
    val interaction: Interaction?

    val pair = readingPairToApiModel(readingPair)
    if (pair != null) {
        val detail = toReadingDetail(pair)

        // Location is optional here: a missing or unconvertible location leaves envConditions null
        // instead of dropping the interaction.
        val conditions = readingPair.locationData?.let {
            locationDataCacheToApiModel(it)
        }

        // A null tagId is queried as an empty string. The matching sensor's externalId becomes
        // customerDeviceId, so without a match the result is null.
        val sensor = Sensor().queryFirst { equalTo("tagId", readingPair.tagId ?: "") }

        interaction = if (sensor != null) {
            Interaction(
                interactionType = InteractionType.READING_PAIR.value,
                interactionName = InteractionType.READING_PAIR.value,
                interactionDetail = InteractionType.READING_PAIR.value,
                customerDeviceId = sensor.externalId.toString(),
                readingDetails = detail,
                envConditions = conditions,
                createdOn = DateTimeUtil.isoStringFromDate(readingPair.date.time)
            )
        } else {
            null
        }
    } else {
        interaction = null
    }

    return interaction
}

/**
 * Like the reading-pair builder, but it carries the converted activity plus its initial and final
 * reading pairs, and it is stamped with the activity's start time.
 */
fun activityToInteraction(performedActivity: us.ixdelin.uvsense.models.PerformedActivity): Interaction? {
    // Check there is enough data for an activity
    val interaction: Interaction?

    val activity = performedActivityToApiModel(performedActivity)
    if (activity != null) {
        // Either reading pair may be absent or fail conversion. toReadingDetail takes both as
        // nullable, so the activity is still sent with whatever pairs exist.
        val pair1 = performedActivity.initialReadingPair?.let {
            readingPairToApiModel(it)
        }

        val pair2 = performedActivity.finalReadingPair?.let {
            readingPairToApiModel(it)
        }

        val detail = toReadingDetail(pair1, pair2)

        val conditions = performedActivity.locationData?.let {
            locationDataCacheToApiModel(it)
        }

        val sensor = Sensor().queryFirst { equalTo("tagId", performedActivity.tagId ?: "") }

        interaction = if (sensor != null) {
            // createdOn comes from startedAtMS, a Double of milliseconds truncated by toLong. For
            // example, 1.5E12 becomes 1500000000000.
            Interaction(
                customerDeviceId = sensor.externalId.toString(),
                interactionType = InteractionType.PERFORMED_ACTIVITY.value,
                interactionName = InteractionType.PERFORMED_ACTIVITY.value,
                interactionDetail = InteractionType.PERFORMED_ACTIVITY.value,
                performedActivity = activity,
                readingDetails = detail,
                envConditions = conditions,
                createdOn = DateTimeUtil.isoStringFromDate(performedActivity.startedAtMS.toLong())
            )
        } else {
            null
        }
    } else {
        interaction = null
    }

    return interaction
}

/**
 * Callers must ensure envConditions is non-null. An existing LocationData whose _ID equals the
 * conditions id is reused. Otherwise a new one is converted, given that id and saved, so decoding
 * the same conditions twice does not create a second record.
 */
private fun decodeToLocation(interaction: Interaction): LocationData {
    val conditionId = interaction.envConditions!!.id
    var data = LocationData().queryFirst { equalTo("_ID", conditionId) }
    if (data == null) {
        data = apiModelToLocationDataCache(interaction.envConditions!!).apply {
            _ID = conditionId
            save()
        }
    }

    return data
}


/**
 * Branch order matters. Conditions-only is checked first, then a lone reading pair, then an
 * activity, which needs both initial and final pairs. A reading-details object lacking the
 * required pairs falls through to null.
 */
fun decodeInteraction(interaction: Interaction): Interactable? {
    val interactable: Interactable?

    if (interaction.performedActivity == null &&
        interaction.readingDetails == null &&
        interaction.envConditions == null
    ) {
        // With no performed activity, reading details or conditions there is nothing to rebuild.
        interactable = null
        return interactable
    }

    // conditions only
    if (interaction.performedActivity == null &&
        interaction.readingDetails == null &&
        interaction.envConditions != null
    ) {
        val dataCache = decodeToLocation(interaction)
        dataCache.apply {
            isSynced = true
            // interaction.id must be non-null in every decoding branch. It becomes the local
            // externalId that links the record to the server.
            externalId = interaction.id!!
            save()
            interactable = this
        }
        // single reading pair
    } else if (interaction.performedActivity == null &&
        interaction.readingDetails != null &&
        interaction.readingDetails!!.initialReadingPair != null
    ) {
        Log.e("Interaction", "decoding into a reading pair")
        // Conditions are optional for a reading pair, so locationData may end up null.
        val dataCache = if (interaction.envConditions != null) {
            decodeToLocation(interaction)
        } else {
            null
        }
        // If the reading pair cannot be rebuilt, nothing is saved and the function returns null.
        val readingPair = apiModelToReadingPair(interaction.readingDetails!!.initialReadingPair!!)
        readingPair?.apply {
            locationData = dataCache
            externalId = interaction.id!!
            isSynced = true
            save()
        }
        interactable = readingPair
    } else if (interaction.performedActivity != null &&
        interaction.readingDetails != null &&
        interaction.readingDetails!!.initialReadingPair != null &&
        interaction.readingDetails!!.finalReadingPair != null
    ) {
        // activity
        val dataCache = if (interaction.envConditions != null) {
            decodeToLocation(interaction)
        } else {
            null
        }
        val readingPair1 = apiModelToReadingPair(interaction.readingDetails!!.initialReadingPair!!)
        val readingPair2 = apiModelToReadingPair(interaction.readingDetails!!.finalReadingPair!!)

        // The activity itself is required. Missing conditions or unconvertible reading pairs only
        // leave their fields null.
        val activity = apiModelToPerformedActivity(interaction.performedActivity!!)

        activity.apply {
            externalId = interaction.id!!
            isSynced = true
            // The date falls back in order: the initial pair's date, then the conditions time,
            // then now. For example, with no first pair and lastConditionsTime 1000, the date is
            // Date(1000).
            date = readingPair1?.date ?: dataCache?.let { Date(it.lastConditionsTime) } ?: Date()
            // Start and stop times come from the pair dates in milliseconds when present.
            // Otherwise they keep the values set by apiModelToPerformedActivity.
            startedAtMS = readingPair1?.date?.time?.toDouble() ?: startedAtMS
            stoppedAtMS = readingPair2?.date?.time?.toDouble() ?: stoppedAtMS
            // Without conditions the address becomes the literal "N/A".
            address = dataCache?.address ?: "N/A"
            initialReadingPair = readingPair1
            finalReadingPair = readingPair2
            locationData = dataCache
            interactable = this
        }
    } else {
        interactable = null
    }

    return interactable
}
