/*
 * Base for dialogs that keeps the hosting BaseActivity, or null for any other host, and tells it
 * through onDialogDetach when the dialog detaches.
 */
package us.ixdelin.uvsense.dialogs

import android.content.Context
import android.support.v4.app.DialogFragment
import android.view.View

import us.ixdelin.uvsense.controllers.bases.BaseActivity

abstract class BaseDialogFragment : DialogFragment() {
    var baseActivity: BaseActivity? = null

    /** The support Fragment lacks requireView(): the view, or IllegalStateException before onCreateView. */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // as? yields null for hosts that are not a BaseActivity, so the later call in onDetach is
        // skipped.
        baseActivity = context as? BaseActivity
    }

    override fun onDetach() {
        super.onDetach()
        baseActivity?.onDialogDetach()
    }
}
