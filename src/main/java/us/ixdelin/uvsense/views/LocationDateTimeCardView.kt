/*
 * A card that shows a place name plus a row with a date and time. The layout is inflated at
 * construction, and the not-available text is read once at the same time. setLocation, setDateTime
 * and hideDateTime then only change the inflated views.
 */
package us.ixdelin.uvsense.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import java.util.Date
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.UVPApp
import us.ixdelin.uvsense.extensions.HHMMA
import us.ixdelin.uvsense.extensions.MMDDYY

class LocationDateTimeCardView : FrameLayout {

    /**
     * Read from UVPApp.appContext.languageContext rather than from this view's own context.
     */
    private lateinit var naString: String

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    private fun initView(context: Context) {

        val view = View.inflate(context, R.layout.card_location_date_time, null)
        addView(view)

        naString = UVPApp.appContext.languageContext.getString(R.string.na)
    }

    /**
     * A null location shows the cached not-available text.
     */
    fun setLocation(location: String?) {

        (findViewById<CustomFontTextView>(R.id.tv_place)).text = location ?: naString
    }

    /**
     * Nothing here shows the row again; setDateTime fills in the texts but leaves the row hidden.
     */
    fun hideDateTime() {

        (findViewById<LinearLayout>(R.id.date_time_layout)).visibility = View.GONE
    }

    /**
     * The date and time come from the MMDDYY and HHMMA extensions on Date, each turned into text
     * with toString.
     */
    fun setDateTime(date: Date) {

        (findViewById<CustomFontTextView>(R.id.tv_date)).text = date.MMDDYY.toString()

        (findViewById<CustomFontTextView>(R.id.tv_time)).text = date.HHMMA.toString()
    }
}
