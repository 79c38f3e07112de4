/*
 * Writes all data to a spreadsheet file off the UI thread, then hides the loader and shares the
 * file's Uri on the UI thread.
 */
package us.ixdelin.uvsense.controllers.profile

import android.net.Uri
import java.util.Date
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import us.ixdelin.uvsense.exportExcel.persistAllDataInExcel
import us.ixdelin.uvsense.extensions.dateAndTime

class ExportRealmDataAndShareTask(private val fragment: ProfileFragment) : (AnkoAsyncContext<ProfileFragment>) -> Unit {
    override fun invoke(ctx: AnkoAsyncContext<ProfileFragment>) {
        val uri = persistAllDataInExcel("MySkinTrack_${fragment.user.firstName}_data_" + Date().dateAndTime + ".xlsx")
        val array: ArrayList<Uri> = arrayListOf(uri)

        // Fragment view work runs here, only after the file is written, never on the background
        // thread.
        ctx.uiThread {
            //Once done hide loader
            fragment.hideLoader()

            //And launch sharing intent
            fragment.fireShareIntent(array)
        }
    }
}
