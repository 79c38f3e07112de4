package us.ixdelin.uvsense.controllers.main

/**
 * A no-op handler for a received reading pair. Invoking it has no effect.
 */
object ReadingPairReceivedDefault : () -> Unit {
    override fun invoke() {
        // Do not do anything.
    }
}
