/*
 * Converts between a User and the attribute model in both directions. userToAttributeApiModel
 * packs the user's four profile choices into string keys, and populateUserWithAttributeValue maps
 * those keys back to ids through each enum's getByKey. In both directions an id of 0 means an
 * unset choice, and a null key means the same thing. Onboarding counts as complete only when both
 * skin tone and skin type are non-zero.
 */
@file:JvmName("AttributeKt")

package us.ixdelin.uvsense.apis.mbaasApi.models.attributes

import us.ixdelin.uvsense.extensions.isNotEmpty
import us.ixdelin.uvsense.models.SkinConcern
import us.ixdelin.uvsense.models.SkinTone
import us.ixdelin.uvsense.models.SkinType
import us.ixdelin.uvsense.models.SunscreenType
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.DateTimeUtil
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.getMBaasCustomerAttrId

fun userToAttributeApiModel(user: User, isForUpdate: Boolean): Attribute {

    // Each choice with id 0 becomes a null key. For example, a user with only skin tone set sends
    // a non-null skinTone and nulls for the other three.
    val attr = Attribute(
            customerAttributeValue = CustomerAttributeValue(

                    if (user._getSkinTone().id != 0) user._getSkinTone().key else null,
                    if (user._getSkinType().id != 0) user._getSkinType().key else null,
                    if (user._getSkinConcern().id != 0) user._getSkinConcern().key else null,
                    if (user._getSunscreenType().id != 0) user._getSunscreenType().key else null
            ),
            createdOn = DateTimeUtil.isoStringFromDate(user.createdAt.time))


    if (isForUpdate) {

        val customerAttributeId = getMBaasCustomerAttrId()
        // A stored id that is empty falls back to "0", so an update request always carries a
        // non-null id.
        attr.id = if (customerAttributeId.isNotEmpty()) customerAttributeId else "0"
    }

    return attr
}

/*
 * Copies the attribute values onto the user. For a former guest only the
 * skin concern and sunscreen type are filled in, and only when still unset.
 */

fun populateUserWithAttributeValue(attributeValue: CustomerAttributeValue, user: User, wasUsingAsGuest: Boolean = false) {

    if (wasUsingAsGuest) {

        // Missing register
        if (user.skinConcern == 0) {

            // A null key leaves 0 in place. A non-null key is replaced by the id that getByKey
            // returns.
            user.skinConcern = attributeValue.skinConcern?.let { SkinConcern.getByKey(it).id } ?: 0
        }

        // Missing register
        if (user.sunscreenType == 0) {

            user.sunscreenType = attributeValue.sunscreenFrequency?.let { SunscreenType.getByKey(it).id } ?: 0
        }

        // If user has not completed register, mark as not complete.
        user.isOnboardingComplete = !(user.skinTone == 0 || user.skinType == 0)

    }
    else {
        // Every field is overwritten here. A key missing from the value therefore resets the
        // stored choice to 0 instead of keeping the old one.
        user.skinTone = attributeValue.skinTone?.let { SkinTone.getByKey(it).id } ?: 0

        user.skinType = attributeValue.skinType?.let { SkinType.getByKey(it).id } ?: 0

        user.skinConcern = attributeValue.skinConcern?.let { SkinConcern.getByKey(it).id } ?: 0

        user.sunscreenType = attributeValue.sunscreenFrequency?.let { SunscreenType.getByKey(it).id } ?: 0

        // If user has not completed register, mark as not complete.
        user.isOnboardingComplete = !(user.skinTone == 0 || user.skinType == 0)

    }

    Log.e("Attribute", "isOnBoardingComplete: ${user.isOnboardingComplete}, skinTone: ${user.skinTone}, skinType: ${user.skinType}")
}
