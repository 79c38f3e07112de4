/*
 * Formats bytes as uppercase hex, two characters each, so a byte of -1 gives FF; the builder is
 * sized for that.
 */
package us.ixdelin.uvsense.extensions

val ByteArray.string : String
    get() {
        val bytesBuilder =  StringBuilder(this.size * 2)
        this.forEach { it ->
            bytesBuilder.append(String.format("%02X", it))
        }
        return bytesBuilder.toString()
    }

private fun ByteArray.getStringValue() : String{
    val bytesBuilder =  StringBuilder(this.size * 2)
    this.forEach { it ->
        bytesBuilder.append(String.format("%02X", it))
    }
    return bytesBuilder.toString()
}
