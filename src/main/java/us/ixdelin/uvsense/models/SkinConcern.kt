/*
 * Lists the skin concerns a user can pick. Each has a numeric id, an English key, a localized
 * label resource, an icon resource (0 where there is none) and a string code. Companion helpers
 * look a concern up by id or by key.
 */
package us.ixdelin.uvsense.models

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp

enum class SkinConcern(val id: Int, val key: String, val valueResourceId: Int, val drawableId: Int,val skinConcernId: String) {
    YET_TO_ANSWER(0,"Not Selected", R.string.not_selected, 0,"not_selected"),
    SKIN_CONCERN_ONE(1,"Oily/Acne-Prone Skin", R.string.oily_to_acne_pron_skin,R.drawable.ic_acne, "oily_to_acne_prone_skin"),
    SKIN_CONCERN_TWO(2,"Very Dry/Eczema-Prone Skin", R.string.concern_very_dry_eczema_prone_skin, R.drawable.ic_eczema,"concern_very_dry_eczema_prone_skin"),
    SKIN_CONCERN_THREE(3,"Sensitive/Allergy-Prone Skin", R.string.sensitive_to_allergic_skin, R.drawable.ic_allergic,"sensitive_to_allergic_skin"),
    SKIN_CONCERN_FOUR(4,"Visible Dark Spots", R.string.pigmentation_marks,  R.drawable.ic_pigmentation,"pigmentation_marks"),
    SKIN_CONCERN_FIVE(5,"Normal Skin",R.string.Normal_skin,0,"normal_skin"),
    SKIN_CONCERN_SIX(6,"Combination to oily skin",R.string.combination_to_oily_skin,0,"combination_to_oily_skin"),
    SKIN_CONCERN_SEVEN(7,"Wrinkles and firmness",R.string.wrinkles_and_firmness,0,"wrinkles_and_firmness");

    /**
     * Resolved again on every read through the app's language context, so it follows the current
     * language.
     */
    val value: String get() = UVPApp.appContext.languageContext.getString(valueResourceId);

    companion object {
        /**
         * Picker order, not id order; YET_TO_ANSWER is left out.
         */
        val options = arrayOf(SKIN_CONCERN_SIX,SKIN_CONCERN_ONE, SKIN_CONCERN_TWO, SKIN_CONCERN_THREE, SKIN_CONCERN_FOUR,SKIN_CONCERN_SEVEN,SKIN_CONCERN_FIVE)

        /**
         * Throws NoSuchElementException for an unknown id.
         */
        fun getbyId(id: Int): SkinConcern = values().first { st -> st.id == id }

        /**
         * Exact, case-sensitive match on key; any unmatched key falls back to YET_TO_ANSWER.
         */
        fun getByKey(key: String): SkinConcern {
            return values().firstOrNull { st -> st.key == key }
                ?: YET_TO_ANSWER
        }
    }
}
