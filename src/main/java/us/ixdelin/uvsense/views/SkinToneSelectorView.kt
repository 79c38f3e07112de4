/*
 * Builds a row of equal-width swatches, one per skin tone except YET_TO_ANSWER, and keeps each
 * swatch's state in a ViewData. Clicks and selectSkinTone both go through select, which marks one
 * entry selected, redraws every background, then notifies the listener. Backgrounds are set only
 * by draw, so each entry is drawn once at init to show its colour before any selection.
 */
package us.ixdelin.uvsense.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import us.ixdelin.uvsense.R
import us.ixdelin.uvsense.models.SkinTone

/**
 * A row of tappable swatches, one per answered SkinTone, each in the tone's colour with its image
 * and name.
 * Tapping one, or selectSkinTone, borders it in highlight_blue and reports it to onSelectListener.
 */
class SkinToneSelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    interface OnSelectListener {
        fun onSkinToneSelected(selectedView: ViewData)
    }

    var onSelectListener: OnSelectListener? = null
    private val dp = resources.displayMetrics.density
    /**
     * Building this list also adds each swatch to the row, in enum order; zero width with weight 1
     * splits the row evenly.
     */
    private val views = SkinTone.values().filter { it != SkinTone.YET_TO_ANSWER }.map { tone ->
        val layout = RelativeLayout(context)
        layout.addView(ImageView(context).apply { setImageResource(tone.drawableResource) },
                RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { addRule(RelativeLayout.CENTER_IN_PARENT) })
        layout.addView(CustomFontTextView(context).apply { text = tone.value; gravity = Gravity.CENTER },
                RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) })
        addView(layout, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f).apply { setMargins((4 * dp).toInt(), 0, (4 * dp).toInt(), 0) })
        ViewData(false, layout, ContextCompat.getColor(context, tone.colorResource), tone, tone.maxSunStock, tone.descTextId)
    }

    init {
        views.forEach { data ->
            data.relativeLayout.setOnClickListener { select(data) }
            draw(data)
        }
    }

    fun selectSkinTone(skinTone: SkinTone) {
        // A tone with no swatch, such as YET_TO_ANSWER, is ignored and the listener is not called.
        views.firstOrNull { it.skinType == skinTone }?.let { select(it) }
    }

    private fun select(selected: ViewData) {
        views.forEach {
            // Identity comparison, so only the passed instance ends up selected and any earlier
            // selection is cleared.
            it.isSelected = it === selected
            draw(it)
        }
        // Called even when the chosen swatch was already selected.
        onSelectListener?.onSkinToneSelected(selected)
    }

    private fun draw(data: ViewData) {
        data.relativeLayout.background = GradientDrawable().apply {
            cornerRadius = 8 * dp
            setColor(data.skinToneColor)
            setStroke((3 * dp).toInt(), if (data.isSelected) ContextCompat.getColor(context, R.color.highlight_blue) else Color.TRANSPARENT)
        }
    }
}
