// Device stand-in for the NFC UV sensor and the phone's tag access to it (android.nfc.tech.Ndef): the run
// holds a sensor to the phone with the NDEF message it carries (record 0: the 12-byte data payload, record 1:
// the optional 18-byte serial payload); the first read is the message delivered with the discovery, later reads
// (the app polling Ndef.getNdefMessage while the sensor discharges) get record 0 as the sensor holds it then.
// A sensor taken away (or replaced by another) makes connect/getNdefMessage fail with TagLostException.
package devicestubs

import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.Tag
import android.nfc.TagLostException
import android.nfc.tech.Ndef
import android.os.Bundle
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

object NfcSensor {
    /** The tag in the phone's field, null when no sensor is there. */
    @Volatile var tag: Tag? = null
        private set
    @Volatile private var later: NdefMessage? = null
    @Volatile var reads = 0
        private set

    private fun message(record0: ByteArray, record1: ByteArray?) =
        NdefMessage(listOfNotNull(record0, record1).map { NdefRecord.createMime("application/octet-stream", it) }.toTypedArray())

    /** Puts a sensor in the field; returns its tag and the message read at discovery. */
    fun touch(record0: ByteArray, record1: ByteArray? = null, laterRecord0: ByteArray? = null): Pair<Tag, NdefMessage> {
        val first = message(record0, record1)
        later = message(laterRecord0 ?: record0, record1)
        reads = 0
        val extras = Bundle().apply {
            putParcelable(Ndef.EXTRA_NDEF_MSG, first)
            putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137)
            putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_ONLY)
            putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2)
        }
        // TagTechnology.NDEF = 6; the id is the serial's 7 bytes when given
        val id = record1?.copyOfRange(10, 17) ?: ByteArray(7)
        val t = Tag.createMockTag(id, intArrayOf(6), arrayOf(extras), System.nanoTime())
        tag = t
        return t to first
    }

    fun away() { tag = null }

    internal fun read(t: Tag): NdefMessage {
        if (t !== tag) throw TagLostException("Tag was lost.")
        reads++
        return later!!
    }
}

@Implements(Ndef::class)
class ShadowNdef {
    @RealObject lateinit var ndef: Ndef
    @Volatile private var connected = false

    @Implementation fun connect() {
        if (ndef.tag !== NfcSensor.tag) throw TagLostException("Tag was lost.")
        connected = true
    }
    @Implementation fun close() { connected = false }
    @Implementation fun isConnected() = connected
    @Implementation fun getNdefMessage(): NdefMessage {
        check(connected) { "Call connect() first!" }
        return NfcSensor.read(ndef.tag)
    }
}
