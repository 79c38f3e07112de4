/*
 * Pairs a country code with its languages; codeToUse defaults to code.
 */
package us.ixdelin.uvsense.utils

data class Country(
        val code: String,
        val nameKey: Int,
        val languageList: List<Language>,
        val showInList: Boolean = true,
        val codeToUse: String = code
)
