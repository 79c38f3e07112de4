package us.ixdelin.uvsense.controllers.main

/**
 * A no-op handler for the country change warning. Invoking it does nothing.
 */
object CountryChangeWarningDefault : () -> Unit {
    override fun invoke() {
        // Do not do anything.
    }
}
