/*
 * Contract for records that save to Realm, report their interaction type and track syncing.
 */
package us.ixdelin.uvsense.apis.mbaasApi.models.interactions

interface Interactable {
    fun saveToRealm()
    fun getInteractionType(): InteractionType
    var isSynced: Boolean
}
