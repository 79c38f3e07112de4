/*
 * Lists how often a user says they wear sunscreen, with an id, a fixed English key and a localized
 * label for each answer.
 */
package us.ixdelin.uvsense.models

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp

enum class SunscreenType(val id: Int, val key: String, val valueResourceId: Int) {
    YET_TO_ANSWER(0, "Not Selected", R.string.not_selected),
    SUNSCREEN_TYPE_ONE(1, "Daily", R.string.daily),
    SUNSCREEN_TYPE_TWO(2, "Rarely", R.string.rarely),
    SUNSCREEN_TYPE_THREE(3, "Never", R.string.never),
    SUNSCREEN_TYPE_FOUR(4, "Only when I am outside", R.string.only_when_outside),
    SUNSCREEN_TYPE_FIVE(5, "Only when I am on vacation", R.string.only_when_on_vacation);

    val value: String
        get() =  UVPApp.appContext.languageContext.getString(valueResourceId)

    companion object {
        val options = arrayOf(SUNSCREEN_TYPE_ONE, SUNSCREEN_TYPE_TWO, SUNSCREEN_TYPE_THREE, SUNSCREEN_TYPE_FOUR, SUNSCREEN_TYPE_FIVE)

        // Throws NoSuchElementException for an id that no entry has.
        fun getbyId(id: Int) = SunscreenType.values().first { it.id == id }

        // Unknown keys map to YET_TO_ANSWER instead of failing, so stored text that matches no key
        // reads as unanswered.
        fun getByKey(key: String): SunscreenType {
            return SunscreenType.values().firstOrNull { it.key == key } ?: YET_TO_ANSWER
        }
    }
}
