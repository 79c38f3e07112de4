/*
 * Renders a UV exposure card with a main dial, separate UVA and UVB dials, and a header with
 * today's date, temperature and weather icon. setUVExposureValue is the main entry point. It reads
 * the day totals, divides the UVA and UVB percentages by the sunscreen product's factors when a
 * product is given, and feeds the dials. It then stores the product and calls setProductLayout or
 * resetProductLayout to switch between the product panel and the plain header. The isUvExposureTab
 * flag is shared state: it gates the dial click callbacks, toggles the blue arrow, picks
 * whole-number or one-decimal text, and picks what the main dial shows.
 */
package us.ixdelin.uvsense.views

import android.animation.ObjectAnimator
import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.github.mikephil.charting.charts.LineChart
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.card_uv_exposure.view.*
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.ViewHideListener
import us.ixdelin.uvsense.extensions.capitalizeFirstLetterOfEachWord
import us.ixdelin.uvsense.extensions.MMMMDDYYYY
import us.ixdelin.uvsense.extensions.resetLimitLineText
import us.ixdelin.uvsense.extensions.setImageFromString
import us.ixdelin.uvsense.extensions.toDouble
import us.ixdelin.uvsense.extensions.toString
import us.ixdelin.uvsense.models.AggregateDayData
import us.ixdelin.uvsense.models.Conditions
import us.ixdelin.uvsense.models.LocationData
import us.ixdelin.uvsense.models.SunscreenProduct
import us.ixdelin.uvsense.models.WEATHER
import us.ixdelin.uvsense.utils.isTempUnitFahrenheit

/**
 * FrameLayout that inflates card_uv_exposure into itself; all three constructors go through
 * initView, so the child views exist before any setter runs.
 */
class UvExposureCardView : FrameLayout {
    /**
     * Product last passed to setUVExposureValue; setProductLayout reads this field to fill the
     * product panel, and null means no product is applied.
     */
    private var sunscreenProduct: SunscreenProduct? = null
    private lateinit var uvExposureLineChart: View
    /**
     * The setter re-runs addArrowToExposureLabel so the arrow follows the flag; set it before
     * setUVExposureValue, because the dial texts and the main dial value read it there.
     */
    var isUvExposureTab: Boolean = true
        set(value) {
            field = value
            addArrowToExposureLabel(value)
        }
    /**
     * Receives arc taps; the handlers call it only while isUvExposureTab is true, and a null
     * listener means taps do nothing.
     */
    var uvArcViewClickListener: UvArcViewClickListener? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    private fun initView(context: Context) {
        // Inflates with a null root and adds the result as the only child here, so the synthetic
        // view ids used below resolve against this card.
        addView(View.inflate(context, R.layout.card_uv_exposure, null))

        // One handler shared by the main dial, its label and the arrow, so a tap on any of the
        // three sends the same uvExposureArcClicked event.
        val exposureClickListener: View.OnClickListener = View.OnClickListener {
            if (isUvExposureTab) {
                uvArcViewClickListener?.uvExposureArcClicked()
            }
        }
        // Lower-casing first lets capitalizeFirstLetterOfEachWord produce title case even when the
        // resource string is all caps.
        tv_uv_exposure_today.text = context.getString(R.string.today).toLowerCase(Locale.getDefault()).capitalizeFirstLetterOfEachWord()
        stroke_meter.setOnClickListener(exposureClickListener)
        card_uv_exposure_label.setOnClickListener(exposureClickListener)
        iv_blue_arrow.setOnClickListener(exposureClickListener)

        stroke_meter_uva.setOnClickListener {
            if (isUvExposureTab) {
                uvArcViewClickListener?.uvaArcClicked()
            }
        }
        stroke_meter_uvb.setOnClickListener {
            if (isUvExposureTab) {
                uvArcViewClickListener?.uvbArcClicked()
            }
        }
        // Applies the initial arrow state; the property default is true, so the arrow starts
        // visible.
        addArrowToExposureLabel(isUvExposureTab)
    }

    /**
     * INVISIBLE rather than GONE keeps the arrow's space, so the label does not shift when the tab
     * flag changes.
     */
    private fun addArrowToExposureLabel(add: Boolean) {
        if (add) {
            iv_blue_arrow.visibility = View.VISIBLE
        } else {
            iv_blue_arrow.visibility = View.INVISIBLE
        }
    }

    /**
     * Does nothing for null conditions. The unit label follows isTempUnitFahrenheit and the
     * language context. The number comes from LocationData.cachedCondtions, which must be non-null
     * or the !! throws, rounded to a whole degree (21.6 becomes 22). The icon is looked up from
     * conditions.weather.
     */
    fun setWeatherConditions(conditions: Conditions?) {
        if (conditions == null) {
            return
        }
        if (isTempUnitFahrenheit()) {
            tv_uv_exposure_temp_degree_unit.text = UVPApp.appContext.languageContext.getString(R.string.temp_fahrenheit_unit)
        } else {

            tv_uv_exposure_temp_degree_unit.text = UVPApp.appContext.languageContext.getString(R.string.temp_celsius_unit)
        }
        tv_uv_exposure_temp_value.text = LocationData.cachedCondtions!!.tempInSelectedUnit.roundToInt().toString()
        tv_uv_exposure_weather.setImageDrawable(resources.getDrawable(WEATHER.getFromIconName(conditions.weather).colorResource))
    }

    /**
     * Puts the card in product mode: it hides the today label, date, weather, temperature and dial
     * percentage, and shows the simulator labels, apply-sunscreen text and product panel. Every
     * animator has duration 0, so each change lands at once; hiding animators hand the view to
     * ViewHideListener.
     */
    fun setProductLayout() {
        tv_uv_exposure_today?.let {
            ObjectAnimator.ofFloat(it, View.ALPHA, 0F).apply {
                duration = 0
                addListener(ViewHideListener(it))
                start()
            }
        }
        tv_uv_exposure_date?.let {
            ObjectAnimator.ofFloat(it, View.ALPHA, 0F).apply {
                duration = 0
                addListener(ViewHideListener(it))
                start()
            }
        }
        tv_uv_exposure_weather?.let {
            ObjectAnimator.ofFloat(it, View.ALPHA, 0F).apply {
                duration = 0
                addListener(ViewHideListener(it))
                start()
            }
        }
        card_uv_exposure_temperature_layout?.let {
            ObjectAnimator.ofFloat(it, View.ALPHA, 0F).apply {
                duration = 0
                addListener(ViewHideListener(it))
                start()
            }
        }
        card_uv_exposure_simulator_label?.let {
            it.visibility = View.VISIBLE
            it.alpha = 0F
            ObjectAnimator.ofFloat(it, View.ALPHA, 1F).apply {
                duration = 0
                start()
            }
        }
        card_uv_exposure_simulator_label_separator?.let {
            it.visibility = View.VISIBLE
            it.alpha = 0F
            ObjectAnimator.ofFloat(it, View.ALPHA, 1F).apply {
                duration = 0
                start()
            }
        }
        card_uv_exposure_sunscreen_label?.let {
            it.visibility = View.VISIBLE
            it.alpha = 0F
            ObjectAnimator.ofFloat(it, View.ALPHA, 1F).apply {
                duration = 0
                start()
            }
        }
        // Normalize the label's casing: lower-case it, then capitalize the first letter
        var sunscreenLabelTextBeforeCapitalize = card_uv_exposure_sunscreen_label?.text?.toString()?.toLowerCase(Locale.getDefault())?.capitalize()
        // Writes back only a non-blank result, so an empty label keeps its text; for example
        // "SUNSCREEN LABEL" becomes "Sunscreen label".
        sunscreenLabelTextBeforeCapitalize?.takeUnless { it.isNullOrBlank() }?.let {
            card_uv_exposure_sunscreen_label?.text = it
        }

        card_uv_exposure_apply_sunscreen?.let {
            it.visibility = View.VISIBLE
            it.alpha = 0F
            ObjectAnimator.ofFloat(it, View.ALPHA, 1F).apply {
                duration = 0
                start()
            }
        }
        tv_stroke_percent?.let {
            ObjectAnimator.ofFloat(it, View.ALPHA, 0F).apply {
                duration = 0
                addListener(ViewHideListener(it))
                start()
            }
        }
        tv_percent_sign?.let {
            ObjectAnimator.ofFloat(it, View.ALPHA, 0F).apply {
                duration = 0
                addListener(ViewHideListener(it))
                start()
            }
        }


        uv_exposure_meter_product_info?.let {
            it.visibility = View.VISIBLE
            it.alpha = 0F
            ObjectAnimator.ofFloat(it, View.ALPHA, 1F).apply {
                duration = 0
                start()
            }
        }
        card_uv_exposure_simulator_product?.let {
            it.visibility = View.VISIBLE
            it.alpha = 0F
            ObjectAnimator.ofFloat(it, View.ALPHA, 1F).apply {
                duration = 0
                start()
            }
        }
        // Product fields are filled only when a product was stored by setUVExposureValue; with
        // none, the panel is shown but keeps whatever it displayed before.
        sunscreenProduct?.let {
            val spannableText = SpannableString(it.name)
            // Catalog products, meaning those that are not custom, get their whole name
            // underlined; custom product names stay plain.
            if (!it.isCustom) {
                spannableText.setSpan(UnderlineSpan(), 0, spannableText.length, 0)
            }
            card_uv_exposure_simulator_product?.text = spannableText
            // Loads the product image from packshot_url, passing ic_custom_product for both
            // fallback drawables.
            uv_exposure_meter_product?.setImageFromString(it.packshot_url, R.drawable.ic_custom_product, R.drawable.ic_custom_product)

            val na = context.getString(R.string.na)
            // The SPF field shows the UVB factor, or the localized n/a string when uvb is null.
            uv_exposure_meter_product_spf_value?.text = if (it.uvb != null) "${it.getUvbFactor()}" else na

            //Conditionally show UVA label and value
            val PA_LABEL = context.getString(R.string.heading_three_subheading_two_text)
            // The UVA row is hidden when the product has no uva value, or when the localized PA
            // label exceeds MAX_UVA_LABEL_TEXT_LENGTH (8) characters, as a 9-character translation
            // would.
            if (it.uva == null || PA_LABEL.length > MAX_UVA_LABEL_TEXT_LENGTH) {
                uv_exposure_meter_product_uva_label?.let {
                    ObjectAnimator.ofFloat(it, View.ALPHA, 0F).apply {
                        duration = 0
                        addListener(ViewHideListener(it))
                        start()
                    }
                }
                uv_exposure_meter_product_uva_value?.let {
                    ObjectAnimator.ofFloat(it, View.ALPHA, 0F).apply {
                        duration = 0
                        addListener(ViewHideListener(it))
                        start()
                    }
                }
            } else {
                uv_exposure_meter_product_uva_label?.let {
                    it.visibility = View.VISIBLE
                    it.alpha = 0F
                    ObjectAnimator.ofFloat(it, View.ALPHA, 1F).apply {
                        duration = 0
                        start()
                    }
                }
                uv_exposure_meter_product_uva_value?.let {
                    it.visibility = View.VISIBLE
                    it.alpha = 0F
                    ObjectAnimator.ofFloat(it, View.ALPHA, 1F).apply {
                        duration = 0
                        start()
                    }
                }
                // Here it is the product again: the inner lets rebind it to a view only inside
                // their own blocks.
                uv_exposure_meter_product_uva_value?.text = "${it.getUvaFactor()}"
            }
        }
    }

    /**
     * Reverses setProductLayout with the same zero-duration fades: the header and dial percentage
     * come back, and the simulator labels, product name and product panel are hidden. The date
     * view is left to showDate.
     */
    fun resetProductLayout() {
        tv_uv_exposure_today?.let {
            it.visibility = View.VISIBLE
            it.alpha = 0F
            ObjectAnimator.ofFloat(it, View.ALPHA, 1F).apply {
                duration = 0
                start()
            }
        }
        tv_uv_exposure_weather?.let {
            it.visibility = View.VISIBLE
            it.alpha = 0F
            ObjectAnimator.ofFloat(it, View.ALPHA, 1F).apply {
                duration = 0
                start()
            }
        }
        card_uv_exposure_temperature_layout?.let {
            it.visibility = View.VISIBLE
            it.alpha = 0F
            ObjectAnimator.ofFloat(it, View.ALPHA, 1F).apply {
                duration = 0
                start()
            }
        }
        card_uv_exposure_simulator_label?.let {
            ObjectAnimator.ofFloat(it, View.ALPHA, 0F).apply {
                duration = 0
                addListener(ViewHideListener(it))
                start()
            }
        }
        card_uv_exposure_simulator_label_separator?.let {
            ObjectAnimator.ofFloat(it, View.ALPHA, 0F).apply {
                duration = 0
                addListener(ViewHideListener(it))
                start()
            }
        }
        card_uv_exposure_simulator_product?.let {
            ObjectAnimator.ofFloat(it, View.ALPHA, 0F).apply {
                duration = 0
                addListener(ViewHideListener(it))
                start()
            }
        }
        card_uv_exposure_sunscreen_label?.let {
            ObjectAnimator.ofFloat(it, View.ALPHA, 0F).apply {
                duration = 0
                addListener(ViewHideListener(it))
                start()
            }
        }
        card_uv_exposure_apply_sunscreen?.let {
            ObjectAnimator.ofFloat(it, View.ALPHA, 0F).apply {
                duration = 0
                addListener(ViewHideListener(it))
                start()
            }
        }

        tv_stroke_percent?.let {
            it.visibility = View.VISIBLE
            it.alpha = 0F
            ObjectAnimator.ofFloat(it, View.ALPHA, 1F).apply {
                duration = 0
                start()
            }
        }
        tv_percent_sign?.let {
            it.visibility = View.VISIBLE
            it.alpha = 0F
            ObjectAnimator.ofFloat(it, View.ALPHA, 1F).apply {
                duration = 0
                start()
            }
        }
        uv_exposure_meter_product_info?.let {
            ObjectAnimator.ofFloat(it, View.ALPHA, 0F).apply {
                duration = 0
                addListener(ViewHideListener(it))
                start()
            }
        }
    }

    fun setUVExposureValue(aggregateDayData: AggregateDayData?, sunscreenProduct: SunscreenProduct?) {
        // A null AggregateDayData or a null total counts as 0.
        val totalUvExposure = aggregateDayData?.totalUVExposure?.toDouble() ?: 0.toDouble()

        if (sunscreenProduct != null) {
            // A green arc on each dial marks that sunscreen protection is applied; without a
            // product the default arc color is restored.
            uv_exposure_view.stroke_meter.setCustomArcColor(R.color.exposure_dial_protection_green)
        } else {
            uv_exposure_view.stroke_meter.setDefaultArcColor()
        }

        // The main dial text is always the rounded total exposure, for example 37.5 shows as 38.
        uv_exposure_view.tv_stroke_percent.text = totalUvExposure.roundToInt().toString()
        // The main arc is drawn at width 6, and the UVA and UVB arcs below at width 4.
        uv_exposure_view.stroke_meter.setStrokeWidth(6)
        uv_exposure_view.stroke_meter.invalidate()

        var totalUvaPercent = aggregateDayData?.totalUVAPercent?.toDouble() ?: 0.toDouble()
        var isUvaUnavailable = false
        if (sunscreenProduct != null) {
            // A UVA factor of 0 marks UVA as unavailable. The divisor then falls back to 10; that
            // quotient is not shown on the UVA dial, but it still enters the main dial's sum
            // outside the exposure tab.
            isUvaUnavailable = sunscreenProduct.getUvaFactor() == 0
            totalUvaPercent = (totalUvaPercent / if (sunscreenProduct.getUvaFactor() == 0) 10 else sunscreenProduct.getUvaFactor()).toDouble(1)

            uv_exposure_view.stroke_meter_uva.setCustomArcColor(R.color.exposure_dial_protection_green)
        } else {
            uv_exposure_view.stroke_meter_uva.setDefaultArcColor()
        }
        if (isUvaUnavailable) {
            // Unavailable UVA shows N/A and hides the percent sign instead of showing a number.
            uv_exposure_view.tv_uva_stroke_percent.text = "N/A"
            tv_uva_percent_sign.let {
                ObjectAnimator.ofFloat(it, View.ALPHA, 0F).apply {
                    duration = 0
                    addListener(ViewHideListener(it))
                    start()
                }
            }
        } else {
            // The exposure tab shows whole numbers and the other tab shows one decimal, so the
            // same value appears as 15 or as 15.0.
            uv_exposure_view.tv_uva_stroke_percent.text = if (isUvExposureTab) totalUvaPercent.roundToInt().toString() else totalUvaPercent.toString(1)
            tv_uva_percent_sign.let {
                it.visibility = View.VISIBLE
                it.alpha = 0F
                ObjectAnimator.ofFloat(it, View.ALPHA, 1F).apply {
                    duration = 0
                    start()
                }
            }
        }
        uv_exposure_view.stroke_meter_uva.setStrokeWidth(4)
        uv_exposure_view.stroke_meter_uva.invalidate()
        if (isUvaUnavailable) {
            // The UVA dial is animated to empty when UVA is unavailable, whatever the divided
            // value was.
            uv_exposure_view.stroke_meter_uva.setProgress(0F, animated = true)
        } else {
            uv_exposure_view.stroke_meter_uva.setProgress(totalUvaPercent.toFloat(), animated = true)
        }

        var totalUvbPercent = aggregateDayData?.totalUVBPercent?.toDouble() ?: 0.toDouble()
        if (sunscreenProduct != null) {
            // A UVB factor of 0 divides by 1, which leaves the percentage unchanged; otherwise,
            // for example, 60% with SPF 30 becomes 2.
            totalUvbPercent = (totalUvbPercent / if (sunscreenProduct.getUvbFactor() == 0) 1 else sunscreenProduct.getUvbFactor()).toDouble(1)

            uv_exposure_view.stroke_meter_uvb.setCustomArcColor(R.color.exposure_dial_protection_green)
        } else {
            uv_exposure_view.stroke_meter_uvb.setDefaultArcColor()
        }

        uv_exposure_view.tv_uvb_stroke_percent.text = if (isUvExposureTab) totalUvbPercent.roundToInt().toString() else totalUvbPercent.toString(1)
        uv_exposure_view.stroke_meter_uvb.setStrokeWidth(4)
        uv_exposure_view.stroke_meter_uvb.invalidate()
        uv_exposure_view.stroke_meter_uvb.setProgress(totalUvbPercent.toFloat(), animated = true)

        // Outside the exposure tab the main arc shows the sum of UVA and UVB
        var toSetProgress = totalUvaPercent
        // On the exposure tab the main dial shows totalUvExposure; off it, adjusted UVA 15 plus
        // UVB 2 would show 17.
        if (!isUvExposureTab) toSetProgress = totalUvaPercent + totalUvbPercent
        else toSetProgress = totalUvExposure
        uv_exposure_view.stroke_meter.setProgress(toSetProgress.toFloat(), animated = true)
        // Stored before the layout switch, because setProductLayout reads this field rather than
        // taking a parameter.
        this.sunscreenProduct = sunscreenProduct
        if (sunscreenProduct != null) {
            setProductLayout()
        } else {
            resetProductLayout()
        }
    }

    /**
     * Shows the current date formatted by MMMMDDYYYY and re-reads "today" from the language
     * context. Hiding uses GONE, so the header collapses.
     */
    fun showDate(show: Boolean = true) {
        if (show) {
            tv_uv_exposure_date.text = Date().MMMMDDYYYY
            tv_uv_exposure_date.visibility = View.VISIBLE
            tv_uv_exposure_today.visibility = View.VISIBLE
            tv_uv_exposure_today.text = UVPApp.appContext.languageContext.getString(R.string.today).capitalizeFirstLetterOfEachWord()
        } else {
            tv_uv_exposure_date.visibility = View.GONE //make gone to save space.
            tv_uv_exposure_today.visibility = View.GONE
        }
    }

    fun hideDetailLink(show: Boolean = true) {
    }

    companion object {
        /**
         * Character limit for the localized PA label, checked in setProductLayout to decide
         * whether the UVA row is shown.
         */
        const val MAX_UVA_LABEL_TEXT_LENGTH = 8
    }

    /**
     * Resets the chart's limit-line text to the localized string only when uvExposureLineChart has
     * been assigned; the isInitialized check keeps the lateinit access from throwing.
     */
    fun resetAllTexts() {
        val context = UVPApp.appContext.languageContext
        if (this::uvExposureLineChart.isInitialized) {
            uvExposureLineChart.findViewById<LineChart>(R.id.chart_uv).resetLimitLineText(UVPApp.appContext.languageContext.getString(R.string._75_of_max_sun_stock))
        }
    }
}
