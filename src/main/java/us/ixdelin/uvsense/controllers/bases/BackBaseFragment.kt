/*
 * Base for fragments that handle back presses and need their host activity to implement
 * BackHostActivityInterface. The host is held only between attach and detach.
 */
package us.ixdelin.uvsense.controllers.bases

import android.content.Context

abstract class BackBaseFragment : BaseFragment() {
    abstract fun onBackPressed(): Boolean

    abstract fun getTagText(): String

    var backHostActivityInterface: BackHostActivityInterface? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Attaching to a host without the interface fails at once with a RuntimeException.
        if (context !is BackHostActivityInterface) {
            throw RuntimeException("$context must implement BackHostActivityInterface")
        } else {
            backHostActivityInterface = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        this.backHostActivityInterface = null
    }

    fun hasFragmentRemoved(): Boolean {
        var hasFragmentRemoved = false
        // With no activity the safe call yields null, and null != false is true, so a detached
        // fragment counts as removed.
        if (isRemoving || activity?.isFinishing != false)
            hasFragmentRemoved = true

        return hasFragmentRemoved
    }
}
