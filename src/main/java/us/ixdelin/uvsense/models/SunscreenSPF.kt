/*
 * Lists the sunscreen SPF ranges a user can pick, each with a numeric id, a fixed English key, a
 * localized label and an icon.
 */
package us.ixdelin.uvsense.models

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp

enum class SunscreenSPF(val id: Int, val key: String, private val valueResourceId: Int, val drawableId: Int) {
    YET_TO_ANSWER(0, "Not Selected", R.string.not_selected, 0),
    SUNSCREEN_SPF_ONE(1, "Less than SPF 15", R.string.less_than_spf_15, R.drawable.ic_spf1),
    SUNSCREEN_SPF_TWO(2, "SPF 15 – 29", R.string.spf_15_29, R.drawable.ic_spf2),
    SUNSCREEN_SPF_THREE(3, "SPF 30 – 49", R.string.spf_40_49, R.drawable.ic_spf3),
    SUNSCREEN_SPF_FOUR(4, "SPF 50 – 99", R.string.spf_50_90, R.drawable.ic_spf4),
    SUNSCREEN_SPF_FIVE(5, "SPF 100 and above", R.string.spf_100_above, R.drawable.ic_spf5)
    ;

    /**
     * Resolved through languageContext on every read, so the label follows the language in effect
     * at the call.
     */
    val value: String
        get() = UVPApp.appContext.languageContext.getString(valueResourceId)

    companion object {
        // Leaves out YET_TO_ANSWER, giving only the real choices in order of increasing SPF.
        val options = arrayOf(SUNSCREEN_SPF_ONE, SUNSCREEN_SPF_TWO, SUNSCREEN_SPF_THREE, SUNSCREEN_SPF_FOUR, SUNSCREEN_SPF_FIVE)

        // Throws NoSuchElementException when no entry has the id.
        fun getbyId(id: Int): SunscreenSPF {
            return SunscreenSPF.values().first { it.id == id }
        }
    }
}
