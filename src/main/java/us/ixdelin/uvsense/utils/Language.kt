/*
 * A plain value type that pairs an id and code with a nameKey and an optional script.
 */
package us.ixdelin.uvsense.utils

data class Language(
    val id: Int,
    val code: String,
    val nameKey: Int,
    val script: String = "",
)
