/*
 * Three no-argument callbacks, one each for the UVA, UVB and exposure arcs.
 */
package us.ixdelin.uvsense.views

interface UvArcViewClickListener {
    fun uvaArcClicked()
    fun uvbArcClicked()
    fun uvExposureArcClicked()
}
