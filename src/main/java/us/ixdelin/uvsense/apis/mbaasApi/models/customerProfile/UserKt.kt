/*
 * Builds an MBaaS customer profile from the app's User, with placeholder names, and with
 * enrolledAt and createdOn both set from the user's creation time.
 */
@file:JvmName("UserKt")

package us.ixdelin.uvsense.apis.mbaasApi.models.customerProfile

import us.ixdelin.uvsense.utils.DateTimeUtil
import us.ixdelin.uvsense.utils.getLoggedInUser

/**
 * externalCustomerId comes from the logged-in user, not the argument, and is null when nobody is
 * logged in.
 */
fun userToApiModel(user: us.ixdelin.uvsense.models.User): User = User(
    externalCustomerId = getLoggedInUser()?.customerId,
    firstName = "first_name",
    lastName = "last_name",
    email = user.email,
    enrollmentType = "email",
    enrolledAt = DateTimeUtil.isoStringFromDate(user.createdAt.time),
    region = "USA",
    createdOn = DateTimeUtil.isoStringFromDate(user.createdAt.time)
)
