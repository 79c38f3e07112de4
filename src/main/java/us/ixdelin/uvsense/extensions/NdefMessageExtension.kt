/*
 * Turns an NDEF message read from a sensor tag into an NdefReader.UVSDataPacket, and pulls that
 * message out of an NFC intent. An optional second record must pass a fixed byte check and
 * supplies the serial number. The first record, which must be 12 bytes, supplies the reading and
 * the firmware version. Two of its bytes become the ADC level through NdefReader.CAP_VOLTAGE and
 * NdefReader.CAP_READING, with isInitial choosing which pair is used. Any failed check returns a
 * packet that carries only NdefReader.Error.InvalidSensor.
 */
package us.ixdelin.uvsense.extensions

import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import us.ixdelin.uvsense.hardware.NdefReader
import us.ixdelin.uvsense.models.Reading
import us.ixdelin.uvsense.utils.Log

internal fun NdefMessage.getDataAsUVSense(isInitial:Boolean): NdefReader.UVSDataPacket {
    // Keeps this default when the message has only one record.
    var serialNumberStr="0000000000000000"

    if (records.isNotEmpty()) {
        if(records.size>=2){
            val bytes = records[1].payload
            val chars = bytes.map { String.format("%02X", it) }
            print(chars)
            when {
                // The second record must be exactly 18 bytes, and bytes 3 through 9 must equal
                // fixed values, or the tag is rejected.
                chars.size!=18-> return NdefReader.UVSDataPacket(error = NdefReader.Error.InvalidSensor)
                chars[3]!="75"-> return NdefReader.UVSDataPacket(error = NdefReader.Error.InvalidSensor)
                chars[4]!="76"-> return NdefReader.UVSDataPacket(error = NdefReader.Error.InvalidSensor)
                chars[5]!="73"-> return NdefReader.UVSDataPacket(error = NdefReader.Error.InvalidSensor)
                chars[6]!="65"-> return NdefReader.UVSDataPacket(error = NdefReader.Error.InvalidSensor)
                chars[7]!="6E"&&chars[7]!="6e"-> return NdefReader.UVSDataPacket(error = NdefReader.Error.InvalidSensor)
                chars[8]!="73"-> return NdefReader.UVSDataPacket(error = NdefReader.Error.InvalidSensor)
                chars[9]!="65"-> return NdefReader.UVSDataPacket(error = NdefReader.Error.InvalidSensor)
            }
            // subList's end index is exclusive, so the serial is bytes 10 through 16: seven bytes,
            // or 14 hex characters.
            serialNumberStr=chars.subList(10, 17).joinToString("")
        }

        val bytes = records[0].payload
        val chars = bytes.map { String.format("%02X", it) }
        print(chars)
        Log.d("qqqqqq", "datachars = $chars")
        when {
            // With exactly 12 bytes, the size guards in the hex2 expression below always pass.
            chars.size!=12-> return NdefReader.UVSDataPacket(error = NdefReader.Error.InvalidSensor)
        }

        // The higher-index byte comes first, so the pair reads little-endian: chars[8]="34" and
        // chars[9]="12" give "1234", which is 4660.
        val hex2 = if(isInitial)
            (if(chars.size>9) chars[9] else "")+(if(chars.size>8) chars[8] else "")
        else
            (if(chars.size>7) chars[7] else "")+(if(chars.size>6) chars[6] else "")

        val uvLevel: Int = (NdefReader.CAP_VOLTAGE * (hex2.toInt(16) / NdefReader.CAP_READING)).toInt()
        Log.e("NdefMessageExtension", "adc: $uvLevel")

        // readingString is the list's toString of bytes 4 through 9, in bracketed, comma-separated
        // form.
        val readingModel = Reading(tagId = serialNumberStr, adc0 = uvLevel, readingString = chars.subList(4, 10).toString())

        // The version is bytes 3, 4 and 5, each converted by hexStringToInt and joined with dots.
        val versionNumberStr = "${chars[3].hexStringToInt}.${chars[4].hexStringToInt}.${chars[5].hexStringToInt}"
        return NdefReader.UVSDataPacket(readingModel, serialNumberStr,firmwareVersion = versionNumberStr)
    }

    // Reached only when the message has no records.
    return NdefReader.UVSDataPacket(error = NdefReader.Error.InvalidSensor)
}

/**
 * Returns the first NDEF message, or null when the extra is absent or empty. The cast throws if
 * any element is not an NdefMessage.
 */
fun Intent.getNdefMessage(): NdefMessage? {
    @Suppress("DEPRECATION")
    val rawMessages = getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
            ?: return null
    val ndefMessages = rawMessages.map { it as NdefMessage }
    return if (ndefMessages.isNotEmpty()) ndefMessages[0] else null
}
