/*
 * Shows an onboarding screen where the user picks a birth date on year, month and day wheels, or
 * chooses not to answer. A single Calendar holds the selected date, and every wheel change shifts
 * it by the change in index. birthDayId tracks which state is active and decides how the wheels
 * and the summary text look. On create, arguments are read once, the wheels are built, the state
 * is applied and listeners are attached, in that order. Next passes the id and the formatted date
 * to the host activity, which must implement BirthdayFragmentInteractionListener.
 */
package us.ixdelin.uvsense.controllers.onboarding

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_birthday.*

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.sp
import org.jetbrains.anko.textColor

import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.analytics.Action
import us.ixdelin.uvsense.analytics.Category
import us.ixdelin.uvsense.analytics.tagEvent
import us.ixdelin.uvsense.controllers.onboarding.base.BaseOnboardingFragment
import us.ixdelin.uvsense.extensions.MMMMDDYYYY
import us.ixdelin.uvsense.extensions.YYYYMMDD
import us.ixdelin.uvsense.extensions.isSame
import us.ixdelin.uvsense.models.Birthday
import us.ixdelin.uvsense.utils.DateTimeUtil
import us.ixdelin.uvsense.utils.LocaleManager
import us.ixdelin.uvsense.utils.getSpannableBoldHeading

class BirthdayFragment : BaseOnboardingFragment() {
    override val eventLabel: String = "birthday"
    private var activityInteractionListener: BirthdayFragmentInteractionListener? = null
    private var yearList = arrayOf<String>()
    private var monthList = arrayOf<String>()
    private var dayList = arrayOf<String>()
    /**
     * Holds the date shown on the wheels. todayDate is captured when the fragment is created and
     * is the latest date that can be selected.
     */
    private var calendar = Calendar.getInstance(Locale.US)
    private var todayDate = Calendar.getInstance(Locale.US)
    /**
     * Null means the arguments have not been read yet. setupView reads the arguments only while
     * this is null, so later calls keep any state changed at runtime.
     */
    private var birthDayId: Int? = null
    private var isEditMode: Boolean? = null
    private var dob: String? = null

    companion object {
        private const val BIRTHDAY_ID = "birthday_id"
        private const val DOB = "dob"
        @JvmStatic
        fun newInstance(birthDayId: Int, dob: String, isEditMode: Boolean = false) =
                BirthdayFragment().apply {
                    arguments = Bundle().apply {
                        putInt(BIRTHDAY_ID, birthDayId)
                        putString(DOB, dob)
                        putBoolean("is_edit_mode", isEditMode)
                    }
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_birthday, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setupDatePicker()
        setupViewValues()
        setListeners()
        // The promotion runs after setupViewValues has drawn the first state. Any later call to
        // setupView then takes the answered branch and loads dob.
        if (birthDayId != null && birthDayId == Birthday.YET_TO_ANSWER.id) {
            birthDayId = Birthday.ANSWERED.id
        }
    }

    private fun setupView() {
        // dob is read together with the id, so it is never loaded again once an id exists.
        if (birthDayId == null) {
            birthDayId = arguments?.getInt(BIRTHDAY_ID)
            dob = arguments?.getString(DOB)
        }
        if (isEditMode == null) {
            isEditMode = arguments?.getBoolean("is_edit_mode")
        }
        if (isEditMode == true) {
            nextTextBtn.text = getString(R.string.done_text)
        }

        if (birthDayId == null || birthDayId != Birthday.ANSWERED.id) {
            // A fresh calendar defaults to 20 years before today, so if the current year is Y, the
            // wheels open on year Y-20.
            if (Calendar.getInstance(Locale.US).time.isSame(calendar.time)) {
                // If no date is available subtract 20 years
                calendar.add(Calendar.YEAR, -20)
            }
        } else {
            dob?.let {
                // dob must be in yyyy-MM-dd form to be parsed here.
                calendar.time = DateTimeUtil.dateFromString(it, "yyyy-MM-dd", Locale.ENGLISH)
            }
        }

        setTextsDynamically()
        toggleNextButtonState(nextTextBtn, true)
        showBackButton()
        showSkipButton()

    }

    private fun setTextsDynamically() {
        val context = UVPApp.appContext.languageContext
        val heading = UVPApp.appContext.languageContext.getString(R.string.birth_day)
        // The lowercased heading is passed together with the existing header text to build the
        // bold heading.
        headerText.text = getSpannableBoldHeading(headerText.text.toString(),
                heading.toLowerCase(LocaleManager.currentLocale))
        notToAnsBtn.text = context.getString(R.string.not_to_answer_text)
        nextTextBtn.text = context.getString(if (isEditMode == true) R.string.done_text else R.string.next_text)
    }

    private fun setupDatePicker() {
        // Builds the day list for the calendar's current month. It runs again after the year and
        // month ranges are set.
        updateDayPickerData()
        yearPicker.minValue = 0
        monthPicker.minValue = 0
        dayPicker.minValue = 0
        yearList = DateTimeUtil.yearList()
        monthList = DateTimeUtil.monthList()
        // maxValue is the last index, so a list of 100 years gives indices 0..99.
        yearPicker.maxValue = (yearList.size - 1)
        monthPicker.maxValue = (monthList.size - 1)
        yearPicker.wrapSelectorWheel = false
        monthPicker.wrapSelectorWheel = false

        updateDayPickerData()

        yearPicker.displayedValues = yearList
        monthPicker.displayedValues = monthList
        yearPicker.typeface = Typeface.createFromAsset(context?.assets, "fonts/MuliSemiBold.ttf")
        monthPicker.typeface = Typeface.createFromAsset(context?.assets, "fonts/MuliSemiBold.ttf")
        dayPicker.typeface = Typeface.createFromAsset(context?.assets, "fonts/MuliSemiBold.ttf")
    }

    private fun updateDayPickerData() {
        // Selected dates after today are clamped to today and the pickers are reset to match. The
        // day list is rebuilt for today's month before the pickers are reset.
        if (calendar.time > todayDate.time) {
            calendar.time = todayDate.time
            // The recursion stops because calendar now equals today and is no longer after it.
            updateDayPickerData()
            setDatePickerValueManually(todayDate)
            return
        }
        dayList = DateTimeUtil.dayList(calendar.time)
        // The old labels are cleared before the range changes, so an old array is never paired
        // with a longer range, for example when going from a 28-day month to a 31-day one. The new
        // labels are set only after maxValue.
        dayPicker.displayedValues = null
        dayPicker.maxValue = (dayList.size - 1)
        dayPicker.wrapSelectorWheel = false
        dayPicker.displayedValues = dayList
    }

    private fun setupViewValues() {
        when (birthDayId) {
            Birthday.ANSWERED.id, Birthday.YET_TO_ANSWER.id -> {
                // Answered and yet-to-answer look the same: full-size black wheels and the date
                // shown in valueText.
                goToPickerEnabledState()
                setDatePickerValueManually(calendar)
            }
            Birthday.PREFER_NOT_TO_ANSWER.id -> {
                // The wheels still move to the stored date, but the grey styling shows it is not
                // selected, and valueText shows a prompt in place of a date.
                setDatePickerValueManually(calendar)
                disableAllPickers()
                valueText.text = getString(R.string.select_that_apply_text)
                valueText.textColor = resources.getColor(R.color.light_grey, null)
                updateNotToAnsBtnState(true)
            }
        }
    }

    private fun setListeners() {
        nextTextBtn.onClick {
            // birthDayId is expected to be set by setupView at this point. The !! throws if it is
            // null.
            val birthday = Birthday.getbyId(birthDayId!!)
            // The event is logged before dob is overwritten, so for an answered birthday it
            // records the date currently selected in the pickers.
            tagEvent(Category.PROFILE, Action.SELECT,
                "$eventLabel::${ if (birthday.answered) calendar.time.YYYYMMDD else birthday.date }")
            dob = calendar.time.YYYYMMDD
            // If the host reports an error, this callback runs setupView and setupViewValues
            // again. Because birthDayId is already set, the arguments are not read again and the
            // current selection is redrawn.
            activityInteractionListener?.birthdayNextClicked(birthDayId!!, dob!!, { setupView(); setupViewValues() })
        }

        yearPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            calendar.add(Calendar.YEAR, (newVal - oldVal))
            updateDayPickerData()
            updateSelectedDateOnView(calendar.time)
        }

        monthPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            calendar.add(Calendar.MONTH, (newVal - oldVal))
            updateDayPickerData()
            updateSelectedDateOnView(calendar.time)
        }

        dayPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            calendar.add(Calendar.DAY_OF_MONTH, (newVal - oldVal))
            updateDayPickerData()
            updateSelectedDateOnView(calendar.time)
        }

        // Touching any wheel while not-to-answer is active switches back to answered. The listener
        // returns false, so the wheel still gets the touch and scrolls.
        yearPicker.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN
                    && birthDayId != null && birthDayId == Birthday.PREFER_NOT_TO_ANSWER.id) {
                birthDayId = Birthday.ANSWERED.id
                setupViewValues()
            }
            false
        }

        monthPicker.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN
                    && birthDayId != null && birthDayId == Birthday.PREFER_NOT_TO_ANSWER.id) {
                birthDayId = Birthday.ANSWERED.id
                setupViewValues()
            }
            false
        }

        dayPicker.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN
                    && birthDayId != null && birthDayId == Birthday.PREFER_NOT_TO_ANSWER.id) {
                birthDayId = Birthday.ANSWERED.id
                setupViewValues()
            }
            false
        }

        notToAnsBtn.onClick {
            // Only the id changes. calendar and dob keep the last selected date, so switching back
            // restores it.
            birthDayId = Birthday.PREFER_NOT_TO_ANSWER.id
            setupViewValues()
        }
    }


    private fun setDatePickerValueManually(cal: Calendar) {
        // The +1 and -1 cancel out, so wheel index 0 is January.
        val month = cal.get(Calendar.MONTH) + 1
        val day = cal.get(Calendar.DAY_OF_MONTH)
        updateSelectedDateOnView(cal.time)

        dayPicker.value = day - 1
        monthPicker.value = month - 1
        // Maps a year to its index so that the current year sits at the last index. For example,
        // with 100 years and current year Y, year Y-20 gets index 79.
        yearPicker.value = (cal.get(Calendar.YEAR) + (yearList.size - 1) - Calendar.getInstance(Locale.US).get(Calendar.YEAR))
    }

    private fun goToPickerEnabledState() {
        updateNotToAnsBtnState(false)
        enableAllPickers()
        updateSelectedDateOnView(calendar.time)
    }

    /**
     * true shows the not-to-answer button in extra bold to mark it as selected. false shows it in
     * semi-bold.
     */
    private fun updateNotToAnsBtnState(enable: Boolean) {
        if (enable) {
            notToAnsBtn.typeface = muliExtraBold
        } else {
            notToAnsBtn.typeface = muliSemiBold
        }
    }

    /**
     * The disabled look is only smaller grey selected text. The wheels still take touches, which
     * is what lets the touch listeners switch back to answered.
     */
    private fun disableAllPickers() {
        yearPicker.selectedTextSize = activity!!.sp(18).toFloat()
        monthPicker.selectedTextSize = activity!!.sp(18).toFloat()
        dayPicker.selectedTextSize = activity!!.sp(18).toFloat()
        yearPicker.selectedTextColor = resources.getColor(R.color.grey, null)
        monthPicker.selectedTextColor = yearPicker.selectedTextColor
        dayPicker.selectedTextColor = yearPicker.selectedTextColor
    }

    private fun enableAllPickers() {
        yearPicker.selectedTextSize = activity!!.sp(20).toFloat()
        yearPicker.selectedTextColor = Color.BLACK
        monthPicker.selectedTextSize = activity!!.sp(20).toFloat()
        monthPicker.selectedTextColor = Color.BLACK
        dayPicker.selectedTextSize = activity!!.sp(20).toFloat()
        dayPicker.selectedTextColor = Color.BLACK
    }


    private fun updateSelectedDateOnView(date: Date) {
        // While not-to-answer is active, the date is not written, so valueText keeps its prompt.
        if (birthDayId == null || birthDayId != Birthday.PREFER_NOT_TO_ANSWER.id) {
            valueText.textColor =
                    resources.getColor(R.color.colorPrimaryDark, null)
            valueText.text = (date.MMMMDDYYYY)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must implement the listener. Any other context throws when the fragment is
        // attached.
        if (context is BirthdayFragmentInteractionListener) {
            activityInteractionListener = context
            return
        }
        throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
    }

    override fun onDetach() {
        super.onDetach()
        activityInteractionListener = null
    }

    override fun onSkipBtnPressed(): Boolean {
        // Both values are cleared before the host is told. As a result, the next setupView call
        // reads the arguments again.
        birthDayId = null
        dob = null
        activityInteractionListener?.birthdaySkipClicked()
        return true
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun resetAllTexts() {
        // Sets the texts again from languageContext, so they follow the currently selected
        // language.
        setTextsDynamically()
    }

    interface BirthdayFragmentInteractionListener {
        /**
         * onError is called by the host to make the fragment redraw its current state.
         */
        fun birthdayNextClicked(birthDayId: Int, dob: String, onError: (() -> Unit))
        fun birthdaySkipClicked()
    }
}
