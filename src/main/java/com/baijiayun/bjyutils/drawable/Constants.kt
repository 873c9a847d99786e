/*
 * Holds a shared default color as an Int converted from a Long literal.
 */
package com.baijiayun.bjyutils.drawable

class Constants
{
    companion object
    {
        const val DEFAULT_COLOR = 0xFFBA68C8.toInt()
    }
}
