/*
 * Lists the skin tones by phototype 1 to 6, plus an unanswered state. Each tone carries label,
 * colour, icon and description resources and fixed sun-exposure figures. Companion helpers look a
 * tone up by phototype, id or key.
 */
package us.ixdelin.uvsense.models

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp

enum class SkinTone(
    val id: Int,
    val key: String,
    val valueResourceId: Int,
    val phototype: Int,
    val colorResource: Int,
    val drawableResource: Int,
    val maxSunStock: Float,
    val maxSunStockUva: Float,
    val maxSunStockUvb: Float,
    val oneMED: Float,
    val descTextId: Int
) {

    /**
     * In every row maxSunStockUva plus maxSunStockUvb equals maxSunStock, and oneMED is 1.25 times
     * maxSunStock. For FAIR: 0.0416 + 0.0024 = 0.044, and 0.044 × 1.25 = 0.055. YET_TO_ANSWER
     * reuses VERY_FAIR's figures but has phototype -1.
     */
    YET_TO_ANSWER(0,"Not Selected",R.string.not_selected, -1, android.R.color.transparent, 0, 0.03f, 0.0284f, 0.0016f, 0.0375f,android.R.string.unknownName),
    VERY_FAIR(1,"Very fair", R.string.very_fair, 1, R.color.ivory, R.drawable.ic_skin_tone_very_fair, 0.03f, 0.0284f, 0.0016f, 0.0375f,R.string.very_fair_text),
    FAIR(2,"Fair", R.string.fair, 2, R.color.fair, R.drawable.ic_skin_tone_fair, 0.044f, 0.0416f, 0.0024f, 0.055f,R.string.fair_text),
    FAIR_TO_MEDIUM(3,"Fair to medium", R.string.fair_to_medium, 3, R.color.beige, R.drawable.ic_skin_tone_fair_to_medium, 0.058f, 0.0548f, 0.0032f, 0.0725f,R.string.fair_to_medium_text),
    MEDIUM(4,"Medium", R.string.medium_tan, 4, R.color.olive, R.drawable.ic_skin_tone_medium, 0.074f, 0.0700f, 0.0040f, 0.0925f,R.string.medium_text),
    MEDIUM_TO_DARK(5,"Medium to dark", R.string.medium_to_dark, 5, R.color.dark, R.drawable.ic_skin_tone_medium_to_dark, 0.088f, 0.0832f, 0.0048f, 0.110f,R.string.medium_to_dark_text),
    /**
     * Same figures as MEDIUM_TO_DARK.
     */
    VERY_DARK(6,"Dark", R.string.dark, 6, R.color.very_dark, R.drawable.ic_skin_tone_very_dark,0.088f, 0.0832f, 0.0048f, 0.110f,R.string.very_dark_text);



    /**
     * Both getters resolve their string on each read through the language context.
     */
    val value: String get() = UVPApp.appContext.languageContext.getString(valueResourceId);

    val descText: String get() = UVPApp.appContext.languageContext.getString(descTextId);

    companion object {
        /**
         * Throws for any phototype outside 1 to 6, including YET_TO_ANSWER's -1.
         */
        fun forPhototype(phototype: Int): SkinTone {
            return when (phototype) {
                1 -> VERY_FAIR
                2 -> FAIR
                3 -> FAIR_TO_MEDIUM
                4 -> MEDIUM
                5 -> MEDIUM_TO_DARK
                6 -> VERY_DARK
                else -> throw Exception("Invalid phototype value")
            }
        }

        /**
         * Throws NoSuchElementException for an unknown id, while getByKey returns YET_TO_ANSWER
         * for an unmatched key.
         */
        fun getbyId(id: Int): SkinTone = values().first { st -> st.id == id }

        fun getByKey(key: String): SkinTone{
            val skintone: SkinTone = values().firstOrNull { st -> st.key == key } ?: YET_TO_ANSWER
            return skintone;
        }
    }
}
