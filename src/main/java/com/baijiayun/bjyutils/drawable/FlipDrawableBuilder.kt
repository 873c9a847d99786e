package com.baijiayun.bjyutils.drawable

import android.graphics.drawable.Drawable

class FlipDrawableBuilder : DrawableWrapperBuilder<FlipDrawableBuilder>()
{
    private var orientation: Int
    fun orientation(orientation: Int): FlipDrawableBuilder
    {
        this.orientation = orientation
        return this
    }

    override fun build(): Drawable
    {
        // Throws if drawable() was never called.
        return FlipDrawable(drawable!!, orientation)
    }

    init
    {
        // Orientation is 0 unless orientation() sets it.
        orientation = 0
    }
}
