/*
 * Reads text from app assets or any input stream into a single string. Lines are joined without
 * their line breaks, and any exception yields an empty string instead of propagating.
 */
package us.ixdelin.uvsense.extensions

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import us.ixdelin.uvsense.UVPApp

/**
 * The receiver is the asset path, opened through UVPApp.appContext.
 */
internal fun String.readFromAssets(): String {
    return try {
        val inputStreamFromAssets = UVPApp.appContext.assets.open(this)
        inputStreamFromAssets.readStream()
    } catch (e: Exception) {
        ""
    }
}

internal fun InputStream.readStream(): String {
    // Decodes with the platform default charset.
    return BufferedReader(InputStreamReader(this)).readFromBuffer()
}

/**
 * "a\nb" yields "ab". The reader is closed only when reading finishes without an exception.
 */
internal fun BufferedReader.readFromBuffer(): String {
    return try {
        val stringBuilder = StringBuilder()
        var readLine: String? = this.readLine()
        while (readLine != null) {
            stringBuilder.append(readLine)
            readLine = this.readLine()
        }
        this.close()
        stringBuilder.toString()
    } catch (e: Exception) {
        ""
    }
}
