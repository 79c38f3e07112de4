package us.ixdelin.uvsense.analytics

import com.google.android.gms.tagmanager.Container
import com.google.android.gms.tagmanager.ContainerHolder
import us.ixdelin.uvsense.utils.Log

/**
 * Receives the Tag Manager container once it is available.
 */
class ContainerLoadedCallback : ContainerHolder.ContainerAvailableListener {
    override fun onContainerAvailable(containerHolder: ContainerHolder?, containerVersion: String?) {
        val container = containerHolder?.container
        // A null holder, or a holder without a container, is ignored with no log.
        if (container != null) {
            registerCallbacksForContainer(container)
        }
    }

    companion object {

        /**
         * Register custom macros/functions with the container. This function doesn't
         * actually perform any registration; it only logs the call.
         *
         * This is the point where Macro Callbacks for Function Call Macros present
         * in the container could be registered.
         */
        fun registerCallbacksForContainer(container: Container) {
            Log.d("ContainerLoadedCallback", " registerCallbacksForContainer")
        }
    }
}
