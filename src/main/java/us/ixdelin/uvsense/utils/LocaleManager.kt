/*
 * Keeps the app's chosen language, country and script in one process-wide object, filling them
 * lazily from shared preferences with the device's primary system locale as the fallback.
 * getUpdatedContextBasedOnSelectedLocale loads the cached values on first use and passes them to
 * updateResources, which builds a Locale, makes it the JVM default and returns a context
 * configured with it. updateLocaleAndBroadcast, reached from a Language and Country pair or from
 * setSystemLocale, overwrites the cache, hands the values to the save helpers, pushes them into
 * the application's language context and then sends a local broadcast. Two static tables list the
 * offered languages and, for each country, which of them it offers plus an optional substitute
 * region code.
 */
package us.ixdelin.uvsense.utils

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.os.ConfigurationCompat
import java.util.Locale
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp

/**
 * Being a Kotlin object, a single copy of this state is shared by every caller in the process.
 */
object LocaleManager {

    /**
     * Created only on the first call to getUpdatedContextBasedOnSelectedLocale and reused
     * afterwards; the update path does not touch it.
     */
    private var prefs: SharedPreferences? = null
    /**
     * Null means "not loaded yet": getUpdatedContextBasedOnSelectedLocale reads preferences only
     * while a field is null, so once set by either path the stored values are not reread.
     */
    private var selectedLanguageCode: String? = null
    private var selectedCountryCode: String? = null
    private var selectedScript: String? = null

    var selectedCountry: Country? = null

    fun getSelectedCountryCode(): String? {
        return selectedCountryCode
    }

    private fun setSelectedCountryCode(selectedCountryCode: String?) {
        this.selectedCountryCode = selectedCountryCode
    }

    private fun setSelectedLanguageCode(selectedLanguageCode: String?) {
        this.selectedLanguageCode = selectedLanguageCode
    }

    fun getSelectedLanguageCode(): String? {
        return selectedLanguageCode
    }

    /**
     * Each getter takes the first locale of the device's system configuration, not the app's
     * overridden one, so it keeps reporting the device setting after updateResources; script is an
     * empty string when the locale has none.
     */
    val system_language_code: String get() = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0].language
    val system_country_code: String get() = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0].country
    val system_language_script: String get() = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0].script

    /**
     * Ids are not contiguous, and the two Chinese entries share code "zh" and differ only by
     * script, which is why several countries below pick languages by id instead of code.
     */
    val languageList: List<Language> = listOf(
        Language(1, "en", R.string.english),
        Language(2, "de", R.string.german),
        Language(3, "hu", R.string.hungarian),
        Language(4, "pt", R.string.portuguese),
        Language(6, "fr", R.string.french),
        Language(7, "zh", R.string.chinese, "Hant"),
        Language(8, "zh", R.string.chinese, "Hans"),
        Language(9, "cs", R.string.czech),
        Language(10, "da", R.string.danish),
        Language(11, "ar", R.string.arabic),
        Language(12, "fi", R.string.finnish),
        Language(13, "it", R.string.italian),
        Language(14, "ja", R.string.japanese),
        Language(15, "ko", R.string.korean),
        Language(16, "es", R.string.spanish),
        Language(17, "nl", R.string.dutch),
        Language(18, "nb", R.string.norwegian),
        Language(19, "pl", R.string.polish),
        Language(22, "sv", R.string.swedish),
        Language(24, "th", R.string.thai),
        Language(25, "tr", R.string.turkish),
    )

    /**
     * Every filter reads languageList, so that property must stay declared above this one: object
     * properties initialize in textual order, and moving it below would leave it null here.
     */
    val countryList: List<Country> = run {
        val countryList = mutableListOf<Country>()
        countryList.add(
            Country(
                code = "AU",
                nameKey = R.string.australia,
                languageList = languageList.filter { it.code == "en" }
            )
        )
        // codeToUse makes updateResources swap the region, so English for New Zealand is built as
        // en-AU.
        countryList.add(
            Country(
                code = "NZ",
                nameKey = R.string.new_zealand,
                languageList = languageList.filter { it.code == "en" },
                codeToUse = "AU",
            )
        )
        countryList.add(
            Country(
                code = "AT",
                nameKey = R.string.austria,
                languageList = languageList.filter { listOf("de").contains(it.code) }
            )
        )
        // Filtering by id 4 gives the same single Portuguese entry that code "pt" would.
        countryList.add(
            Country(
                code = "BR",
                nameKey = R.string.brazil,
                languageList = languageList.filter { it.id == 4 }
            )
        )
        countryList.add(
            Country(
                code = "CA",
                nameKey = R.string.canada,
                languageList = languageList.filter { listOf("en", "fr").contains(it.code) }
            )
        )
        // Id 8 is the "Hans" Chinese entry, so mainland China and Macau offer only that script.
        countryList.add(
            Country(
                code = "CN",
                nameKey = R.string.china,
                languageList = languageList.filter { listOf(8).contains(it.id) }
            )
        )
        countryList.add(
            Country(
                code = "MO",
                nameKey = R.string.macau,
                languageList = languageList.filter { listOf(8).contains(it.id) }
            )
        )
        countryList.add(
            Country(
                code = "CZ",
                nameKey = R.string.czech,
                languageList = languageList.filter { it.code == "cs" }
            )
        )
        countryList.add(
            Country(
                code = "DK",
                nameKey = R.string.denmark,
                languageList = languageList.filter { it.code == "da" }
            )
        )
        countryList.add(
            Country(
                code = "AE",
                nameKey = R.string.uae,
                languageList = languageList.filter { listOf("ar", "en").contains(it.code) }
            )
        )
        countryList.add(
            Country(
                code = "FI",
                nameKey = R.string.finland,
                languageList = languageList.filter { it.code == "fi" }
            )
        )
        countryList.add(
            Country(
                code = "FR",
                nameKey = R.string.france,
                languageList = languageList.filter { it.code == "fr" }
            )
        )
        countryList.add(
            Country(
                code = "DE",
                nameKey = R.string.germany,
                languageList = languageList.filter { it.code == "de" }
            )
        )
        // Hong Kong offers English (id 1) and the "Hant" Chinese entry (id 7).
        countryList.add(
            Country(
                code = "HK",
                nameKey = R.string.hong_kong,
                languageList = languageList.filter { listOf(1, 7).contains(it.id) }
            )
        )
        countryList.add(
            Country(
                code = "HU",
                nameKey = R.string.hungary,
                languageList = languageList.filter { it.code == "hu" }
            )
        )
        countryList.add(
            Country(
                code = "IT",
                nameKey = R.string.italy,
                languageList = languageList.filter { it.code == "it" }
            )
        )
        countryList.add(
            Country(
                code = "JP",
                nameKey = R.string.japan,
                languageList = languageList.filter { it.code == "ja" }
            )
        )
        countryList.add(
            Country(
                code = "KR",
                nameKey = R.string.korea,
                languageList = languageList.filter { it.code == "ko" }
            )
        )
        countryList.add(
            Country(
                code = "BE",
                nameKey = R.string.belgium,
                languageList = languageList.filter { listOf("nl", "fr").contains(it.code) }
            )
        )
        countryList.add(
            Country(
                code = "MX",
                nameKey = R.string.mexico,
                languageList = languageList.filter { it.code == "es" }
            )
        )
        countryList.add(
            Country(
                code = "NL",
                nameKey = R.string.netherlands,
                languageList = languageList.filter { it.code == "nl" }
            )
        )
        countryList.add(
            Country(
                code = "NO",
                nameKey = R.string.norway,
                languageList = languageList.filter { it.code == "nb" }
            )
        )
        countryList.add(
            Country(
                code = "PL",
                nameKey = R.string.poland,
                languageList = languageList.filter { it.code == "pl" }
            )
        )
        countryList.add(
            Country(
                code = "PT",
                nameKey = R.string.portugal,
                languageList = languageList.filter { it.code == "pt" }
            )
        )
        countryList.add(
            Country(
                code = "SG",
                nameKey = R.string.singapore,
                languageList = languageList.filter { it.code == "en" }
            )
        )
        countryList.add(
            Country(
                code = "ES",
                nameKey = R.string.spain,
                languageList = languageList.filter { it.code == "es" }
            )
        )
        countryList.add(
            Country(
                code = "CH",
                nameKey = R.string.switzerland,
                languageList = languageList.filter { listOf("fr", "de").contains(it.code) }
            )
        )
        // Id 7 is the "Hant" Chinese entry.
        countryList.add(
            Country(
                code = "TW",
                nameKey = R.string.taiwan,
                languageList = languageList.filter { it.id == 7 }
            )
        )
        countryList.add(
            Country(
                code = "TH",
                nameKey = R.string.thailand,
                languageList = languageList.filter { it.code == "th" }
            )
        )
        countryList.add(
            Country(
                code = "TR",
                nameKey = R.string.turkey,
                languageList = languageList.filter { it.code == "tr" }
            )
        )
        countryList.add(
            Country(
                code = "GB",
                nameKey = R.string.united_kingdom,
                languageList = languageList.filter { it.code == "en" }
            )
        )
        countryList.add(
            Country(
                code = "SE",
                nameKey = R.string.sweden,
                languageList = languageList.filter { it.code == "sv" }
            )
        )
        // Like New Zealand, Ireland is listed separately but built with region GB, e.g. en-GB.
        countryList.add(
            Country(
                code = "IE",
                nameKey = R.string.ireland,
                languageList = languageList.filter { it.code == "en" },
                codeToUse = "GB",
            )
        )
        // Entries stay in insertion order; updateResources takes the first one whose code matches.
        countryList
    }

    /**
     * Missing preference keys fall back to the system getters, so a fresh install follows the
     * device locale; the returned context must be used for resources, because on newer platforms
     * it is a new object.
     */
    fun getUpdatedContextBasedOnSelectedLocale(c: Context): Context {
        prefs = prefs ?: c.getSharedPreferences("UVsense", Context.MODE_PRIVATE)
        // Precedence per field is the cached value, then the stored preference, then the system
        // value.
        if (selectedLanguageCode == null) selectedLanguageCode = prefs!!.getString("selected_language", system_language_code)
        if (selectedCountryCode == null) selectedCountryCode = prefs!!.getString("selected_country", system_country_code)
        if (selectedScript == null) selectedScript = prefs!!.getString("selected_script", system_language_script)
        Log.d("LocaleManager", "language: $selectedLanguageCode, country: $selectedCountryCode")
        // A null script becomes "", which updateResources then skips because its length is not 4.
        return updateResources(c, selectedCountryCode!!, selectedLanguageCode!!, selectedScript ?: "")
    }

    /**
     * Entry point for an explicit user choice; it forwards the language's code and script and the
     * country's code.
     */
    fun updateLocaleAndBroadcast(language: Language, country: Country) {
        updateLocaleAndBroadcast(language.code, country.code, language.script)
    }

    /**
     * Cache first, then save, then refresh the app's language context, and broadcast last so
     * receivers already find the new values in place.
     */
    private fun updateLocaleAndBroadcast(languageCode: String, countryCode: String, script: String?) {
        selectedCountryCode = countryCode
        selectedLanguageCode = languageCode
        selectedScript = script
        saveSelectedCountry(countryCode)
        saveSelectedLanguage(languageCode)
        saveSelectedScript(script)
        UVPApp.appContext.updateLanguageContext(countryCode, languageCode, script ?: "")
        // LocalBroadcastManager delivers only to receivers registered in this process for that
        // action.
        LocalBroadcastManager.getInstance(UVPApp.appContext).sendBroadcast(Intent(LANGUAGE_CHANGE_BROADCAST))
    }

    /**
     * Sends the device's current language, country and script down the same path as a user
     * selection.
     */
    fun setSystemLocale() {
        updateLocaleAndBroadcast(system_language_code, system_country_code, system_language_script)
    }

    /**
     * Trace: country "NZ", language "en", script "" gives region AU and locale en-AU; "TW", "zh",
     * "Hant" gives zh-Hant-TW; an unlisted country such as "US" is used unchanged.
     */
    fun updateResources(
        context: Context,
        country: String,
        language: String,
        script: String = ""
    ): Context {
        // A known country that borrows another country's region code uses that code instead
        val userCode = countryList.firstOrNull { it.code == country }?.codeToUse ?: country
        // setLanguageTag resets every builder field, so it has to come before setRegion and
        // setScript; an ill-formed tag or region makes the builder throw IllformedLocaleException,
        // and an empty region just leaves it unset.
        val localeBuilder = Locale.Builder().setLanguageTag(language).setRegion(userCode)
        // Only a four-letter value is applied as a script; empty and other lengths are dropped
        // without error.
        if (script.length == 4) {
            localeBuilder.setScript(script)
        }
        val locale = localeBuilder.build()
        // This changes the JVM default for the whole process, so number and date formatting
        // elsewhere follows the selection too.
        Locale.setDefault(locale)
        val res = context.resources
        // A copy is edited so the context's own configuration object is not changed on the newer
        // path.
        val config = Configuration(res.configuration)
        // On JELLY_BEAN_MR1 and later, as checked by isAtLeastVersion, a new configured context is
        // returned; before that, the shared Resources are updated in place and the same context is
        // returned.
        return if (isAtLeastVersion(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            config.setLocale(locale)
            context.createConfigurationContext(config)
        } else {
            config.locale = locale
            res.updateConfiguration(config, res.displayMetrics)
            context
        }
    }

    fun getLocale(res: Resources): Locale {
        val config = res.configuration
        // From N on, the first entry of the locale list is the primary one; older versions only
        // expose the single locale field.
        return if (isAtLeastVersion(Build.VERSION_CODES.N)) config.locales[0] else config.locale
    }

    /**
     * Reflects whatever configuration UVPApp.appContext.languageContext currently carries, not the
     * system one.
     */
    val currentLocale: Locale get() = getLocale(UVPApp.appContext.languageContext.resources)

    /**
     * Direction comes from the is_rtl string resource in the current language context: only
     * "true", in any letter case, counts as right-to-left, and any other value means
     * left-to-right.
     */
    val isLayoutDirectionRTL: Boolean get() = UVPApp.appContext.languageContext.getString(R.string.is_rtl).equals("true", ignoreCase = true)
}
