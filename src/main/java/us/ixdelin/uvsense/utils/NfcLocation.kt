/*
 * Lists eight positions, each pairing an id from 0 to 7 with a label string resource and a
 * drawable resource.
 */
package us.ixdelin.uvsense.utils

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp

enum class NfcLocation(val id: Int, private val valueResourceId: Int, val resourceId: Int) {
    NFC_LOC_1(0, R.string.extreme_top, R.drawable.img_nfc_loc_1),
    NFC_LOC_2(1, R.string.top, R.drawable.img_nfc_loc_2),
    NFC_LOC_3(2, R.string.center, R.drawable.img_nfc_loc_3),
    NFC_LOC_4(3, R.string.center_left, R.drawable.img_nfc_loc_4),
    NFC_LOC_5(4, R.string.center_right, R.drawable.img_nfc_loc_5),
    NFC_LOC_6(5, R.string.center_top, R.drawable.img_nfc_loc_6),
    NFC_LOC_7(6, R.string.center_bottom, R.drawable.img_nfc_loc_7),
    NFC_LOC_8(7, R.string.bottom, R.drawable.img_nfc_loc_8);

    /**
     * Resolves the label through the app's language context on every call, rather than storing the
     * text.
     */
    fun getValue(): String {
        return UVPApp.appContext.languageContext.getString(valueResourceId)
    }
}
