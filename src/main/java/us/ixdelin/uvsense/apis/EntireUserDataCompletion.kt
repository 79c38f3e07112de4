/*
 * Runs once all three fetch flags shared with the fetch step are true. It reports success first,
 * then in a background task attaches every stored sensor to the user and saves both.
 */
package us.ixdelin.uvsense.apis

import com.vicpin.krealmextensions.queryAll
import com.vicpin.krealmextensions.save
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.doAsync
import us.ixdelin.uvsense.models.Perspective
import us.ixdelin.uvsense.models.Sensor
import us.ixdelin.uvsense.models.User

class EntireUserDataCompletion(private val userNetwork: UserNetworkImpl,
                               private val isSkinAttributeDone: Ref.BooleanRef, private val isSensorsDone: Ref.BooleanRef,
                               private val isInteractionsDone: Ref.BooleanRef, private val onSuccess: () -> Unit,
                               private val user: User) : () -> Unit {
    /**
     * Synchronized because three separate fetch callbacks each call this, and locking on this
     * instance keeps their flag checks from interleaving.
     */
    @Synchronized
    override fun invoke() {
        if (isSkinAttributeDone.element && isSensorsDone.element && isInteractionsDone.element) {
            onSuccess()
            userNetwork.doAsync {
                Perspective.DAY.dataSet
                Sensor().queryAll().forEach {
                    user.sensors.add(it)
                    it.save()
                }
                user.save()
            }
        }
    }
}
