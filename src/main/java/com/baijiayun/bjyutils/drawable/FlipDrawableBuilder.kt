/*
 * Fluent builder that passes a wrapped drawable and an orientation to FlipDrawable.
 */
package com.baijiayun.bjyutils.drawable

import android.graphics.drawable.Drawable
import android.widget.LinearLayout

class FlipDrawableBuilder : DrawableWrapperBuilder<FlipDrawableBuilder>()
{
    // Orientation is HORIZONTAL unless orientation() sets it.
    private var orientation = LinearLayout.HORIZONTAL
    /**
     * Any Int is stored here without a range check.
     */
    fun orientation(orientation: Int): FlipDrawableBuilder
    {
        this.orientation = orientation
        return this
    }

    override fun build(): Drawable
    {
        // Throws NullPointerException unless drawable() was called before build().
        return FlipDrawable(drawable!!, orientation)
    }
}
