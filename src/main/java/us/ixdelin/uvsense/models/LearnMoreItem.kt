/*
 * Holds the icon, texts, current value, unit parts and optional safe value for one entry.
 */
package us.ixdelin.uvsense.models

class LearnMoreItem(
    val iconId: Int, val title: String, val sourceText: String, val effectsText: String,
    val currentValue: String, val unitFirstPart: String, val unitSecondPart: String, val isSafeValuePresent: Boolean,
    val safeValue: Float?
)
