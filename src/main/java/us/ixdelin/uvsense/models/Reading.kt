/*
 * Stores one sensor reading as a Realm record keyed by a random UUID and parcelable for passing
 * around. It holds a tag id, three ADC values, the temperature, UVA and UVB values, a pass stage
 * taken from Pass and a dummy flag.
 */
package us.ixdelin.uvsense.models

import android.os.Parcelable

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.UUID

import kotlinx.android.parcel.Parcelize

import us.ixdelin.uvsense.utils.Log

@Parcelize
open class Reading(@PrimaryKey open var _ID: String = UUID.randomUUID().toString(),
                   open var tagId: String = "",
                   open var adc0: Int = 0,
                   open var adc1: Int = 0,
                   open var adc2: Int = 0,
                   open var temperature: Double = 0.0,
                   open var pass: Int = Pass.BEFORE.value,
                   open var uva: Double = 0.0,
                   open var uvb: Double = 0.0,
                   open var isDummy: Boolean = false,
                   open var readingString: String = "") : RealmObject(), Parcelable {
    //Copy with a new id, the default pass and an empty reading string
    fun duplicate(): Reading{
        // Because _ID is left out, the copy gets a fresh UUID and is stored as a Realm record
        // separate from its source.
        return Reading(tagId = tagId, adc0 = adc0, adc1 = adc1, adc2 = adc2, temperature = temperature, uva = uva, uvb = uvb, isDummy = isDummy)
    }

    fun print() {
        // Logs only the tag id and adc0 between separator lines.
        Log.d("reading", "================================")
        Log.d("reading", "tag id: $tagId")
        Log.d("reading", "adc: $adc0")
        Log.d("reading", "================================")
    }
}
