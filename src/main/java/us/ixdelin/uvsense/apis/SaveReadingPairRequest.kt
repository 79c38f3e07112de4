/*
 * Uploads one ReadingPair as a customer interaction and marks the stored copy as synced. The pair
 * is converted first, then screened by the retry-time check, and only then sent with the token
 * held by impl. The local record is updated before onSuccess runs, so callers see the synced
 * state.
 */
package us.ixdelin.uvsense.apis

import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.save

import us.ixdelin.uvsense.apis.mbaasApi.MBaasApiService
import us.ixdelin.uvsense.apis.mbaasApi.models.interactions.readingPairToInteraction
import us.ixdelin.uvsense.models.ReadingPair
import us.ixdelin.uvsense.utils.Log

internal class SaveReadingPairRequest(private val impl: UserNetworkImpl,
                                      private val readingPair: ReadingPair,
                                      private val onFailure: (String, Boolean) -> Unit,
                                      private val customerId: String,
                                      private val onSuccess: () -> Unit) : () -> Unit {
    override fun invoke() {
        val interaction = readingPairToInteraction(readingPair)

        // A null result means the reading pair cannot be expressed as an interaction, so nothing
        // is sent; the flag is false for this local failure.
        if (interaction == null) {
            onFailure("Corrupt data", false)
            return
        }

        // The threshold check applies only when impl turns it on; otherwise the pair is sent even
        // if an add went out recently.
        if (impl.shouldCheckRetryTimeConstraint && !readingPair.shouldSendAddRequest()) {
            onFailure("An add request has already been sent with in the threshold time.", false)
            return
        }

        MBaasApiService.addCustomerInteraction(impl.mBaasToken,
                customerId,
                interaction,
                { externalId ->
                    Log.e(UserNetworkImpl::class.java.simpleName, "Saved reading pair data id: $externalId")
                    // Reloads the stored record by _ID and updates that copy with the returned id;
                    // if none matches, nothing is saved, but onSuccess still runs.
                    readingPair.queryFirst { equalTo("_ID", readingPair._ID) }?.apply {
                        isSynced = true
                        this.externalId = externalId
                        save()
                    }
                    onSuccess()
                },
                { errorMsg, flag ->
                    onFailure(errorMsg, flag)
                })
    }
}
