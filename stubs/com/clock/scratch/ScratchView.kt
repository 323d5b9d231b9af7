// Stand-in for the ScratchView library (com.clock.scratch.ScratchView), which no registry serves.
// A View that draws a covering layer (a grey mask with the watermark drawable stretched over it)
// and erases it where it is touched. When a touch ends it reports the erased share to the
// listener, and once 70% is erased it clears the rest and reports completion.
// Layout use: <com.clock.scratch.ScratchView android:id="@+id/scratchView" ... /> (no own attributes).
package com.clock.scratch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class ScratchView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface EraseStatusListener {
        // percent: the share of the layer erased so far, 0 to 100
        fun onProgress(percent: Int)

        // Called once, when the layer is fully cleared
        fun onCompleted(view: View?)
    }

    private val maskColor = Color.parseColor("#C0C0C0")
    private val maxPercent = 70
    private val erasePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = 30 * context.resources.displayMetrics.density
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    private var watermark: Drawable? = null
    private var maskBitmap: Bitmap? = null
    private var maskCanvas: Canvas? = null
    private var listener: EraseStatusListener? = null
    private var percent = 0
    private var completed = false
    private var lastX = 0f
    private var lastY = 0f

    // Draws the drawable resId over the mask; the layer is covered again from scratch
    fun setWatermark(resId: Int) {
        watermark = context.resources.getDrawable(resId, context.theme)
        resetMask()
    }

    fun setEraseStatusListener(listener: EraseStatusListener) {
        this.listener = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        resetMask()
    }

    private fun resetMask() {
        if (width <= 0 || height <= 0) {
            return
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(maskColor)
        watermark?.let {
            it.setBounds(0, 0, width, height)
            it.draw(canvas)
        }
        maskBitmap = bitmap
        maskCanvas = canvas
        percent = 0
        completed = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        maskBitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val canvas = maskCanvas
        if (canvas == null || completed) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A scrolling parent must not take the gesture over while scratching.
                parent?.requestDisallowInterceptTouchEvent(true)
                lastX = event.x
                lastY = event.y
                canvas.drawPoint(lastX, lastY, erasePaint)
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                canvas.drawLine(lastX, lastY, event.x, event.y, erasePaint)
                lastX = event.x
                lastY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> updateProgress()
        }
        return true
    }

    // Counts the fully transparent pixels of the layer
    private fun updateProgress() {
        val bitmap = maskBitmap ?: return
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val erased = pixels.count { Color.alpha(it) == 0 }
        val newPercent = (erased * 100L / pixels.size).toInt()
        if (newPercent != percent) {
            percent = newPercent
            listener?.onProgress(percent)
        }
        if (percent >= maxPercent) {
            completed = true
            maskCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            invalidate()
            listener?.onCompleted(this)
        }
    }
}
