/*
 * Draws a wrapped drawable mirrored by scaling the canvas by -1 on one axis about the exact centre
 * of its bounds. The scale sits inside a save/restore pair, so later drawing on the same canvas is
 * unaffected.
 */
package com.baijiayun.bjyutils.drawable

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper
import android.widget.LinearLayout

/**
 * Draws the wrapped drawable mirrored about the centre of its bounds: HORIZONTAL (0) swaps left
 * and right, VERTICAL (1) swaps top and bottom.
 */
class FlipDrawable(drawable: Drawable, private val orientation: Int) : DrawableWrapper(drawable)
{
    override fun draw(canvas: Canvas)
    {
        val saveCount = canvas.save()
        // Any orientation other than VERTICAL mirrors left to right.
        if (orientation == LinearLayout.VERTICAL)
        {
            canvas.scale(1f, -1f, bounds.exactCenterX(), bounds.exactCenterY())
        }
        else
        {
            canvas.scale(-1f, 1f, bounds.exactCenterX(), bounds.exactCenterY())
        }
        super.draw(canvas)
        canvas.restoreToCount(saveCount)
    }
}
