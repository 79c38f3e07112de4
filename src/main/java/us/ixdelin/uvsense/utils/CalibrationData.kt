/*
 * Fixed list of Device entries, each built from a brand, a model string and an integer.
 */
package us.ixdelin.uvsense.utils

val TOP_MODEL_LIST = listOf(

        Device("Google", "Pixel 2 XL", 1),
        Device("Google", "Pixel 3 XL", 1),

        Device("Oneplus", "ONEPLUS A600", 1),

        Device ("Samsung", "SM-G950", 5),
        Device ("Samsung", "SM-G955", 5),
        Device ("Samsung", "SM-G960", 5),
        Device ("Samsung", "SM-G965", 5),

        Device ("Lg", "G710", 2)

)
