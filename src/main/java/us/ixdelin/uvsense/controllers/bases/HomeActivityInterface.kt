package us.ixdelin.uvsense.controllers.bases

import android.graphics.Color
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp

/**
 * Host of HomeBaseFragments. The defaults give the plain white toolbar with its usual elevation.
 */
interface HomeActivityInterface {
    fun showFragment(fragment: HomeBaseFragment)

    /** Must be called by the shown fragment once it has rendered, or the host ignores tab taps. */
    fun renderFinished()

    fun setupToolbar(
        elevation: Float = UVPApp.appContext.resources.getDimension(R.dimen._2dp),
        color: Int = Color.WHITE
    )
}
