/*
 * Lets back-aware fragments ask their host activity to add a fragment.
 */
package us.ixdelin.uvsense.controllers.bases

interface BackHostActivityInterface {
    fun addFragment(fragment: BackBaseFragment, addToBackStack: Boolean, withAnimation: Boolean)
}
