package us.ixdelin.uvsense.controllers.main

import us.ixdelin.uvsense.utils.getNFCReaderPosition

/**
 * Start reading the tag if the NFC reader position is known, otherwise start the calibration.
 */
internal class ScanTagOrCalibrateAction(private val listener: ScanClickListener) : () -> Unit {

    override fun invoke() {
        // Int.MIN_VALUE marks an unknown reader position, so that value leads to calibration.
        if (getNFCReaderPosition() != Int.MIN_VALUE) {
            listener.activity.startTagReading()
        } else {
            listener.activity.startCalibrationProcess()
        }
    }

}
