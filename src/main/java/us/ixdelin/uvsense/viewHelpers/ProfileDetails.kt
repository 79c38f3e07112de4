/*
 * Holds one profile row: its heading string resource, the selected values, their images and an
 * optional tap handler.
 */
package us.ixdelin.uvsense.viewHelpers

import android.graphics.drawable.Drawable
import android.view.View

data class ProfileDetails(val profileHeadingStringRes: Int, val selectionList: List<Any>,
                          val  selectionTextSize : Float, val selectionTextColor: Int, val selectedImgResId: List<Drawable>,val clickListener: ((View) -> Unit)?)
