/*
 * Defines the one primary About entry: a logo drawable plus text and link strings fetched from
 * languageContext on each read, so they follow its current language.
 */
package us.ixdelin.uvsense.models

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp

enum class AboutPrimaryData(val id: Int, private val valueResourceId: Int, val imageResource: Int, val urlResourceId: Int) {
     ABOUT_UVSENSE(0, R.string.about_app, R.drawable.ic_uvsense_logo_small, R.string.about_mst_url);

     val value: String
          get() = UVPApp.appContext.languageContext.getString(valueResourceId)

     val url: String
          get() = UVPApp.appContext.languageContext.getString(urlResourceId)
}
