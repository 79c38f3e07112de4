/*
 * Runs the locale-selection flow and reacts to the callbacks of the country and language
 * fragments. Without a country code it starts at SelectCountryFragment; with one it opens
 * SelectLanguageFragment directly. Choosing a country with a single language applies it at once,
 * and any other country pushes the language list onto the back stack. isCountryAlreadySelected
 * decides what a chosen language leads to. Without a preset country, the global user is created
 * and the welcome screen opens. With one, product state is reset and HomeActivity opens on the
 * profile fragment.
 */
package us.ixdelin.uvsense.controllers.localeSelection

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import org.jetbrains.anko.internals.AnkoInternals

import us.ixdelin.uvsense.apis.azureApi.SeasonalDailyHelper
import us.ixdelin.uvsense.apis.azureApi.SunscreenHelper
import us.ixdelin.uvsense.controllers.bases.BaseActivity
import us.ixdelin.uvsense.controllers.main.HomeActivity
import us.ixdelin.uvsense.controllers.welcome.WelcomeActivity
import us.ixdelin.uvsense.models.SunscreenProduct
import us.ixdelin.uvsense.models.User
import us.ixdelin.uvsense.utils.Country
import us.ixdelin.uvsense.utils.Language
import us.ixdelin.uvsense.utils.LocaleManager
import us.ixdelin.uvsense.utils.saveSunscreenProtectionProductId

class LocaleSelectionActivity : BaseActivity(), SelectCountryFragment.SelectCountryListener, SelectLanguageFragment.SelectLanguageListener {
	override fun canShowFullScreenNotification(): Boolean {
		return true
	}

	override fun resetAllText() {
	}

	companion object {

		private val COUNTRY_CODE = "country_code"

		/**
		 * Passing a country code makes onCreate skip the country list and open the language list
		 * for that country.
		 */
		fun getIntent(context: Context, countryCode: String?): Intent {
			return AnkoInternals.createIntent(context, LocaleSelectionActivity::class.java, arrayOf(Pair(COUNTRY_CODE, countryCode)))
		}
	}

	private var isCountryAlreadySelected: Boolean = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val countryCode = intent.getStringExtra(COUNTRY_CODE)
		// Set before the recreation early return, so the language callback still takes the right
		// path after the activity is recreated.
		isCountryAlreadySelected = countryCode != null

		// Fragments are restored by the system on recreation.
		if (savedInstanceState != null)
			return

		// The first fragment is not put on the back stack, so Back from it leaves the activity.
		if (isCountryAlreadySelected)
			addFragment(SelectLanguageFragment.getInstance(countryCode!!, null), false)
		else
			addFragment(SelectCountryFragment.getInstance(countryCode), false)
	}

	private fun showWelcomeScreen(firstName: String) {
		WelcomeActivity.getIntent(this, firstName).apply {
			startActivity(this)
		}
		// Finishing means Back from the welcome screen does not return to locale selection.
		finish()
	}

	private fun showLanguageSelectionFragment(countryCode: String) {
		addFragment(SelectLanguageFragment.getInstance(countryCode, null), true)
	}

	private fun addFragment(fragment: Fragment, addToBackStack: Boolean) {
		supportFragmentManager.beginTransaction().apply {
			// Fragments are added on top of android.R.id.content rather than replaced, so the
			// country list stays beneath the language fragment.
			add(android.R.id.content, fragment)
			if (addToBackStack)
				addToBackStack(fragment.tag)
			commit()
		}

	}

	override fun nextButtonInSelectCountryClicked(country: Country) {
		LocaleManager.selectedCountry = country

		// A country whose languageList has size 1 skips the language step and goes straight to
		// user creation.
		if (country.languageList.size == 1) {
			LocaleManager.updateLocaleAndBroadcast(country.languageList.first(), country)
			User.createGlobalUser {
				showWelcomeScreen("")
			}
		} else {
			showLanguageSelectionFragment(country.code)
		}
	}

	override fun onNextInSelectLanguageClicked(country: Country, language: Language) {
		LocaleManager.updateLocaleAndBroadcast(language, country)
		if (isCountryAlreadySelected) {
			// Clears the stored sunscreen product and passes true to both ensure calls before
			// opening the profile fragment.
			saveSunscreenProtectionProductId(null)
			SunscreenProduct.clearSelectedProduct()
			SeasonalDailyHelper.ensureDailySeasonalData(true)
			SunscreenHelper.ensureSunscreenData(true)
			HomeActivity.openWithProfileFragment(this)
		}else
			User.createGlobalUser {
				showWelcomeScreen("")
			}
	}

	override fun onBackInSelectLanguageClicked() {
		// When the language fragment was pushed from the country list, this pops it and shows the
		// list again.
		onBackPressed()
	}
}
