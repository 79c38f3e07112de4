/*
 * Holds a text size, a font name and a color resource id.
 */
package us.ixdelin.uvsense.models

class CustomFont(val size: Float, val name: String, val colorResource: Int)
