/*
 * Inflates a two-wheel picker with hours 0 to 23 and minutes 0 to 59, shown with two digits, and
 * reports each change as hour and minute to onTimeChangeListener. Minute wrap-around moves the
 * hour along, and the hour and minute properties read and set the wheels directly.
 */
package us.ixdelin.uvsense.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.NumberPicker
import us.ixdelin.uvsense.R

class CustomTimePicker(
        context: Context,
        attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var onTimeChangeListener: (CustomTimePicker, Int, Int) ->Unit = {_, _, _ -> }
    /**
     * Pads single digits with a leading zero, so 7 shows as 07.
     */
    var formatter : NumberPicker.Formatter = NumberPicker.Formatter {
        if (it < 10) "0$it" else it.toString()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_time_picker, this, true)
        findViewById<NumberPicker>(R.id.np_hour).maxValue = 23
        findViewById<NumberPicker>(R.id.np_hour).minValue = 0
        findViewById<NumberPicker>(R.id.np_minute).maxValue = 59
        findViewById<NumberPicker>(R.id.np_minute).minValue = 0
        findViewById<NumberPicker>(R.id.np_minute).value = 40

        // Carries minute wrap-around over to the hour picker
        findViewById<NumberPicker>(R.id.np_minute).setOnValueChangedListener { picker, oldVal, newVal ->
            var value = findViewById<NumberPicker>(R.id.np_hour).value
            // A jump from 59 to 0 means the minute wheel wrapped forward, so the hour goes up by
            // one, and a jump from 0 to 59 moves it back by one.
            if (oldVal == picker.maxValue && newVal == picker.minValue) {
                value++
                findViewById<NumberPicker>(R.id.np_hour).value = value
            } else if (oldVal == picker.minValue && newVal == picker.maxValue) {
                // The hour is only lowered above 0, so wrapping back from 0:00 leaves the hour at
                // 0.
                if (value > 0) {
                    value--
                    findViewById<NumberPicker>(R.id.np_hour).value = value
                }
            }
            // Reads the hour back after any carry, so the report holds the updated value.
            onTimeChangeListener(this, findViewById<NumberPicker>(R.id.np_hour).value, newVal)
        }
        findViewById<NumberPicker>(R.id.np_hour).setOnValueChangedListener { _, _, newVal ->
            onTimeChangeListener(this, newVal, findViewById<NumberPicker>(R.id.np_minute).value)
        }


        findViewById<NumberPicker>(R.id.np_hour).setFormatter(formatter)
        findViewById<NumberPicker>(R.id.np_minute).setFormatter(formatter)
    }

    var hour : Int
        get() = findViewById<NumberPicker>(R.id.np_hour)?.value ?: 0
        set(value) {
            run { findViewById<NumberPicker>(R.id.np_hour)?.value = value }}

    var minute : Int
        get() = findViewById<NumberPicker>(R.id.np_minute)?.value ?: 0
        set(value) {
            run { findViewById<NumberPicker>(R.id.np_minute)?.value = value }}

}
