/*
 * Draws a voice-recording level meter: a vertical bar of fixed height at the horizontal center,
 * with up to `level` shorter bars mirrored on each side. Styled attributes are read once at
 * construction into the public fields, then copied into a single Paint. Each changeLevel call
 * moves level one step along a bounce and invalidates, so onDraw repaints with the new bar count.
 */
package app.im.ui.view

import app.im.StyleableIds
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class RecordingAudioAnimView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    private var paint: Paint
    private val defaultLineColor = Color.WHITE
    private val defaultLineWidth = 6
    private val defaultLineInterval = 14
    /**
     * Direction of the level bounce, flipped by changeLevel at each end of the range.
     */
    private var increasing = true
    private var maxLevel = 6


    var lineColor = defaultLineColor

    var lineWidth = 0

    var maxLineHeight = -1

    var minLineHeight = -1

    var lineInterval = defaultLineInterval

    var level = 0


    init {
        // The defaults below are used only for attributes present in the set. Absent ones keep
        // their field values, e.g. lineInterval and lineColor keep their declared defaults.
        val ta = context.obtainStyledAttributes(attrs, StyleableIds.RecordingAudioAnimView)
        val count = ta.indexCount
        for (i in 0..(count - 1)) {
            readAttribute(ta.getIndex(i), ta)
        }
        // The paint copies lineColor and lineWidth only here, so assigning those public fields
        // later does not change what is drawn.
        paint = Paint()
        paint.color = lineColor
        paint.strokeWidth = lineWidth.toFloat()
        paint.style = Paint.Style.FILL
        ta.recycle()
        verifyParams()
    }

    private fun verifyParams() {
        // maxLineHeight and minLineHeight start at -1, and -1 is also readAttribute's fallback for
        // them, so leaving either attribute out of the XML throws here during construction.
        if (-1 == maxLineHeight || -1 == minLineHeight || -1 == level) {
            throw IllegalStateException("please set both max and min line height and level")
        }
    }

    private fun readAttribute(index: Int, ta: TypedArray) {
        when (index) {
            StyleableIds.RecordingAudioAnimView_audioLineColor -> lineColor = ta.getColor(index, defaultLineColor)
            StyleableIds.RecordingAudioAnimView_audioLineWidth -> lineWidth =
                    ta.getDimensionPixelOffset(index, defaultLineWidth)
            StyleableIds.RecordingAudioAnimView_maxLineHeight -> maxLineHeight = ta.getDimensionPixelOffset(index, -1)
            StyleableIds.RecordingAudioAnimView_minLineHeight -> minLineHeight = ta.getDimensionPixelOffset(index, -1)
            StyleableIds.RecordingAudioAnimView_lineInterval -> lineInterval =
                    ta.getDimensionPixelOffset(index, defaultLineInterval)
            StyleableIds.RecordingAudioAnimView_level -> level = ta.getInt(index, -1)
        }
    }

    // Moves the level up to maxLevel and back down to 1, ignoring the given value
    fun changeLevel(newLevel:Int){
        // A call that reaches a turning point only flips the flag, so the top value is held for
        // one extra call: starting from 5, the sequence is 6, 6, 5, 4, 3, 2, 1, 2.
        if(increasing){
            if(level < maxLevel){
                level++
            }else{
                increasing = false
            }
        }else{
            level--
            if(level == 1){
                increasing = true
            }
        }

        invalidate()
    }



    // Draws a center line and, on each side, up to `level` lines that get 6px shorter per step
    override fun onDraw(canvas: Canvas) {
        val top = paddingTop
        val bottom = measuredHeight - paddingBottom
        val left = paddingLeft
        val right = measuredWidth - paddingRight
        val centerX = left + (right - left).toFloat() / 2
        val startY = top.toFloat()
        val endY = bottom.toFloat()
        val h = bottom - top
        // The center bar is exactly maxLineHeight tall and centered in the padded area: with h=100
        // and maxLineHeight=60 it spans 20 to 80 below the top padding.
        canvas.drawLine(centerX, startY + (h - maxLineHeight) / 2f, centerX, endY - (h - maxLineHeight) / 2f, paint)
        for (i in 0..(level - 1)) {
            val x = centerX - lineInterval * (i + 1)
            // Bar i loses 3px at each end, so its length is maxLineHeight - 6*(i+1). With
            // maxLineHeight=60 the first bar spans 23 to 77.
            val startW = startY + (h - maxLineHeight + 6 * (i + 1)) / 2f
            val endy = endY - (h - maxLineHeight + 6 * (i + 1)) / 2f
            // The length turns negative once 6*(i+1) exceeds maxLineHeight. For 60, at most ten
            // bars per side are drawn, and the last has zero length.
            if (endy - startW < 0) {
                break
            } else {
                canvas.drawLine(x, startW, x, endy, paint)
            }
        }
        // This mirrors the left loop. Both start one interval away from centerX.
        for (i in 0..(level - 1)) {
            val x = centerX + lineInterval * (i + 1)
            val startW = startY + (h - maxLineHeight + 6 * (i + 1)) / 2f
            val endy = endY - (h - maxLineHeight + 6 * (i + 1)) / 2f
            if (endy - startW < 0) {
                break
            } else {
                canvas.drawLine(x, startW, x, endy, paint)
            }
        }
    }
}
