/*
 * Lists the FAQ, warranty and terms entries with their ids, and resolves each label and link
 * through languageContext on every read instead of storing the strings, so they follow its
 * language.
 */
package us.ixdelin.uvsense.models

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp

enum class AboutSecondaryData(val id: Int, private val valueResourceId: Int, private val urlResourceId: Int) {
     FAQ(0, R.string.faq, R.string.faq_url),
     WI(1, R.string.warranty_info, R.string.warranty_info_url),
     TOS(2, R.string.terms_of_services, R.string.terms_of_services_url);

     val value: String
          get() = UVPApp.appContext.languageContext.getString(valueResourceId)

     val url: String
          get() = UVPApp.appContext.languageContext.getString(urlResourceId)
}
