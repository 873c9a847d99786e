/*
 * Holds one selected view at a time. id() looks the view up under the content view and stores it,
 * and the text() setters then act on that selection. Each call returns this, so calls chain.
 */
package com.baijiayun.bjyutils.query;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

/**
 * Finds views inside a content view by id and sets their content. none-thread-safe
 */
public class Query {

    private final View contentView;

    /**
     * The view selected by the last id() call; null when none is selected or the id was not found.
     */
    protected View view;

    public Query(View contentView) {
        this.contentView = contentView;
    }

    public Query id(int id) {
        view = contentView.findViewById(id);
        return this;
    }

    public View view() {
        return view;
    }

    public View contentView() {
        return contentView;
    }

    public Query text(CharSequence text) {
        // A missing id (null selection) or a view that is not a TextView is skipped silently
        // rather than throwing.
        if (view instanceof TextView)
            ((TextView) view).setText(text);
        return this;
    }

    public Query text(@StringRes int stringId) {
        if (view instanceof TextView)
            ((TextView) view).setText(stringId);
        return this;
    }
}
