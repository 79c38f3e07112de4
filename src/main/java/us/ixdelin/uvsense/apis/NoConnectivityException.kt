package us.ixdelin.uvsense.apis

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import java.io.IOException

// Error class to wrap no internet errors
class NoConnectivityException(
        val customMsg: String = UVPApp.appContext.languageContext.getString(R.string.no_network_error_text))
    : IOException()
