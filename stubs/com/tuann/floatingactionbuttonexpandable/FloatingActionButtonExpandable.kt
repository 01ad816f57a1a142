// Stand-in for com.tuann FloatingActionButtonExpandable: a horizontal LinearLayout holding an icon
// and a label; expand() shows the label, collapse() hides it. It has no attributes of its own:
// from XML it reads android:src (icon), android:text (label) and android:textColor; android:background
// overrides its default rounded colour.
package com.tuann.floatingactionbuttonexpandable

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class FloatingActionButtonExpandable @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val label = TextView(context)

    init {
        // The attribute ids must be in ascending order: textColor, src, text.
        val styled = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.textColor, android.R.attr.src, android.R.attr.text))
        val icon = ImageView(context).apply { setImageDrawable(styled.getDrawable(1)) }
        label.text = styled.getText(2)
        label.setTextColor(styled.getColorStateList(0) ?: ColorStateList.valueOf(Color.WHITE))
        styled.recycle()
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        if (background == null) background = GradientDrawable().apply {
            cornerRadius = 100f * resources.displayMetrics.density
            setColor(Color.parseColor("#FF4081"))
        }
        isClickable = true
        addView(icon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { marginStart = pad / 2 })
    }

    fun expand() {
        label.visibility = View.VISIBLE
    }

    fun collapse() {
        label.visibility = View.GONE
    }
}
