/*
 * Checks that ResStateType.valueOf maps type numbers 1, 2 and 3 to the enabled, selected and
 * pressed state attributes, and returns null for any other number.
 */
package com.baijiayun.bjyutils.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ResStateTypeTest {

    @Test
    public void looksUpTheStateAttributeByType() {
        assertEquals(android.R.attr.state_enabled, ResStateType.valueOf(1).getState());
        assertEquals(android.R.attr.state_selected, ResStateType.valueOf(2).getState());
        assertEquals(android.R.attr.state_pressed, ResStateType.valueOf(3).getState());
        assertNull(ResStateType.valueOf(4));
    }
}
