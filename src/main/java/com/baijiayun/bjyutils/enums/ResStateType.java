/*
 * Maps three view states to Android state attributes, each paired with an integer code that
 * valueOf(int) looks up.
 */
package com.baijiayun.bjyutils.enums;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

public enum ResStateType {
    enable(android.R.attr.state_enabled, 1),
    selected(android.R.attr.state_selected, 2),
    pressed(android.R.attr.state_pressed, 3);

    int state;
    int type;

    ResStateType(int state, int type) {
        this.state = state;
        this.type = type;
    }

    public int getState() {
        return state;
    }

    /**
     * Scans every constant for a matching code and returns null for any code other than 1, 2 or 3.
     */
    @Nullable
    @Contract(pure = true)
    public static ResStateType valueOf(int type) {
        for (ResStateType stateType : ResStateType.values()) {
            if (stateType.type == type)
                return stateType;
        }
        return null;
    }
}
