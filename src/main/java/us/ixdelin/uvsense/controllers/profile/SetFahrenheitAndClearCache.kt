/*
 * Saves Fahrenheit as the temperature unit, then clears all cached Perspective data, ignoring the
 * async context it receives.
 */
package us.ixdelin.uvsense.controllers.profile

import org.jetbrains.anko.AnkoAsyncContext
import us.ixdelin.uvsense.models.Perspective
import us.ixdelin.uvsense.utils.saveIsTempUnitFahrenheit

/**
 * Action for switching to Fahrenheit and clean cache*/
object SetFahrenheitAndClearCache : (AnkoAsyncContext<ProfileFragment>) -> Unit {
    override fun invoke(ctx: AnkoAsyncContext<ProfileFragment>) {
        // Passing true stores Fahrenheit.
        saveIsTempUnitFahrenheit(true)

        Perspective.clearAllCachedData()
    }

}
