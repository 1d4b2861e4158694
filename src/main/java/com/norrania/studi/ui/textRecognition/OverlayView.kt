/*
 * Draws a translucent mask over the camera preview with a rounded, outlined window cut out of it.
 * The window is sized in dp, centred horizontally and raised above the vertical centre.
 * overlayRect repeats the window geometry from onDraw, so the two calculations must change
 * together. Touches are not consumed, so they reach the views below.
 */
package com.norrania.studi.ui.textRecognition

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.norrania.studi.R

class OverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val fillPaint: Paint
    private val strokePaint: Paint
    val overlayWidth: Float
    val overlayHeight: Float
    val marginBottom: Float

    init {
        fillPaint = Paint().apply {
            color = context.getColor(R.color.library_grey)
            style = Paint.Style.FILL
            isAntiAlias = true
            // This is half opacity on the 0 to 255 scale, so the preview stays visible through the
            // mask.
            alpha = 128
        }

        strokePaint = Paint().apply {
            color = context.getColor(R.color.ok_btn_camera)
            style = Paint.Style.STROKE
            strokeWidth = 10f
            isAntiAlias = true
        }

        // For example, at density 3 the window is 1020 by 720 px with a 150 px lift, which in a
        // 1080 by 1920 view gives left 30, top 450, right 1050 and bottom 1170.
        overlayWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 340f, resources.displayMetrics)
        overlayHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240f, resources.displayMetrics)
        marginBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, resources.displayMetrics)
    }

    val overlayRect: RectF
        get() {
            val left = (width - overlayWidth) / 2f
            val top = (height - overlayHeight) / 2f - marginBottom
            val right = left + overlayWidth
            val bottom = top + overlayHeight
            return RectF(left, top, right, bottom)
        }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val path = Path()
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)

        val left = (width - overlayWidth) / 2f
        val top = (height - overlayHeight) / 2f - marginBottom
        val right = left + overlayWidth
        val bottom = top + overlayHeight
        // This radius is in raw pixels, not dp, unlike the window size.
        val cornerRadius = 50f
        // The counter-clockwise inner shape cancels against the clockwise outer rectangle under
        // the default non-zero winding fill, which leaves a hole.
        path.addRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, Path.Direction.CCW)

        canvas.drawPath(path, fillPaint)

        canvas.drawRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, strokePaint)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return false
    }
}
