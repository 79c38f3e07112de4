/*
 * Pairs a skin-tone row layout with its tone data; only isSelected can change later.
 */
package us.ixdelin.uvsense.views

import android.widget.RelativeLayout

import us.ixdelin.uvsense.models.SkinTone

data class ViewData(var isSelected: Boolean, val relativeLayout: RelativeLayout, val skinToneColor: Int, val skinType: SkinTone, val maxSunStock: Float, val descriptionResource:Int)
