/*
 * Base for fluent drawable builders; the self-typed parameter lets drawable() return the subclass,
 * so chained calls keep the subclass's methods.
 */
package com.baijiayun.bjyutils.drawable

import android.graphics.drawable.Drawable

abstract class DrawableWrapperBuilder<T : DrawableWrapperBuilder<T>>
{
    protected var drawable: Drawable? = null

    fun drawable(drawable: Drawable): T
    {
        this.drawable = drawable
        return this as T
    }

    abstract fun build(): Drawable
}
