/*
 * Runs a two-phase scan of a UV sensor tag over NFC: pair or read stores the callbacks and resets
 * state, and must be called before onMessage. onMessage then parses each tag message and routes it
 * by state. It registers an unknown sensor, updates the pairing baseline of a known one, or
 * records the initial reading of a read. After the initial reading, a countdown sized from that
 * reading runs alongside a polling loop that re-reads the still-connected tag. When polling ends,
 * the last message received either completes a ReadingPair or fails with ReadingFailed. A failed
 * initial reading is cached on the sensor for one minute.
 */
package us.ixdelin.uvsense.hardware

import android.app.Activity
import android.nfc.NdefMessage
import android.nfc.tech.Ndef
import android.os.CountDownTimer
import com.vicpin.krealmextensions.save
import java.io.IOException
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import kotlin.math.min
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.getDataAsUVSense
import us.ixdelin.uvsense.extensions.isEpoch
import us.ixdelin.uvsense.models.Reading
import us.ixdelin.uvsense.models.ReadingPair
import us.ixdelin.uvsense.models.Sensor
import us.ixdelin.uvsense.models.UVSensorLocation
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.Do
import us.ixdelin.uvsense.utils.UVExposureAssistant
import us.ixdelin.uvsense.utils.rand

class NdefReader {

    /**
     * Set by onMessage and then read, connected and closed repeatedly by the polling loop.
     */
    var tag: Ndef? = null

    /**
     * Shared flag between doCountDown and the polling closure in initiateSecondCycle: once true,
     * further messages stop being recorded and the next check wraps up.
     */
    private var isCountDownComplete = false

    private var onScanProgress: ((Int) -> Unit)? = null

    private var onDischarge: ((Int) -> Unit)? = null

    private var onResult: ((ReadingPair) -> Unit)? = null

    private var onInitialReading: ((Reading) -> Unit)? = null

    private var onExistingSensor: ((Sensor) -> Unit)? = null

    private var onNewSensor: ((String) -> Unit)? = null

    private var onError: ((Error) -> Unit)? = null

    private var activity: Activity? = null

    private var dischargeDuration: Int? = null

    private var isPairing = false

    /**
     * Set true when a new sensor is registered or a pair is delivered.
     */
    private var isComplete = false

    /**
     * Null means the next non-pairing message for a known sensor is treated as the first reading
     * of the cycle; read resets it.
     */
    private var initialReading: Reading? = null

    /**
     * Kept so cacheFirstReading can find the sensor after a failed second cycle.
     */
    private var sensorId: String? = null

    class Config {
        companion object {
            const val existingSensorId = "0000000000000000"
            const val supportOldSensors = true
        }

        class Simulation {
            companion object {
                const val enabled = false
                const val sensorId = "0011001100110011"
                const val shouldFail = false
                const val uvFactor = 10
                val sensorError = Error.ReadingFailed
            }
        }
    }

    enum class Error {
        PairingFailed, ReadingFailed, InvalidSensor, InvalidTagId;

        /**
         * InvalidTagId yields no text here or in title: reading either property throws an
         * Exception whose message is the localized string.
         */
        val description
            get() = when (this) {
                PairingFailed -> UVPApp.appContext.languageContext.getString(R.string.unkonown_error_generic_msg)
                ReadingFailed -> UVPApp.appContext.languageContext.getString(R.string.reading_failed_msg)
                InvalidSensor -> "Please make sure you're trying to scan a valid sensor."
                InvalidTagId -> {
                    throw Exception(UVPApp.appContext.languageContext.getString(R.string.invalid_uvsense_device_error))
                }
            }

        val title: String
            get() {
                return when (this) {
                    PairingFailed -> UVPApp.appContext.languageContext.getString(R.string.pairing_failed_text)
                    ReadingFailed -> UVPApp.appContext.languageContext.getString(R.string.reading_failed)
                    InvalidSensor -> UVPApp.appContext.languageContext.getString(R.string.invalid_sensor)
                    InvalidTagId -> throw Exception(UVPApp.appContext.languageContext.getString(R.string.invalid_tag_id))
                }
            }
    }

    fun pair(onNewSensor: ((String) -> Unit)?,
             onExistingSensor: ((Sensor) -> Unit)?,
             onError: ((Error) -> Unit)?) {
        // Only switches mode and callbacks; the other state from a previous read is left as it
        // was.
        isPairing = true
        this.onNewSensor = onNewSensor
        this.onExistingSensor = onExistingSensor
        this.onError = onError
    }

    fun read(activity: Activity,
             milliseconds: Int? = null,
             onNewSensor: ((String) -> Unit)?,
             onExistingSensor: ((Sensor) -> Unit)?,
             onInitialReading: ((Reading) -> Unit)?,
             onScanProgress: ((Int) -> Unit)?,
             onDischarge: ((Int) -> Unit)?,
             onResult: ((ReadingPair) -> Unit)?,
             onError: ((Error) -> Unit)?) {
        // A null duration lets initiateSecondCycle derive one from the initial reading.
        this.dischargeDuration = milliseconds
        this.activity = activity
        this.onNewSensor = onNewSensor
        this.onExistingSensor = onExistingSensor
        this.onInitialReading = onInitialReading
        this.onScanProgress = onScanProgress
        this.onDischarge = onDischarge
        this.onResult = onResult
        this.onError = onError
        isPairing = false
        initialReading = null
        tag = null
        isComplete = false
    }

    fun onMessage(message: NdefMessage, tag: Ndef) {

        this.tag = tag

        // Error is checked first; every later branch relies on sensorId and reading being present.
        val data = message.getDataAsUVSense(isInitial = true)
        data.error?.let {
            onError?.invoke(it)
            return
        }

        val sensorId = data.sensorId!!

        val sensor = User.getDefault().sensorWith(sensorId)

        // An unknown id is registered on the spot and ends the scan, even when a read rather than
        // a pair was requested.
        if (sensor == null) {
            val reading = data.reading!!
            createNewSensorAndAddToUser(sensorId, reading)
            onNewSensor?.invoke(sensorId)
            isComplete = true
        } else if (isPairing) {
            val reading = data.reading!!
            // Re-pairing a known sensor replaces its baseline adc0 with the current reading.
            sensor.veryFirstAdc0 = reading.adc0
            sensor.save()
            onExistingSensor?.invoke(sensor)
        } else {
            onExistingSensor?.invoke(sensor)
            if (initialReading == null) {
                initialReading = data.reading!!
                this.sensorId = data.sensorId
                // We may have cached an initial reading that is valid. Try and use it.
                val cachedSensor = User.getDefault().sensorWith(this.sensorId!!)
                // A sensor whose last second cycle failed within the past 60000 ms skips a new
                // discharge. The cached reading becomes the initial value and the current one the
                // final value, after a 1100 ms countdown.
                if (cachedSensor?.initialReadingCacheTimeInMillis != null) {
                    val deltaCachedTime = System.currentTimeMillis() - cachedSensor.initialReadingCacheTimeInMillis!!
                    if (deltaCachedTime < 60_000) {   // Time threshold for discharge to still be valid: 1 minute
                        doCountDown(100, 100L) {
                            completeWith(cachedSensor.initialReadingCache!!, initialReading!!, data.sensorId)
                        }
                        // Clearing the time makes the cache usable once only.
                        cachedSensor.initialReadingCacheTimeInMillis = null
                        cachedSensor.save()
                        return
                    }
                }

                onInitialReading?.invoke(initialReading!!)
                initiateSecondCycle()
            } else {
                val reading = data.reading!!
                // Reached when a second message arrives by a fresh tap while initialReading is
                // still set, pairing it without a new countdown.
                completeWith(initialReading!!, reading, data.sensorId)
            }
        }
    }

    private fun createNewSensorAndAddToUser(sensorId: String, reading: Reading) {
        reading.print()
        val sensor = Sensor(tagId = sensorId,
                name = User.getDefault().firstName + "'s " + UVSensorLocation.SUNGLASSES.location + " sensor",
                location = UVSensorLocation.SUNGLASSES.locationKey,
                firstPairingDate = Date(),
                veryFirstAdc0 = reading.adc0)
        User.addSensor(sensor)
    }

    private fun initiateSecondCycle() {
        // A duration given to read wins; otherwise it scales with the initial adc0.
        dischargeDuration = dischargeDuration ?: getOptimizedDelay()
        onDischarge?.invoke(dischargeDuration!!)
        var mostUpdatendNdefmessage: NdefMessage? = null
        var isWrappedUp = false
        val startTime = System.currentTimeMillis()
        var realDischargeDuration: Long = 0
        // Each non-null message before the countdown ends overwrites the latest one and its
        // elapsed time. A null (timeout or IOException) or a check after the countdown ends
        // triggers the wrap-up.
        startCheckCycle { message ->
            if (message != null && !isCountDownComplete) {
                mostUpdatendNdefmessage = message
                realDischargeDuration = System.currentTimeMillis() - startTime
            } else {
                // Checks keep rescheduling while messages arrive after the countdown, so the guard
                // keeps the wrap-up to one call.
                if (isWrappedUp)
                    return@startCheckCycle
                isWrappedUp = true
                wrapUpSecondCycle(mostUpdatendNdefmessage, dischargeDuration!!, realDischargeDuration.toInt())
            }
        }
        doCountDown(dischargeDuration!!)
    }

    private fun wrapUpSecondCycle(ndefMessage: NdefMessage?, dischargeDuration: Int, actualDischargeDuration: Int) {

        // Fails if nothing was read or the last message came earlier than planned. For example,
        // planned 8500 ms but last seen at 6000 ms fails, and the initial reading is cached for a
        // retry.
        if (ndefMessage == null || dischargeDuration > actualDischargeDuration) {
            cacheFirstReading()
            onError?.invoke(Error.ReadingFailed)
            return
        }

        val data = ndefMessage.getDataAsUVSense(isInitial = false)
        data.error?.let {
            onError?.invoke(it)
            return
        }
        // For this firmware string the second tag value is not used; adc0 is estimated from the
        // initial adc0 instead.
        if (data.firmwareVersion == "0.5.2") {
            val discharge = getEstimatedDischarge(initialReading!!.adc0)
            val reading = Reading(tagId = data.reading!!.tagId, adc0 = discharge)
            completeWith(initialReading!!, reading, data.sensorId!!)
        } else {
            completeWith(initialReading!!, data.reading!!, data.sensorId!!)
        }
    }

    private fun getEstimatedDischarge(initialAdc: Int): Int {
        // Branch order matters: below 20 gives 0, 66..250 gives 20, 20..30 gives 5, and everything
        // else (31..65 or above 250) gives 14, e.g. 40 → 14.
        return when {
            initialAdc < 20 -> 0
            initialAdc > 65 && initialAdc <= 250 -> 20
            initialAdc in 20..30 -> 5
            else -> 14
        }
    }

    private fun doCountDown(duration: Int, countdownInterval: Long = 1000, onCountdownFinish: () -> Unit = {}) {
        isCountDownComplete = false
        // The extra second lets the last tag poll land before onFinish marks the countdown
        // complete.
        val duration = duration + 1000 // 1 second after discharge and reading stops
        val countdownTimer = object : CountDownTimer(duration.toLong(), countdownInterval) {
            // Whole seconds, truncated: 8500 ms becomes 9500, giving 9. At 4750 ms left, (9 − 4) /
            // 9 → 55 percent.
            val countdownTotal = (duration / 1000f).toInt()
            fun computeScanPercentage(millisUntilFinished: Long) =
                    (((countdownTotal - ((millisUntilFinished / 1000f).toInt())) / countdownTotal.toFloat()) * 100).toInt()

            override fun onFinish() {
                isCountDownComplete = true
                onScanProgress?.invoke(100)
                onCountdownFinish()
            }

            override fun onTick(millisUntilFinished: Long) {
                onScanProgress?.invoke(this.computeScanPercentage(millisUntilFinished))
            }
        }
        countdownTimer.start()
    }

    private fun startCheckCycle(onCheck: (NdefMessage?) -> Unit) {
        // Each check connects if needed, reads once and closes. A message schedules the next
        // check; a null ends the loop. Callbacks are posted to the UI thread, except on
        // IOException, where onCheck runs directly on the thread that ran the check.
        Do.after(50) {
            try {
                val wasConnected = tag?.isConnected == true
                if (!wasConnected) tag?.connect()
                tag.extractNdefMessage { message ->
                    when (message) {
                        null -> activity!!.runOnUiThread {
                            onCheck(null)
                        }
                        else -> activity!!.runOnUiThread {
                            onCheck(message)
                            startCheckCycle(onCheck)
                        }
                    }
                    tag?.close()
                }
            } catch (e: IOException) {
                onCheck(null)
            }
        }
    }

    private fun Ndef?.extractNdefMessage(onMessage: (NdefMessage?) -> Unit) {

        // Races a one-second timeout against the blocking read; compareAndSet lets only the first
        // finisher call back. If the read throws, only the timeout thread reports, with null.
        val hasReturned = AtomicBoolean(false)

        thread {
            Thread.sleep(1000)
            if (hasReturned.compareAndSet(false, true)) {
                onMessage(null)
            }
        }

        thread {
            try {
                val ndefMessage = this?.ndefMessage
                if (hasReturned.compareAndSet(false, true)) {
                    onMessage(ndefMessage)
                }
            } catch (ignored: Exception) {
                // Nothing we can do
            }
        }
    }

    private fun cacheFirstReading() {
        sensorId?.let {
            // Stores the first reading with the current time; onMessage honours it for 60000 ms.
            val sensor = User.getDefault().sensorWith(sensorId!!)
            sensor?.apply {
                initialReadingCache = initialReading
                initialReadingCacheTimeInMillis = System.currentTimeMillis()
                save()
            }
        }
    }

    private fun completeWith(initialReading: Reading, finalReading: Reading, sensorId: String?) {
        // The pair's tagId comes from the initial reading.
        val pair = ReadingPair(
                initialReading = initialReading,
                finalReading = finalReading,
                tagId = initialReading.tagId
        )
        onResult?.invoke(pair)
        isComplete = true
    }

    private fun getOptimizedDelay(): Int {
        // Integer adc0 over 450f gives a fraction mapped linearly onto 2000..15000 ms. For
        // example, adc0 225 → 0.5 → 0.5 × 13000 + 2000 = 8500. There is no clamp, so adc0 above
        // 450 gives more than 15000.
        val percentStrength = initialReading!!.adc0 / CAP_VOLTAGE
        return (percentStrength * (DISCHARGE_DURATION_MAX - DISCHARGE_DURATION_MIN) + DISCHARGE_DURATION_MIN).toInt()
    }

    private fun doSimulation() {
        val sensorId = Config.Simulation.sensorId
        val sensor = User.getDefault().sensorWith(sensorId)
        val increment = rand(0, 200)
        val aggregation = User.getSensorLastReadingInformation(sensorId)
        // The random initial value is offset by the stored baseline only when a last scan date
        // other than the epoch exists.
        val initialAdc = if (aggregation != null && !aggregation.lastScanDate.isEpoch()) {
            increment + (aggregation.baselineAdc ?: 0)
        } else {
            increment
        }
        // Taking the smaller of two draws pulls the final value toward low numbers; negatives are
        // raised to 0.
        var dischargeAmount = min(rand(-5, initialAdc), rand(-5, initialAdc))
        if (dischargeAmount < 0) dischargeAmount = 0
        val reading = Reading(tagId = sensorId, adc0 = initialAdc)
        val reading2 = Reading(tagId = sensorId, adc0 = dischargeAmount)
        if (sensor == null) {
            createNewSensorAndAddToUser(sensorId, reading)
            onNewSensor?.invoke(sensorId)
            isComplete = true
        } else if (isPairing) {
            onExistingSensor?.invoke(sensor)
        } else {
            onExistingSensor?.invoke(sensor)
            // Simulated discharge time in seconds, at least 2
            var dischargeDuration = (initialAdc / 450.0 * 15).toFloat()
            if (dischargeDuration < 2) dischargeDuration = 2f
            Do.after(0.5f) {
                onInitialReading?.invoke(reading)
                Do.after(0.2f) {
                    onDischarge?.invoke((dischargeDuration * 1000).toInt())
                }
                Do.after(dischargeDuration) {
                    val pair = ReadingPair(initialReading = reading, finalReading = reading2, tagId = reading.tagId)
                    // Unlike completeWith, this path adds exposure data and saves the pair itself
                    // before reporting it.
                    UVExposureAssistant.addExposureDataTo(pair)
                    pair.saveAsLast()
                    onResult?.invoke(pair)
                    isComplete = true
                }

            }
        }
    }

    /**
     * Holds a parsed tag payload; firmwareVersion defaults to "n/a" when none is given.
     */
    data class UVSDataPacket(val reading: Reading? = null,
                             val sensorId: String? = null,
                             val error: Error? = null,
                             val firmwareVersion: String = "n/a")

    companion object {
        const val CAP_READING = 16383f
        /**
         * Full-scale adc0 used by getOptimizedDelay to turn a reading into a fraction.
         */
        const val CAP_VOLTAGE = 450f
        private const val DISCHARGE_DURATION_MIN = 2000
        private const val DISCHARGE_DURATION_MAX = 15000
    }
}
