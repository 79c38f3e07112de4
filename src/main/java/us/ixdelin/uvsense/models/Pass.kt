/*
 * Two-valued marker, before as 0 and after as 1.
 */
package us.ixdelin.uvsense.models

enum class Pass(val value: Int) {
    BEFORE(0), AFTER(1)
}
