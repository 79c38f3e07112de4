/*
 * Estimates UVA and UVB exposure for UV sensor readings. addUVAValue turns the rise in a sensor's
 * ADC count since its last scan into a UVA dose. It subtracts a bounce-back term from
 * getBounceBackVoltage and clamps the result between zero and getUvaCap. getUvaCap and
 * calculateUVB both walk daytime points from getPreviousHourlyListForExposure, get an SZA value
 * and ozone for each, and use calculateUVabi to bound UVA or to scale it into UVB. A simpler
 * addExposureDataTo path derives UVA and UVB straight from adc0 with fixed factors, and debug text
 * goes into the shared textForTest string.
 */
package us.ixdelin.uvsense.utils

import java.util.Date
import khronos.Duration
import khronos.minus
import khronos.plus
import us.ixdelin.uvsense.extensions.differenceSeconds
import us.ixdelin.uvsense.extensions.getDayOfYear
import us.ixdelin.uvsense.extensions.GMTTimeUS
import us.ixdelin.uvsense.extensions.startOfDay
import us.ixdelin.uvsense.extensions.isAfterSunset
import us.ixdelin.uvsense.extensions.isBeforeSunrise
import us.ixdelin.uvsense.extensions.isEpoch
import us.ixdelin.uvsense.models.Conditions
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.Reading
import us.ixdelin.uvsense.models.ReadingPair
import us.ixdelin.uvsense.models.Sensor
import us.ixdelin.uvsense.models.UVSensorLocation
import us.ixdelin.uvsense.models.calculateUVabi

/**
 * Holds no instance state; everything lives in the companion object, so every caller shares the
 * same factors and the same textForTest.
 */
class UVExposureAssistant {

    companion object {
        /**
         * Scale from an ADC count difference to UVA in addUVAValue, applied together with the
         * location factor and the 1.5 multiplier.
         */
        private const val A = 0.00015603
        private var uvaA = 0.00015f
        /**
         * Used only by the simple path: an adc0 of 1000 gives uva 0.15 and uvb 0.15 / 25 = 0.006.
         */
        private var uvaToUvbRatio = 25f

        /**
         * Diagnostic text from addUVAValue and calculateUVB; this class only appends to it, so it
         * keeps growing unless something outside resets it.
         */
        var textForTest: String = ""

        fun addExposureDataTo(reading: Reading) {
            reading.uva = (uvaA * reading.adc0).toDouble()
            reading.uvb = reading.uva / uvaToUvbRatio
        }

        fun addExposureDataTo(readingPair: ReadingPair) {
            // Either reading may be null, and a missing one is skipped.
            readingPair.initialReading?.let { addExposureDataTo(it) }
            readingPair.finalReading?.let { addExposureDataTo(it) }
        }

        fun addUVAValue(currentReadingPair: ReadingPair, sensor: Sensor) {

            val lastScanDate = sensor.lastScanDate
            val baselineAdc = sensor.baselineAdc
            val location = UVSensorLocation.fromLocationKey(sensor.location)

            val adc0: Int
            val previousFinalReading: Int
            val durationFromLastReadingPair: Long
            // An epoch lastScanDate marks a sensor with no earlier scan, so the very first ADC
            // value acts as the baseline and the duration is zero, which also makes the
            // bounce-back zero.
            if (!lastScanDate.isEpoch()) {
                adc0 = currentReadingPair.initialReading!!.adc0
                // A missing baselineAdc counts as 0, so the whole adc0 is treated as new exposure.
                previousFinalReading = baselineAdc ?: 0
                durationFromLastReadingPair =
                        currentReadingPair.date.differenceSeconds(lastScanDate)
            } else {
                // Taking the max keeps adc0 from falling below veryFirstAdc0, so the difference is
                // not negative on a first scan.
                adc0 = Math.max(currentReadingPair.initialReading!!.adc0, sensor.veryFirstAdc0)
                previousFinalReading = sensor.veryFirstAdc0
                durationFromLastReadingPair = 0
            }

            val bounceBack = getBounceBackVoltage(voltagePreviousFinal = previousFinalReading,
                    durationFromLastReadingPair = durationFromLastReadingPair)

            val uvaFactor = location.locationFactor

            // Example: with adc0 500, baseline 100 and no bounce-back, this is locationFactor *
            // 1.5 * 0.00015603 * 400, about 0.0936 times the location factor.
            val dataUVA =
                    uvaFactor * 1.5 * UVExposureAssistant.A * (adc0 - (previousFinalReading + bounceBack))
            var uvaCap = UVExposureAssistant.getUvaCap(currentReadingPair, lastScanDate,
                    sensor.firstPairingDate)

            var updateUVA: Double
            // The value ends up in [0, uvaCap], so when the cap is 0 because there is no daytime
            // data or no elapsed time, the stored UVA is 0.
            if (dataUVA > uvaCap) updateUVA = uvaCap
            else updateUVA = dataUVA
            if (updateUVA < 0) {
                updateUVA = 0.0
            }
            currentReadingPair.uva = updateUVA

            textForTest += "(uva=$updateUVA) "
        }

        fun getUvaCap(currentReadingPair: ReadingPair, lastScanDate: Date?, firstPairingDate: Date?): Double {
            // A null or epoch lastScanDate falls back to the first pairing date; if that is null
            // too, the list is empty and the duration is 0.
            val lastScanDateRef = if (lastScanDate != null && !lastScanDate.isEpoch()) {
                lastScanDate
            } else {
                firstPairingDate
            }

            val previousHourlyListForExposure = UVExposureAssistant.getPreviousHourlyListForExposure(lastScanDateRef, currentReadingPair)

            val uvaUVICollection = ArrayList<Double>()
            val uviCollection = ArrayList<Double>()
            for (item in previousHourlyListForExposure) {
                var ozone = 0.0
                val sza = getSZA(SZAParams(lat = currentReadingPair.locationData!!.lat,
                        lon = currentReadingPair.locationData!!.lng,
                        timeInGMT = item.date.GMTTimeUS,
                        yearOfDay = item.date.time.getDayOfYear()))
                val ozoneTemp = item.conditions.ozoneForUVBCal
                // Double.MIN_VALUE is the smallest positive double and marks missing ozone here,
                // which is then left at 0.
                if (ozoneTemp != Double.MIN_VALUE) ozone = ozoneTemp

                val uviItem = calculateUVabi(sza, ozone)
                // The !! throws if calculateUVabi returns null for this point.
                val uvaUVI = uviItem!!.uvi / 40 / uviItem.uva
                uvaUVICollection.add(uvaUVI)
                uviCollection.add(uviItem.uvi)
            }

            // Both sums are divided by the count plus one, so an empty list gives 0 instead of
            // NaN, and with n points each mean is n/(n+1) of the plain average.
            val uvaUVIMean = uvaUVICollection.sum() / (previousHourlyListForExposure.size + 1)
            val uviMean = uviCollection.sum() / (previousHourlyListForExposure.size + 1)

            val durationFromLastReadingPairInSeconds =
                    if (lastScanDateRef == null)
                        0
                    else
                        currentReadingPair.date.differenceSeconds(lastScanDateRef)

            // Example: uviMean 4, uvaUVIMean 0.5 and 3600 seconds give 4 / 40 * 2 * 3600 /
            // 1,000,000 = 0.00072.
            return if (uviMean > 0.0 && uvaUVIMean > 0.0 && durationFromLastReadingPairInSeconds > 0)
                ((uviMean / 40 * (1 / uvaUVIMean) * durationFromLastReadingPairInSeconds) / 1_000_000)
            else 0.0
        }

        fun calculateUVB(uva: Double, currentReading: ReadingPair, lastScanDate: Date?, firstPairingDate: Date): Double {
            val lastScanDateRef = if (lastScanDate != null && !lastScanDate.isEpoch()) {
                lastScanDate
            } else {
                firstPairingDate
            }

            val previousHourlyListForExposure = UVExposureAssistant.getPreviousHourlyListForExposure(lastScanDateRef, currentReading)
            // Each daytime point gives the uvb/uva ratio from calculateUVabi for its SZA and
            // ozone.
            val uvaUVICollection = previousHourlyListForExposure.map {
                val conditions = it.conditions
                val cachedLocation = LocationData.cachedLocation
                // the cached latitude is read but the reading's own location is used
                cachedLocation?.latitude
                val sza = getSZA(SZAParams(lat = currentReading.locationData!!.lat,
                        lon = currentReading.locationData!!.lng,
                        timeInGMT = it.date.GMTTimeUS,
                        yearOfDay = it.date.time.getDayOfYear()))
                val ozone = if (conditions.ozoneForUVBCal == Double.MIN_VALUE) {
                    0.0
                } else {
                    conditions.ozoneForUVBCal
                }
                textForTest += "(sza=$sza,ozone=${conditions.ozoneForUVBCal})"
                val uviItem = calculateUVabi(sza, ozone)
                uviItem!!.uvb / uviItem.uva
            }
            // Kotlin's average() of an empty list is NaN, so with no daytime points the returned
            // UVB is NaN.
            val b = uvaUVICollection.average()
            val uvb = uva * b
            textForTest += "(uvb=$uvb) "
            return uvb
        }

        /**
         * One daytime sample point, paired with the Conditions saved for its day.
         */
        private data class PreviousExposureHour(val date: Date, val conditions: Conditions)

        private fun getPreviousHourlyListForExposure(lastScanDate: Date?, currentReadingPair: ReadingPair): ArrayList<PreviousExposureHour> {
            val previousHourlyListForExposure = ArrayList<PreviousExposureHour>()
            /**
             * With no reference date there is no range to walk.
             */
            if(lastScanDate == null) return previousHourlyListForExposure

            var conditions: Conditions? = null
            val currentDate = currentReadingPair.date

            /**
             * Starts Duration(5, 5) before the current reading, but not earlier than lastScanDate.
             */
            var date = currentDate.minus(Duration(5, 5))

            if(!date.after(lastScanDate))
                date = lastScanDate

            fun next() = date.plus(Duration(11, 1))
            /**
             * add records the point only between that day's sunrise and sunset and steps forward
             * in every case, so night points are dropped but the loop still advances.
             */
            fun add(){

                val isBeforeSunrise = date.isBeforeSunrise(conditions!!.sunriseTime)
                val isAfterSunset = date.isAfterSunset(conditions!!.sunsetTime)
                if (!(isBeforeSunrise || isAfterSunset))
                    previousHourlyListForExposure.add(
                            PreviousExposureHour(date, conditions!!))
                date = next()
            }
            fun isWithinDate(): Boolean{
                return currentDate.after(date)
            }

            while (isWithinDate()) {
                // Conditions are reloaded only when date moves into another day, so a day's saved
                // data is fetched once while it is found.
                if (conditions == null || conditions!!.startOfDayInMillis != date.startOfDay.time) {
                    conditions = Conditions.getSavedLocationsDataByDate(date)
                }
                // A day with no saved conditions is stepped over point by point; conditions stays
                // null, so the lookup repeats at each step of that day.
                if(conditions == null) {
                    date = next()
                    continue
                }

                add()
            }

            return previousHourlyListForExposure
        }

        /**
         * Gives the correction subtracted from adc0 in addUVAValue, as a linear function of
         * elapsed seconds and the previous final value.
         */
        private fun getBounceBackVoltage(voltagePreviousFinal: Int, durationFromLastReadingPair: Long): Double {
            //A
            val maxDurationFromLastReadingPairToBounceBack = 10

            // Gaps of 10 seconds or less get no correction, and this includes the zero duration
            // used on a first scan.
            if (durationFromLastReadingPair <= maxDurationFromLastReadingPairToBounceBack) {
                return 0.0
            }

            // There are three bands of previous value (below 200, 200 to 399, 400 and up), each
            // with its own coefficients; for 100 after 3600 s this gives 0.2278 + 6.8672 + 10.0214
            // ≈ 17.12.
            if (voltagePreviousFinal < 200) {

                //C = 6.326781689000001E-05
                //D = 0.068671534090000
                // E = 10.02139229
                return 0.00006326781689 * durationFromLastReadingPair + 0.06867153409 * voltagePreviousFinal + 10.02139229
            } else if (voltagePreviousFinal >= 200 && voltagePreviousFinal < 400) {
                //C = 0.000106135004
                // E = 3.143534468
                return 0.000106135004 * durationFromLastReadingPair + 0.08158592271 * voltagePreviousFinal + 3.143534468
            } else {

                //C = 0.0002315235915
                // E = 9.759671101
                return 0.0002315235915 * durationFromLastReadingPair + 0.04464220417 * voltagePreviousFinal + 9.759671101
            }

        }
    }
}
