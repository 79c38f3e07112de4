package us.ixdelin.uvsense.utils

import java.util.Random

import kotlin.ranges.IntRange

fun getRandomBool(): Boolean {
    return rand(0..1) == 1
}

fun rand(range: IntRange): Int {
    // the range's end is inclusive, rand(start, end) excludes end
    return rand(range.first, range.last + 1)
}

/**
 * end is exclusive and must exceed start. rand(0, 2) yields 0 or 1.
 */
fun rand(start: Int, end: Int): Int {
    return Random().nextInt(end - start) + start
}
