/*
 * Converts reading pairs between the local database models and the API models. Outbound, each
 * local reading is mapped and stamped with the pair's date. Inbound, a pair already stored under
 * the same id is reused; otherwise one is built, saved and returned.
 */
package us.ixdelin.uvsense.apis.mbaasApi.models.interactions

import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.save
import us.ixdelin.uvsense.models.Reading as LocalReading
import us.ixdelin.uvsense.models.ReadingPair as LocalReadingPair
import us.ixdelin.uvsense.models.Sensor
import us.ixdelin.uvsense.utils.DateTimeUtil
import us.ixdelin.uvsense.utils.Log

/**
 * uva and uvb stay at their 0.0 defaults; the caller sets them when it needs to.
 */
private fun readingToApiModel(reading: LocalReading, dateString : String) : Reading {
    return Reading(reading._ID, reading.adc0.toDouble(), date = dateString)
}

fun readingPairToApiModel(readingPair: LocalReadingPair) : ReadingPair? {
    val initialReading = if (readingPair.initialReading != null) {
        // Only the initial reading gets the pair's uva and uvb, while both readings carry the
        // pair's date.
        readingToApiModel(readingPair.initialReading!!, DateTimeUtil.isoStringFromDate(readingPair.date.time)).apply {
            uva = readingPair.uva
            uvb = readingPair.uvb
        }
    } else {
        null
    }

    val finalReading = if (readingPair.finalReading != null){
        readingToApiModel(readingPair.finalReading!!, DateTimeUtil.isoStringFromDate(readingPair.date.time))
    }else{
        null
    }

    // A pair missing either reading yields null rather than a partial API pair.
    return if (initialReading != null && finalReading != null) {
        ReadingPair(
                readingPair._ID,
                readingPair.initialReading!!.tagId,
                DateTimeUtil.isoStringFromDate(readingPair.date.time),
                initialReading,
                finalReading
        )
    } else {
        null
    }
}

/**
 * The name falls back to N/A when there is no initial pair, no sensorId, or no stored Sensor with
 * that tagId.
 */
fun toReadingDetail(initialReadingPair: ReadingPair? = null, finalReadingPair: ReadingPair? = null): ReadingDetails = ReadingDetails(
        name = initialReadingPair?.sensorId?.let { Sensor().queryFirst { equalTo("tagId", it) }?.sensorName } ?: "N/A",
        pairedOn = initialReadingPair?.date,
        initialReadingPair = initialReadingPair,
        finalReadingPair = finalReadingPair
)

private fun apiModelToReading(reading: Reading) : LocalReading {
    return LocalReading(reading.id, adc0 = reading.adc0.toInt())
}

fun apiModelToReadingPair(readingPair: ReadingPair) : LocalReadingPair? {
    // A pair already stored under this id is returned as it is, so it is not rebuilt or saved
    // again.
    val persistedRP = LocalReadingPair().queryFirst { equalTo("_ID", readingPair.id)}
    if (persistedRP != null) return persistedRP

    return if (readingPair.initialReading != null && readingPair.finalReading != null) {

        val initialReading = apiModelToReading(readingPair.initialReading!!).apply {
            this.tagId = readingPair.sensorId
        }

        val finalReading = apiModelToReading(readingPair.finalReading!!).apply {
            this.tagId = readingPair.sensorId
        }

        Log.e("ReadingDetail", "Going to return a reading pair")

        // uva and uvb come from the initial reading, and the date comes from the final reading's
        // date string.
        val savedPair = LocalReadingPair(
                _ID = readingPair.id,
                initialReading = initialReading,
                finalReading = finalReading,
                tagId = readingPair.sensorId,
                uva = readingPair.initialReading!!.uva,
                uvb = readingPair.initialReading!!.uvb,
                date = DateTimeUtil.dateFromISOString(readingPair.finalReading!!.date)
        ).apply {
            // uvGain is the sum of the two values: for example, uva 1.5 and uvb 2.0 give 3.5.
            uvGain = this.uva + this.uvb
        }

        // The pair is saved before it is returned, so a later call with the same id returns it
        // from the lookup above.
        savedPair.save()

        return savedPair
    } else null

}
