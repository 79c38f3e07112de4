/*
 * Turns fetched interactions into Interactable values for the success callback.
 */
package us.ixdelin.uvsense.apis

import us.ixdelin.uvsense.apis.mbaasApi.models.interactions.Interactable
import us.ixdelin.uvsense.apis.mbaasApi.models.interactions.Interaction
import us.ixdelin.uvsense.apis.mbaasApi.models.interactions.decodeInteraction

class LocationReadingsSuccess(private val onSuccess: (List<Interactable>) -> Unit) : (List<Interaction>) -> Unit {

    override fun invoke(interactions: List<Interaction>) {
        // Interactions for which decodeInteraction returns null are dropped, so the result can be
        // shorter than the input, or empty.
        val result = interactions.map { decodeInteraction(it) }.filterNotNull()
        onSuccess(result)
    }
}
