/*
 * Holds one pollen reading (name, type id and count) as an object that Realm can store and that
 * can also be passed in a Parcel.
 */
package us.ixdelin.uvsense.models

import android.os.Parcelable
import io.realm.RealmObject
import kotlinx.android.parcel.Parcelize

@Parcelize
open class SpecificPollenInfo (
  open var name: String = "",
  open var pollenTypeId:Int = 0,
  open var pollenCount: Int = -1

  ): RealmObject(), Parcelable{

  companion object {
    /**
     * The three factories differ only in which PollenType constant supplies the name and type id.
     */
    fun createGrassPollen(pollenCount: Int):SpecificPollenInfo{
      return SpecificPollenInfo(PollenType.GRASS.value, PollenType.GRASS.id, pollenCount)

    }

    fun createWeedPollen(pollenCount: Int):SpecificPollenInfo{
      return SpecificPollenInfo(PollenType.WEED.value, PollenType.WEED.id,pollenCount)

    }

    fun createTreePollen(pollenCount: Int):SpecificPollenInfo{
      return SpecificPollenInfo(PollenType.TREE.value, PollenType.TREE.id, pollenCount)
      }


    }

}
