package us.ixdelin.uvsense.controllers.localeSelection

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.controllers.bases.BaseFragment
import us.ixdelin.uvsense.extensions.capitalizeFirstCharacter
import us.ixdelin.uvsense.extensions.capitalizeFirstLetterOfEachWord
import us.ixdelin.uvsense.utils.Country
import us.ixdelin.uvsense.utils.Language
import us.ixdelin.uvsense.utils.LocaleManager
import us.ixdelin.uvsense.utils.getSpannableBoldHeading
import us.ixdelin.uvsense.views.CustomFontTextView

/**
 * [SelectLanguageFragment] is a simple [Fragment] subclass that enables the user to choose any
 * language from available list and move forward to start using the app.
 */
class SelectLanguageFragment : BaseFragment() {
  /**
   * To hold activity's reference when attached to activity.
   * */
  private var activityInteractionListener: SelectLanguageListener? = null
  private val langContext = UVPApp.appContext.languageContext

  /**
   * To hold the country selected in the previous fragment
   */
  private lateinit var selectedCountry: Country

  /**
   * To hold selected language after user selection
   */
  private var selectedLanguage: Language? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_select_language, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    /** if there is a country code received as argument, try match it with any
     * existing countries 'code'. If found an exact match continue with it, otherwise
     * throw an IllegalArgumentException
     */
    arguments?.getString(BC_COUNTRY_CODE)?.let {
      val country = LocaleManager.countryList.firstOrNull { country -> country.code == it }
      if (country != null) {
        selectedCountry = country
        // The language argument is optional. A missing or unknown code leaves selectedLanguage
        // null, so no item is preselected and the next button starts disabled.
        selectedLanguage = arguments?.getString(BC_LANGUAGE_CODE)?.let { langCode ->
          LocaleManager.languageList.firstOrNull { lang -> lang.code == langCode }
        }

        // This only runs after selectedCountry is assigned, because each of these methods reads
        // it.
        setTextsDynamically()
        setupView()
        setListeners()
        return
      }
    }
    // Reached when the country argument is missing or matches no known country code. A valid
    // country returns early above, so every later method can rely on selectedCountry being
    // initialised.
    throw IllegalArgumentException("Selected country is required")
  }

  /*
 * Click listeners for each view of this fragment is configured below.*/

  private fun setListeners() {
    requireView().findViewById<ImageView>(R.id.back_button).setOnClickListener {
      // The listener is null between onDetach and the next onAttach, so a click in that window
      // does nothing.
      activityInteractionListener?.onBackInSelectLanguageClicked()
    }

    requireView().findViewById<CustomFontTextView>(R.id.nextTextBtn).setOnClickListener {
      activityInteractionListener?.let { listener ->
        listener.onNextInSelectLanguageClicked(selectedCountry, selectedLanguage!!)
      }
    }
  }


  override fun resetAllTexts() {
    setTextsDynamically()
    // The names are rebuilt in languageList order so that each scroll view row keeps its
    // index-to-language mapping.
    val languageNames = selectedCountry.languageList.map {
      langContext.getString(it.nameKey).capitalizeFirstCharacter()
    }
    resetScrollViewTexts(languageNames, requireView().findViewById(R.id.selectLanguageScrollView))
  }


  private fun setupView() {
    val strings = selectedCountry.languageList.map {
      val nameLang = langContext.getString(it.nameKey)
      return@map nameLang.capitalizeFirstCharacter()
    }
    val preSelectedStrings = selectedLanguage?.let {
      val nameLang = langContext.getString(it.nameKey)
      return@let listOf(nameLang.capitalizeFirstCharacter())
    } ?: listOf()
    val scrollView = requireView().findViewById<ScrollView>(R.id.selectLanguageScrollView)
    setupScrollView(strings, scrollView, object :
      ScrollViewClickListener {
      override fun onItemClicked(index: Int) {
        // The index lines up with languageList because the displayed strings were mapped from that
        // same list in the same order.
        selectedLanguage = selectedCountry.languageList[index]
        val nextButton = requireView().findViewById<CustomFontTextView>(R.id.nextTextBtn)
        toggleNextButtonState(nextButton, true)
      }
    }, false, preSelectedStrings)
    // With no preselection, the user must pick a language before the next button responds.
    if (preSelectedStrings.isEmpty()) {
      val nextButton = requireView().findViewById<CustomFontTextView>(R.id.nextTextBtn)
      toggleNextButtonState(nextButton, false)
    }
  }

  /**
   * [setTextsDynamically] is used to assign corresponding texts to each view from the language
   * context of the selected language, rather than android's default way.
   */
  private fun setTextsDynamically() {

    val headingCountryName: CustomFontTextView = requireView().findViewById(R.id.headerText)
    // The country name comes from the captured language context, not the default resources.
    headingCountryName.text = langContext.getString(selectedCountry.nameKey).capitalizeFirstLetterOfEachWord()

    val middleWordRaw = langContext.getString(R.string.language)
    val headingSelectLanguage = langContext.getString(R.string.select_your, middleWordRaw)
    val tvSelectLanguage: CustomFontTextView =
      requireView().findViewById(R.id.tvSelectLanguage)
    // Only the inserted word is bolded. For example, if select_your formats to "Select your
    // language", just "language" is shown in bold.
    tvSelectLanguage.text = getSpannableBoldHeading(headingSelectLanguage, middleWordRaw)


    val nextTextBtn: CustomFontTextView = requireView().findViewById(R.id.nextTextBtn)
    nextTextBtn.text = langContext.getString(R.string.next_text)
  }

  /**
   * [toggleNextButtonState] enables or disables the next button and updates its text color
   */
  fun toggleNextButtonState(nextTextBtn: TextView, enable: Boolean) {
    nextTextBtn.isEnabled = enable
    if (enable) nextTextBtn.setTextColor(
      resources.getColor(
        R.color.highlight_blue,
        null
      )
    ) else nextTextBtn.setTextColor(resources.getColor(R.color.light_grey, null))
  }

  /*
   * lifecycle methods for fragments follow:
   *
   * Attach the listener provided by host Activity and ensure the host is implementing required
   * listeners otherwise throw an RuntimeException.
   */
  override fun onAttach(context: Context?) {
    super.onAttach(context)
    // The host activity must implement SelectLanguageListener. Otherwise attaching fails
    // immediately instead of clicks being silently ignored.
    if (context is SelectLanguageListener) {
      activityInteractionListener = context
    } else {
      throw RuntimeException("$context must implement SelectCountryListener")
    }
  }

  /*
   * When the fragment has been detached, dereference the listener
   * */
  override fun onDetach() {
    super.onDetach()
    activityInteractionListener = null
  }


  /**
   * [SelectLanguageListener] should be implemented by its host activity to
   * receive callbacks from this fragment.
   */
  interface SelectLanguageListener {
    fun onBackInSelectLanguageClicked()
    fun onNextInSelectLanguageClicked(
      country: Country,
      language: Language
    )
  }

  companion object {
    private const val BC_COUNTRY_CODE: String = "bundle_code_country"
    private const val BC_LANGUAGE_CODE: String = "bundle_code_language"

    /**
     * Use this factory method to create a new instance of
     * [SelectLanguageFragment]
     *
     * @param countryCode Code of the selected country.
     * @param languageCode Code of the preselected language, if any.
     *
     * @return A new instance of fragment [SelectLanguageFragment].
     */
    fun getInstance(
      countryCode: String,
      languageCode: String?
    ): SelectLanguageFragment {
      val fragment = SelectLanguageFragment()
      val bundle = Bundle()
      bundle.putString(BC_COUNTRY_CODE, countryCode)
      // A null language code is stored as null, and onViewCreated reads it back as "no
      // preselection".
      bundle.putString(BC_LANGUAGE_CODE, languageCode)
      fragment.arguments = bundle
      return fragment
    }
  }
}
