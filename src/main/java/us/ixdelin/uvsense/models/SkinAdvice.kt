/*
 * A fixed catalogue of skin-care advice, with one entry for each skin concern id from 1 to 7. Each
 * entry links a concern's label resource to an intro text resource and six tip string resources.
 * It holds only resource ids, never resolved text. The labels are copied from SkinConcern when the
 * catalogue is built, so the ids here and in SkinConcern must keep matching. The unanswered
 * concern, id 0, has no entry.
 */
package us.ixdelin.uvsense.models

import java.util.UUID

import us.ixdelin.uvsense.R

/**
 * The id defaults to a new random UUID for every instance. Because it is a data-class property, it
 * counts in equals and hashCode, so two entries built from the same resources still compare
 * unequal unless the same id is passed in. skinConcernId matches SkinConcern.id, and
 * skinTypeTextResource repeats that concern's valueResourceId.
 */
data class SkinAdvice(
    val id: String = UUID.randomUUID().toString(),
    val skinTypeTextResource: Int,
    val skinConcernId: Int,
    val skinTypeDescriptionResource: Int,
    val skinTips: List<Int>
) {
    companion object {
        /**
         * Built once, when the companion is first used, in ascending concern-id order, which is
         * not the order of SkinConcern.options. Each label lookup uses first, which would throw
         * NoSuchElementException if any id from 1 to 7 were removed from SkinConcern. Entries 6
         * and 7 share the intro resource new_skin_concern_intro and reuse the tip resources of
         * entries 1 and 4, so editing those tip strings changes two entries at once.
         */
        val list: List<SkinAdvice> = listOf(
            SkinAdvice(
                skinTypeTextResource = SkinConcern.values().first { it.id == 1 }.valueResourceId,
                skinConcernId = 1,
                skinTypeDescriptionResource = R.string.AcneIntroText,
                skinTips = arrayListOf(
                    R.string.oily_skin_tip_one,
                    R.string.oily_skin_tip_two,
                    R.string.oily_skin_tip_three,
                    R.string.oily_skin_tip_four,
                    R.string.oily_skin_tip_five,
                    R.string.oily_skin_tip_six
                )
            ),
            SkinAdvice(
                skinTypeTextResource = SkinConcern.values().first { it.id == 2 }.valueResourceId,
                skinConcernId = 2,
                skinTypeDescriptionResource = R.string.EczemaIntroText,
                skinTips = arrayListOf(
                    R.string.very_dry_skin_tip_one,
                    R.string.very_dry_skin_tip_two,
                    R.string.very_dry_skin_tip_three,
                    R.string.very_dry_skin_tip_four,
                    R.string.very_dry_skin_tip_five,
                    R.string.very_dry_skin_tip_six
                )
            ),
            SkinAdvice(
                skinTypeTextResource = SkinConcern.values().first { it.id == 3 }.valueResourceId,
                skinConcernId = 3,
                skinTypeDescriptionResource = R.string.SensitivityIntroText,
                skinTips = arrayListOf(
                    R.string.sensitive_skin_tip_one,
                    R.string.sensitive_skin_tip_two,
                    R.string.sensitive_skin_tip_three,
                    R.string.sensitive_skin_tip_four,
                    R.string.sensitive_skin_tip_five,
                    R.string.sensitive_skin_tip_six
                )
            ),
            SkinAdvice(
                skinTypeTextResource = SkinConcern.values().first { it.id == 4 }.valueResourceId,
                skinConcernId = 4,
                skinTypeDescriptionResource = R.string.PigmentedIntroText,
                skinTips = arrayListOf(
                    R.string.dark_spot_skin_tip_one,
                    R.string.dark_spot_skin_tip_two,
                    R.string.dark_spot_skin_tip_three,
                    R.string.dark_spot_skin_tip_four,
                    R.string.dark_spot_skin_tip_five,
                    R.string.dark_spot_skin_tip_six
                )
            ),
            SkinAdvice(
                skinTypeTextResource = SkinConcern.values().first { it.id == 5 }.valueResourceId,
                skinConcernId = 5,
                skinTypeDescriptionResource = R.string.NormalIntroText,
                skinTips = arrayListOf(
                    R.string.normal_skin_tip_one,
                    R.string.normal_skin_tip_two,
                    R.string.normal_skin_tip_three,
                    R.string.normal_skin_tip_four,
                    R.string.normal_skin_tip_five,
                    R.string.normal_skin_tip_six
                )
            ),
            SkinAdvice(
                skinTypeTextResource = SkinConcern.values().first { it.id == 6 }.valueResourceId,
                skinConcernId = 6,
                skinTypeDescriptionResource = R.string.new_skin_concern_intro,
                skinTips = arrayListOf(
                    R.string.oily_skin_tip_one,
                    R.string.oily_skin_tip_two,
                    R.string.oily_skin_tip_three,
                    R.string.oily_skin_tip_four,
                    R.string.oily_skin_tip_five,
                    R.string.oily_skin_tip_six
                )
            ),
            SkinAdvice(
                skinTypeTextResource = SkinConcern.values().first { it.id == 7 }.valueResourceId,
                skinConcernId = 7,
                skinTypeDescriptionResource = R.string.new_skin_concern_intro,
                skinTips = arrayListOf(
                    R.string.dark_spot_skin_tip_one,
                    R.string.dark_spot_skin_tip_two,
                    R.string.dark_spot_skin_tip_three,
                    R.string.dark_spot_skin_tip_four,
                    R.string.dark_spot_skin_tip_five,
                    R.string.dark_spot_skin_tip_six
                )
            )
        )
    }
}
