/*
 * Stores the received customer id before starting the full data fetch for that id and the held
 * user.
 */
package us.ixdelin.uvsense.apis

import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.saveMBaasCustomerId

class SaveCustomerIdAndFetch(private val getData: EntireUserDataFetch,
                             private val user: User) : (String) -> Unit {

    override fun invoke(customerId: String) {
        saveMBaasCustomerId(customerId)
        getData(customerId, user)
    }
}
