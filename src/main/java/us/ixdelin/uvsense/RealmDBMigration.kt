/*
 * Upgrades the app's Realm database schema one version step at a time, from whatever version is on
 * disk up to version 7. The `version` counter is raised at the end of each step, so the next `if`
 * block also runs. A database at version 3 therefore passes through the 3, 4, 5 and 6 steps in one
 * call. Each step works on untyped `DynamicRealm` objects. Inside a step, fields are added, then
 * filled by `transform`, then old fields are removed, so the old values are still readable while
 * the new ones are being filled.
 */
package us.ixdelin.uvsense

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration
import java.util.Date
import java.util.UUID
import us.ixdelin.uvsense.extensions.epoch
import us.ixdelin.uvsense.models.SkinTone
import us.ixdelin.uvsense.models.UVSensorLocation
import us.ixdelin.uvsense.models.WEATHER
import us.ixdelin.uvsense.utils.Log

/**
 * Realm calls `migrate` when the stored schema version is older than the configured one; this
 * class holds no state between calls.
 */
class RealmDBMigration : RealmMigration {

  override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {

    val schema = realm.schema
    Log.e("RealmDBMigration", "version: $oldVersion")
    // This counter is mutable so the `if` blocks below run in sequence rather than as
    // alternatives.
    var version = oldVersion
    // Migrate to version 1: Add all new fields
    if (version == 0L) {
      // Renames the cached location class and gives it sync fields. Each stored weather value is
      // then rewritten to the icon name that `WEATHER.getFromValueAndTime` picks for that value at
      // the object's `lastLocationTime`.
      schema.rename("LocationDataCache", "LocationData")
          ?.addField("isSynced", Boolean::class.javaPrimitiveType!!)
          ?.addField("externalId", Int::class.javaPrimitiveType!!)
          ?.addField("lastAddAttemptTime", Long::class.javaPrimitiveType!!)
          ?.transform { obj ->
            val conditions = obj.getObject("conditions")
            var weatherType: String? = null
            // If there is no conditions object, `weatherType` stays null and the safe call below
            // skips the write.
            if (conditions != null) {
              weatherType = conditions.getString("weather")
            }
            val lastLocationTime = obj.getLong("lastLocationTime")
            conditions?.setString("weather",
                WEATHER.getFromValueAndTime(weatherType ?: "", lastLocationTime)
                    .iconNameFromApi)
          }

      // The new `_ID` field is filled with a random UUID before `addPrimaryKey`, so every existing
      // row has a distinct key value when the key is created.
      schema.get("Conditions")
          ?.addField("_ID", String::class.java, FieldAttribute.REQUIRED)
          ?.transform { obj -> obj.setString("_ID", UUID.randomUUID().toString()) }
          ?.addPrimaryKey("_ID")
          ?.removeField("weatherResource")

      // This uses the same add-field, fill-with-UUID, then make-primary-key order as `Conditions`.
      schema.get("Pollutants")
          ?.addField("_ID", String::class.java, FieldAttribute.REQUIRED)
          ?.transform { obj -> obj.setString("_ID", UUID.randomUUID().toString()) }
          ?.addPrimaryKey("_ID")

      // This uses the same add-field, fill-with-UUID, then make-primary-key order as `Conditions`.
      schema.get("Pollen")
          ?.addField("_ID", String::class.java, FieldAttribute.REQUIRED)
          ?.transform { obj -> obj.setString("_ID", UUID.randomUUID().toString()) }
          ?.addPrimaryKey("_ID")

      // Moves each reading pair's location and environment data into a new `LocationData` object,
      // whose primary key is the reading date in milliseconds as text. For example, a date of
      // 1600000000000 ms gives the key "1600000000000". The old fields are removed only after
      // `transform` has copied them.
      schema.get("ReadingPair")
          ?.addField("tagId", String::class.java)
          ?.addField("isSynced", Boolean::class.javaPrimitiveType!!)
          ?.addField("externalId", Int::class.javaPrimitiveType!!)
          ?.addField("lastAddAttemptTime", Long::class.javaPrimitiveType!!)
          ?.addRealmObjectField("locationData", schema["LocationData"]!!)
          ?.transform { obj ->
            val locationData = realm.createObject("LocationData", obj.getDate("date").time.toString())
            val conditions = obj.getObject("conditions")
            // The weather value is converted in the same way as for `LocationData` above, but uses
            // the reading's own date as the time.
            conditions?.setString("weather",
                WEATHER.getFromValueAndTime(conditions?.getString("weather") ?: "", obj.getDate("date").time)
                    .iconNameFromApi)

            locationData.setObject("conditions", conditions)
            locationData.setObject("pollutants", obj.getObject("pollutants"))
            locationData.setObject("pollen", obj.getObject("pollen"))
            locationData.setDouble("lat", obj.getDouble("latitude"))
            locationData.setDouble("lng", obj.getDouble("longitude"))
            locationData.setString("address", obj.getString("address"))
            locationData.setLong("lastLocationTime", obj.getDate("date").time)
            obj.setObject("locationData", locationData)
            // `tagId` becomes null when the pair has no `initialReading`.
            obj.setString("tagId", obj.getObject("initialReading")?.getString("tagId"))
          }
          ?.removeField("conditions")
          ?.removeField("pollutants")
          ?.removeField("pollen")
          ?.removeField("latitude")
          ?.removeField("longitude")
          ?.removeField("address")

      // Copies `locationData` from the final reading pair, so this step depends on the
      // `ReadingPair` transform above having already filled that link.
      schema.get("PerformedActivity")
          ?.addField("tagId", String::class.java)
          ?.addField("uvGain", Float::class.javaPrimitiveType!!)
          ?.addField("isSynced", Boolean::class.javaPrimitiveType!!)
          ?.addField("externalId", Int::class.javaPrimitiveType!!)
          ?.addField("lastAddAttemptTime", Long::class.javaPrimitiveType!!)
          ?.addRealmObjectField("locationData", schema["LocationData"]!!)
          ?.transform { obj ->
            obj.setObject("locationData", obj.getObject("finalReadingPair")?.getObject("locationData"))
            // A missing final reading pair gives a `uvGain` of 0.
            obj.setFloat("uvGain", obj.getObject("finalReadingPair")?.getDouble("uvGain")?.toFloat() ?: 0f)
            obj.setString("tagId", obj.getObject("initialReadingPair")?.getString("tagId"))
          }

      schema.get("Sensor")
          ?.addField("isSynced", Boolean::class.javaPrimitiveType!!)
          ?.addField("externalId", Int::class.javaPrimitiveType!!)
          ?.addField("lastAddAttemptTime", Long::class.javaPrimitiveType!!)
          ?.transform { obj ->
            val originalLocation = obj.getString("location")
            // The stored value must be an exact `UVSensorLocation` constant name, because
            // `valueOf` throws for anything else. The stored value is then replaced by that
            // constant's `locationKey`.
            val newLocation = UVSensorLocation.valueOf(originalLocation)
            obj.setString("location", newLocation.locationKey)
          }
          ?.renameField("firstReadingCache", "initialReadingCache")
          ?.renameField("firstReadingCacheTimeInMillis", "initialReadingCacheTimeInMillis")

      val schemaUser = schema.get("User")
      schema.get("AggregateDayData")
          ?.addField("numOfReadingPairs", Int::class.javaPrimitiveType!!)
          ?.addField("totalUV", Float::class.javaPrimitiveType!!)
          ?.apply {
            // `MED` starts as the fair-to-medium skin tone's sun stock. The `User` transform below
            // overwrites it once per user, so the last user visited decides it. With no users, the
            // default is kept.
            var MED = SkinTone.FAIR_TO_MEDIUM.maxSunStock
            if (schemaUser != null) {
              schemaUser?.transform { obj ->
                val skinTone = obj.getInt("skinTone")
                MED = SkinTone.getbyId(skinTone).maxSunStock
              }
            }
            transform { obj ->
              val totalUV = (obj.getInt("totalUVExposure") / 100f) * MED
              val totalUVA = (obj.getFloat("totalUVA") / 100f) * MED
              val totalUVB = (obj.getFloat("totalUVB") / 100f) * MED

              obj.setFloat("totalUV", totalUV)
              obj.setFloat("totalUVA", totalUVA)
              obj.setFloat("totalUVB", totalUVB)
              // Each old day row counts as one reading pair unless its exposure was zero.
              obj.setInt("numOfReadingPairs", if (obj.getInt("totalUVExposure") == 0) 0 else 1)
            }
          }
          ?.removeField("totalUVExposure")

      // This adds the user's attribute-sync timestamp field.
      schemaUser?.addField("lastAttributeAddAttemptTime", Long::class.javaPrimitiveType!!)

      ++version
    }

    if (version == 1L) {
      // This adds a required `pollenCount` field to `SpecificPollenInfo`.
      schema.get("SpecificPollenInfo")
          ?.addField("pollenCount", Int::class.javaPrimitiveType!!, FieldAttribute.REQUIRED)
      ++version
    }

    if (version == 2L) {
      schema.get("AggregateDayData")
          ?.apply {
            // Nullable minimum and maximum fields are added. The transform seeds both bounds from
            // the single average reading, so min equals max for old days. Days without
            // `avgConditions` are left untouched.
            addField("tempMax", Double::class.javaPrimitiveType!!).setNullable("tempMax", true)
            addField("tempMin", Double::class.javaPrimitiveType!!).setNullable("tempMin", true)
            addField("humidityMin", Double::class.javaPrimitiveType!!).setNullable("humidityMin", true)
            addField("humidityMax", Double::class.javaPrimitiveType!!).setNullable("humidityMax", true)
            transform { obj ->
              val avgConditions = obj.getObject("avgConditions")
              avgConditions?.run {
                val avgTemp = this.getDouble("temperature")
                obj.setDouble("tempMax", avgTemp)
                obj.setDouble("tempMin", avgTemp)

                val avgHumidity = this.getDouble("humidity")
                obj.setDouble("humidityMin", avgHumidity)
                obj.setDouble("humidityMax", avgHumidity)
              }
            }
          }
      ++version
    }

    if (version == 3L) {
      schema.get("Sensor")
          ?.apply {
            // Every existing sensor gets the same lastScanDate, taken from Date().epoch at
            // migration time.
            addField("lastScanDate", Date::class.java).setNullable("lastScanDate", false)
            // These scan fields stay unset for existing sensors. `latestReadingPair` is dropped
            // from `Sensor`.
            addField("baselineAdc", Int::class.javaPrimitiveType!!).setNullable("baselineAdc", true)
            addField("lastScanSunriseTime", Long::class.javaPrimitiveType!!).setNullable("lastScanSunriseTime", true)
            addField("lastScanSunsetTime", Long::class.javaPrimitiveType!!).setNullable("lastScanSunsetTime", true)
            transform { obj ->
              obj.setDate("lastScanDate", Date().epoch)
            }
            removeField("latestReadingPair")
          }
      ++version
    }

    if (version == 4L) {

      // This checks for the class first, because `create` on a class that already exists would
      // fail.
      if (!schema.contains("SunscreenProduct")) {
        schema.create("SunscreenProduct")
            .addField("name", String::class.java)
            .addField("uvbLabel", String::class.java)
            .addField("uvaLabel", String::class.java)
            .addField("url", String::class.java)
            .addField("uvaFactor", Int::class.javaPrimitiveType!!)
            .addField("uvbFactor", Int::class.javaPrimitiveType!!)
            .addField("productImage", Int::class.javaPrimitiveType!!)
            .addField("isCustom", Boolean::class.javaPrimitiveType!!)
            .addField("id", String::class.java)
      }

      ++version
    }

    if (version == 5L) {
      // Creates the season and product-recommendation classes. They have no primary keys;
      // `INDEXED` is used on their lookup fields instead.
      schema.create("Season")
          .addField("id", Int::class.javaPrimitiveType!!, FieldAttribute.INDEXED)
          .addRealmListField("months", Int::class.javaObjectType)

      schema.create("SeasonProduct")
          .addField("step_number", Int::class.javaPrimitiveType!!)
          .addField("season_id", Int::class.javaPrimitiveType!!, FieldAttribute.INDEXED)
          .addField("skin_concern_id", String::class.java, FieldAttribute.INDEXED)
          .addField("step_name", String::class.java)
          .addField("name", String::class.java)
          .addField("info", String::class.java)
          .addField("url", String::class.java)
          .addField("packshot_url", String::class.java)

      // `Condition` and `ConditionalDailyProduct` use boxed `Int::class.java` for several fields,
      // unlike the primitive ints used elsewhere in this step.
      schema.create("Condition")
          .addField("id", Int::class.java, FieldAttribute.INDEXED)
          .addField("type", String::class.java)
          .addField("value1", String::class.java)
          .addField("value2", String::class.java)
          .addField("operator", String::class.java)
          .addField("priority", Int::class.java)

      schema.create("ConditionalDailyProduct")
          .addField("category", Int::class.java, FieldAttribute.INDEXED)
          .addField("skin_concern_id", String::class.java, FieldAttribute.INDEXED)
          .addField("based_on_key", String::class.java)
          .addField("name", String::class.java)
          .addField("step_name", String::class.java)
          .addField("info", String::class.java)
          .addField("url", String::class.java)
          .addField("packshot_url", String::class.java)
          .addField("condition_level_1", Int::class.java)
          .addField("condition_level_2", Int::class.java)

      ++version
    }

    // Migrate from version 6: replace the sunscreen label, factor and image fields
    if (version == 6L) {
      // `productImage` is kept as its integer written as text. Each label is joined to its factor
      // with a space, so the label "UVA" with factor 30 gives "UVA 30".
      schema.get("SunscreenProduct")
          ?.addField("uva", String::class.java)
          ?.addField("uvb", String::class.java)
          ?.addField("packshot_url", String::class.java, FieldAttribute.REQUIRED)
          ?.transform { obj ->
            obj["packshot_url"] = obj.getInt("productImage").toString()
            obj["uva"] = obj.getString("uvaLabel") + " " + obj.getInt("uvaFactor")
            obj["uvb"] = obj.getString("uvbLabel") + " " + obj.getInt("uvbFactor")
          }
          ?.removeField("productImage")
          ?.removeField("uvaFactor")
          ?.removeField("uvbFactor")
          ?.removeField("uvaLabel")
          ?.removeField("uvbLabel")
    }
  }

}
