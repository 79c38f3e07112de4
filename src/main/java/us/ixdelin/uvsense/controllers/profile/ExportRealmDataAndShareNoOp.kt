package us.ixdelin.uvsense.controllers.profile

/**
 * Action for sharing the export to another app. This class doesn´t execute any action.
 */
object ExportRealmDataAndShareNoOp : () -> Unit {
    /**
     * Deliberately empty; invoking it has no side effects.
     */
    override fun invoke() {
        //No Op
    }

}
