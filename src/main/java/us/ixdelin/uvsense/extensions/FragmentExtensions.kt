/*
 * True only while the fragment is attached and its activity is alive and not finishing.
 */
package us.ixdelin.uvsense.extensions

import android.support.v4.app.Fragment

fun Fragment.inLegalState(): Boolean {

    return this.isAdded
            && !this.isDetached
            && !this.isRemoving
            && this.activity != null
            && this.activity?.isFinishing == false
            && this.activity?.isDestroyed == false
}
