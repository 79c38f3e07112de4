/*
 * Realm-stored, parcelable record of when a notification type was sent, keyed by its type id.
 */
package us.ixdelin.uvsense.models

import android.os.Parcelable
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import kotlinx.android.parcel.Parcelize
import java.util.Date

@Parcelize
open class Notification(
    @PrimaryKey var notificationTypeId: Int =-1,
    var sentTime: Date=Date(0)
) : RealmObject(),Parcelable {
}
