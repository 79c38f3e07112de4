/*
 * Estimates UVA, UVB, UVB2 and UVI for a solar zenith angle and ozone amount from the stored
 * lookup table. calculateUVabi tries an exact row first, then interpolates along sza among rows
 * with this ozone, then along ozone among rows with this sza, and finally combines sza and ozone
 * interpolation. interpolateLookup applies interpolate to every value of two rows.
 */
@file:JvmName("Lookup_UVA_UVB_UVIKt")

package us.ixdelin.uvsense.models

import us.ixdelin.uvsense.utils.Log

fun calculateUVabi(inputSza: Double, ozone: Double): Lookup_UVA_UVB_UVI? {
    var sza = inputSza
    // Angles above 90 are clamped to 90 rather than rejected, so the range check below only turns
    // away negative angles.
    if (sza > 90) sza = 90.0

    if (sza < 0 || sza > 90) {
        Log.e("Lookup", "sza should be in 0 - 90. current val: $sza")
        return null
    } else if (ozone < 0) {
        Log.e("Lookup", "ozone should be greater than 0. current val: $ozone")
        return null
    }

    // check database
    val records = Lookup_UVA_UVB_UVI.fetchFor(ozone, sza)
    // If several rows match exactly, the first is returned.
    if (!records.isEmpty()) {
        return records[0]
    }


    // linear interpolation with x as sza
    val records2 = Lookup_UVA_UVB_UVI.fetchForOzone(ozone)
    if (!records2.isEmpty()) {
        // first entry above sza, or the last entry if none is above
        var indexOfFirstGreaterThanSza = 0
        // Rows are sorted by sza, so the loop stops at the first row above sza; for example, szas
        // 0, 10 and 20 with sza 15 give index 2 and the pair 10/20.
        for ((index, i) in records2.withIndex()) {
            indexOfFirstGreaterThanSza = index
            if (i.sza > sza) {
                break
            }
        }
        val v1 = records2[indexOfFirstGreaterThanSza-1]
        val v2 = records2[indexOfFirstGreaterThanSza]
        return interpolateLookup(lookupOne = v1,lookupTwo = v2,sza = sza)!!
    }

    // linear interpolation with x as ozone
    val records3 = Lookup_UVA_UVB_UVI.fetchForSza(sza)
    if (!records3.isEmpty()) {
        // first entry above ozone, or the last entry if none is above
        var indexOfFirstGreaterThanOzone = 0
        for ((index, i) in records3.withIndex()) {
            indexOfFirstGreaterThanOzone = index
            if (i.ozone > ozone) {
                break
            }
        }
        // A single row for this sza cannot be interpolated, so it is returned unchanged.
        if (records3.size < 2) return records3[0]
        // below the smallest ozone, use the first two entries
        if (indexOfFirstGreaterThanOzone == 0) indexOfFirstGreaterThanOzone = 1
        val v1 = records3[indexOfFirstGreaterThanOzone-1]
        val v2 = records3[indexOfFirstGreaterThanOzone]
        return interpolateLookup(lookupOne = v1, lookupTwo = v2, ozone = ozone)!!
    }

    // bilinear interpolation
    val v1 = Lookup_UVA_UVB_UVI.fetchForMaxSmallerThan(ozone, sza)
    v1!!
    // The partner of v1 is the row whose id follows it, and the partner of v2 is the row whose id
    // precedes it.
    val o1_sza1 = Lookup_UVA_UVB_UVI.fetchFor(v1.id + 1)
    var v2 = Lookup_UVA_UVB_UVI.fetchForMinGreaterThan(ozone, sza)
    if (v2 == null) {
        val v2Options = Lookup_UVA_UVB_UVI.fetchForSza(sza)
        v2 = v2Options[v2Options.lastIndex-1]
    }
    val o2_sza1 = Lookup_UVA_UVB_UVI.fetchFor(v2.id - 1)

    // now we have
    // v1,  o1_sza1
    // o2_sza1,  v2

    val output1 = interpolateLookup(v1, o1_sza1!!, sza = sza)
    val output2 = interpolateLookup(v2, o2_sza1!!, sza = sza)
    return interpolateLookup(output1!!, output2 !!, ozone = ozone)!!
}


/**
 * If both x values are given, ozone wins. The other coordinate is copied from lookupOne, and id
 * keeps its default of 0.
 */
fun interpolateLookup(lookupOne: Lookup_UVA_UVB_UVI, lookupTwo: Lookup_UVA_UVB_UVI, ozone: Double? = null, sza: Double? = null): Lookup_UVA_UVB_UVI? {
    if (ozone != null) {
        val uva = interpolate(x = ozone, x1 = lookupOne.ozone, y1 = lookupOne.uva, x2 = lookupTwo.ozone, y2 = lookupTwo.uva)
        val uvb = interpolate(x = ozone, x1 = lookupOne.ozone, y1 = lookupOne.uvb, x2 = lookupTwo.ozone, y2 = lookupTwo.uvb)
        val uvb2 = interpolate(x = ozone, x1 = lookupOne.ozone, y1 = lookupOne.uvb2, x2 = lookupTwo.ozone, y2 = lookupTwo.uvb2)
        val uvi = interpolate(x = ozone, x1 = lookupOne.ozone, y1 = lookupOne.uvi, x2 = lookupTwo.ozone, y2 = lookupTwo.uvi)

        return Lookup_UVA_UVB_UVI(sza = lookupOne.sza, ozone = ozone, uvi = uvi, uvb = uvb, uvb2 = uvb2, uva = uva)

    } else if (sza != null){
        val uva = interpolate(x = sza, x1 = lookupOne.sza, y1 = lookupOne.uva, x2 = lookupTwo.sza, y2 = lookupTwo.uva)
        val uvb = interpolate(x = sza, x1 = lookupOne.sza, y1 = lookupOne.uvb, x2 = lookupTwo.sza, y2 = lookupTwo.uvb)
        val uvb2 = interpolate(x = sza, x1 = lookupOne.sza, y1 = lookupOne.uvb2, x2 = lookupTwo.sza, y2 = lookupTwo.uvb2)
        val uvi = interpolate(x = sza, x1 = lookupOne.sza, y1 = lookupOne.uvi, x2 = lookupTwo.sza, y2 = lookupTwo.uvi)

        return Lookup_UVA_UVB_UVI(ozone = lookupOne.ozone, sza = sza, uvi = uvi, uvb = uvb, uvb2 = uvb2, uva = uva)
    } else {
        return null
    }
}


/**
 * Straight line through (x1, y1) and (x2, y2); for example, x1 30, y1 2, x2 40, y2 4 and x 35 give
 * 2 / 10 * 5 + 2 = 3. Equal x1 and x2 give Infinity or NaN.
 */
fun interpolate(x1: Double,
                y1: Double,
                x2: Double,
                y2: Double,
                x: Double)
        = (y2 - y1) / (x2 - x1) * (x - x1) + y1
