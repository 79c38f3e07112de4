package us.ixdelin.uvsense.controllers.bases

import android.content.Context

/**
 * Base of the fragments shown by a HomeActivityInterface host (the home tabs and their kin).
 */
abstract class HomeBaseFragment : BaseFragment() {

    var homeActivityInterface: HomeActivityInterface? = null

    abstract val tagText: String

    /** Returns true when the fragment handled Back itself. */
    open fun onBack(): Boolean = false

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        homeActivityInterface = context as? HomeActivityInterface
    }

    override fun onDetach() {
        super.onDetach()
        homeActivityInterface = null
    }

    fun hasFragmentRemoved(): Boolean {
        var hasFragmentRemoved = false
        // A null activity counts as removed because `!= false` is true for null.
        if (isRemoving || activity?.isFinishing != false)
            hasFragmentRemoved = true

        return hasFragmentRemoved
    }
}
