/*
 * Chooses daily products for the current user's skin concern from Realm, based on which stored
 * Condition rows the cached pollen, air quality, humidity, temperature and UV readings meet. The
 * ids of the met conditions are matched against each product's two condition levels. Two passes
 * keep at most one product per category, and the result is sorted by category. The first product's
 * url then becomes the default sunscreen.
 */
package us.ixdelin.uvsense.models

import android.util.SparseBooleanArray
import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.queryAll
import io.realm.RealmObject
import io.realm.annotations.Index
import kotlin.math.roundToInt
import us.ixdelin.uvsense.utils.convertToCelsius

open class ConditionalDailyProduct(
        @Index
        var category: Int = 0,
        @Index
        var skin_concern_id: String? = null,
        var based_on_key: String? = null,
        var name: String? = null,
        var step_name: String? = null,
        var info: String? = null,
        var url: String? = null,
        var packshot_url: String? = null,
        var condition_level_1: Int = 0,
        var condition_level_2: Int = 0
) : RealmObject() {

    companion object {

        /**
         * Checks one rounded reading against a condition. "*" matches anything, "-" is an
         * inclusive range from value1 to value2, and unknown operators never match; for example,
         * "-" with bounds 3 and 5 accepts 3, 4 and 5.
         */
        private fun checkInRange(condition: Condition, intValue: Int): Boolean {
            return when (condition.operator) {
                "*" -> true
                ">=" -> intValue >= condition.value1!!.toDouble()
                "<=" -> intValue <= condition.value1!!.toDouble()
                ">" -> intValue > condition.value1!!.toDouble()
                "<" -> intValue < condition.value1!!.toDouble()
                "-" -> (intValue >= condition.value1!!.toDouble() && intValue <= condition.value2!!.toDouble())
                else -> false
            }
        }

        val dailyProduct: List<ConditionalDailyProduct>
            get() {
                val dailyproducst = ArrayList<ConditionalDailyProduct>()
                try {
                    val pollen = LocationData.cachedPollen
                    val pollutants = LocationData.cachedPollutants
                    val condition = LocationData.cachedCondtions

                    val cachedPollutants = pollutants?.aqi?.toDouble()
                    val cachedPollen = pollen?.index
                    val cachedCondtions = condition?.humidity
                    // Temperature conditions are judged in Celsius, so the cached value is
                    // converted before it is rounded.
                    val cachedTemperature = condition?.temperature?.let { convertToCelsius(it) }
                    val cachedUVIndex = condition?.uvIndex

                    // If any reading is missing, not every condition can be judged, so nothing is
                    // selected.
                    if (cachedPollutants == null || cachedPollen == null || cachedCondtions == null || cachedTemperature == null || cachedUVIndex == null)
                        return emptyList()

                    // Ids of the conditions met by the current readings, in priority order
                    val tempIds = Condition().queryAll().asSequence().filter {
                        when (it.type) {
                            "pollen" -> checkInRange(it, cachedPollen.roundToInt())
                            "uvindex" -> checkInRange(it, cachedUVIndex.roundToInt())
                            "aqi" -> checkInRange(it, cachedPollutants.roundToInt())
                            "temperature" -> checkInRange(it, cachedTemperature.roundToInt())
                            "humidity" -> checkInRange(it, cachedCondtions.roundToInt())
                            else -> false
                        }
                    }.sortedBy { it.priority }.map { it.id }.toList()
                    // This sorted copy only answers membership checks on condition_level_2, while
                    // tempIds keeps the priority order that drives the first pass.
                    val temps = tempIds.toSortedSet()

                    // Sorting by condition_level_1 matters in the second pass, where the product
                    // with the lowest first level wins its category.
                    val dailyproductsLocal = ConditionalDailyProduct()
                            .query { equalTo("skin_concern_id", User.getDefault()._getSkinConcern().skinConcernId) }
                            .sortedBy {
                                it.condition_level_1
                            }
                    // Each category offered for this skin concern starts as false, meaning
                    // unfilled; true blocks any further product of that category.
                    val categorySet = SparseBooleanArray().apply {
                        dailyproductsLocal.asSequence().map { it.category }.toSet().forEach {
                            put(it, false)
                        }
                    }

                    // First pass: one product per category whose both condition levels are met
                    tempIds.forEach {
                        val level1 = it.toInt()
                        dailyproductsLocal.forEach {
                            // Example: with met ids in priority order [5, 2], a product with
                            // levels 5 and 2 is taken while id 5 is processed, ahead of any
                            // product in the same category whose first level is 2.
                            if (it.condition_level_1 == level1 && it.condition_level_2 in temps && !categorySet[it.category]) {
                                categorySet.put(it.category, true)
                                dailyproducst.add(it)
                            }
                        }
                    }

                    // Second pass: fill remaining categories from products whose second level is met
                    val _categorySet = categorySet.size()
                    (0 until _categorySet).forEach {
                        val key = categorySet.keyAt(it)
                        // An unfilled category takes the first product whose second level alone is
                        // met, whatever its first level.
                        if (!categorySet.get(key)) {
                            dailyproductsLocal.firstOrNull {
                                it.condition_level_2 in temps && it.category == key
                            }?.let {
                                categorySet.put(it.category, true)
                                dailyproducst.add(it)
                            }
                        }
                    }

                    if (dailyproducst.size > 1)
                        dailyproducst.sortBy {
                            it.category
                        }
                    // If no product was selected, reading the first element throws, the catch
                    // absorbs it, and the empty list is returned.
                    SunscreenProduct.setDefaultByUrl(dailyproducst[0].url)
                } catch (e: Exception) {

                }

                return dailyproducst
            }
    }


}
