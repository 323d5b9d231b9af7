// Stand-in for the ViewTooltip library (com.github.florent37.viewtooltip.ViewTooltip), which no
// registry serves: the chained calls the app makes, and show() puts the text in a rounded bubble
// (a PopupWindow) beside the anchor view.
package com.github.florent37.viewtooltip

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

/**
 * Position offers only LEFT and RIGHT, where the library also has TOP and BOTTOM, and the bubble
 * here has no arrow pointing at the anchor.
 */
class ViewTooltip private constructor(private val view: View) {

    enum class Position {
        LEFT,
        RIGHT
    }

    private var autoHide = false
    private var duration = 0L
    private var text = ""
    private var position = Position.RIGHT
    private var corner = 0
    private var color = Color.BLACK
    private var textColor = Color.WHITE

    // With autoHide true the bubble closes after duration milliseconds
    fun autoHide(autoHide: Boolean, duration: Long): ViewTooltip {
        this.autoHide = autoHide
        this.duration = duration
        return this
    }

    fun text(text: String): ViewTooltip {
        this.text = text
        return this
    }

    // Which side of the anchor the bubble appears on
    fun position(position: Position): ViewTooltip {
        this.position = position
        return this
    }

    // The bubble's corner radius in pixels
    fun corner(corner: Int): ViewTooltip {
        this.corner = corner
        return this
    }

    // The bubble's background colour
    fun color(color: Int): ViewTooltip {
        this.color = color
        return this
    }

    fun textColor(textColor: Int): ViewTooltip {
        this.textColor = textColor
        return this
    }

    fun show(): PopupWindow {
        val context = view.context
        val padding = (8 * context.resources.displayMetrics.density).toInt()
        val bubble = TextView(context)
        bubble.text = text
        bubble.setTextColor(textColor)
        bubble.setPadding(padding, padding, padding, padding)
        bubble.background = GradientDrawable().apply {
            setColor(color)
            cornerRadius = corner.toFloat()
        }

        // The bubble is as wide as its text, at most the room between the anchor and the screen edge.
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val screenWidth = context.resources.displayMetrics.widthPixels
        val room = when (position) {
            Position.LEFT -> location[0]
            Position.RIGHT -> screenWidth - location[0] - view.width
        }
        bubble.measure(
            View.MeasureSpec.makeMeasureSpec(maxOf(room, padding * 4), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val x = when (position) {
            Position.LEFT -> location[0] - bubble.measuredWidth
            Position.RIGHT -> location[0] + view.width
        }
        val y = location[1] + (view.height - bubble.measuredHeight) / 2

        val popup = PopupWindow(bubble, bubble.measuredWidth, bubble.measuredHeight)
        popup.showAtLocation(view, Gravity.NO_GRAVITY, x, y)
        if (autoHide) {
            view.postDelayed({
                if (popup.isShowing) {
                    popup.dismiss()
                }
            }, duration)
        }
        return popup
    }

    companion object {
        @JvmStatic
        fun on(view: View): ViewTooltip = ViewTooltip(view)
    }
}
