/*
 * Starts three independent requests for one customer id: skin attributes, location readings with
 * activities, and sensors. Each success stores its results, sets its own shared flag and calls the
 * completion step, which acts only once all three flags are set. Any failure goes to the one
 * shared failure handler.
 */
package us.ixdelin.uvsense.apis

import kotlin.jvm.internal.Ref
import com.vicpin.krealmextensions.save
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.Log
import us.ixdelin.uvsense.utils.saveUserAttributesInSync

class EntireUserDataFetch(private val userNetwork: UserNetworkImpl,
                          private val wasLoggedInAsGuest: Boolean,
                          private val isSkinAttributeDone: Ref.BooleanRef,
                          private val onComplete: EntireUserDataCompletion,
                          private val onFailure: (String, Boolean) -> Unit,
                          private val isInteractionsDone: Ref.BooleanRef,
                          private val isSensorsDone: Ref.BooleanRef) : (String, User) -> Unit {

    override fun invoke(mBaasCustomerId: String, user: User) {
        // The requests are issued back to back without waiting, so their callbacks can arrive in
        // any order, and each sets its flag before calling onComplete so that call counts toward
        // the all-three check.
        userNetwork.getUserByCustomerId(mBaasCustomerId, user, wasLoggedInAsGuest, {
            isSkinAttributeDone.element = true
            if (!wasLoggedInAsGuest) saveUserAttributesInSync(true)
            user.save()
            onComplete.invoke()
        }, onFailure)

        userNetwork.getAllLocationReadingAndActivitiesData(mBaasCustomerId, {
            it.forEach {
                it.saveToRealm()
            }

            isInteractionsDone.element = true

            Log.e("UserNetworkImpl", "interactionList: $it")
            onComplete.invoke()
        }, onFailure)

        userNetwork.getAllSensors(mBaasCustomerId, {
            it.forEach {
                it.saveFetchedSensor()
            }

            isSensorsDone.element = true
            onComplete.invoke()
        }, onFailure)
    }
}
