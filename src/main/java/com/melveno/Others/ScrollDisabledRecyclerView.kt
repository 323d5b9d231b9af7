/*
 * A RecyclerView that takes no touch input itself: it never intercepts touches from its children
 * and never consumes them, so dragging cannot scroll it while its children still get their own
 * touches.
 */
package com.melveno.Others

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent

class ScrollDisabledRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) :
            super(context, attrs, defStyle)

// Override onInterceptTouchEvent method to not allow this RecyclerView to scroll
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
    return false
}

    override fun onTouchEvent(e: MotionEvent): Boolean {
    return false
}
}
