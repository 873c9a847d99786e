/*
 * Wraps a content view in a chained selector that finds child views by id and applies text,
 * colour, background, image or click handling to the one currently selected. Each id lookup goes
 * through a per-instance cache, so repeated id calls with the same id reuse one View instead of
 * searching the tree again. Every setter acts on the view chosen by the latest id call, so id must
 * come first.
 */
package com.baijiayun.bjyutils.query;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.baijiayun.bjyutils.kt.UtilsKt;
import com.bumptech.glide.Glide;

import io.reactivex.Observable;

/**
 * none-thread-safe
 */
@Deprecated
public class QueryPlus extends Query {

    /**
     * Maps view ids to views found under the content view; entries stay until clearRefCache, so id
     * keeps returning the same View instance.
     */
    private SparseArray<View> viewRefCache;

    private QueryPlus(View contentView) {
        super(contentView);
        viewRefCache = new SparseArray<>();
    }

    public static QueryPlus with(View contentView) {
        return new QueryPlus(contentView);
    }

    @Override
    public QueryPlus id(int id) {
        // reuse the cached view for this id, otherwise look it up and cache it
        View v = viewRefCache.get(id);
        // A miss also happens when an earlier lookup found nothing, because a stored null reads
        // back as null and triggers a fresh search.
        if (v == null) {
            super.id(id);
            viewRefCache.put(id, super.view());
        } else {
            // Setting the inherited field directly lets later calls act on the cached view just as
            // they would after a fresh lookup.
            view = v;
        }
        return this;
    }

    public Observable<Integer> clicks() {
        // Fails fast when no view has been selected by id.
        if (view == null)
            throw new NullPointerException("view == null");
        return UtilsKt.clicks(view);
    }

    public QueryPlus background(@ColorInt int color) {
        view.setBackgroundColor(color);
        return this;
    }

    public QueryPlus background(Drawable background) {
        ViewCompat.setBackground(view, background);
        return this;
    }

    public QueryPlus setTextColor(@ColorInt int color) {
        // A selection that is not a TextView is skipped and the chain continues.
        if (view != null && view instanceof TextView && contentView().getContext() != null)
            ((TextView) view).setTextColor(color);
        return this;
    }

    public QueryPlus textColor(@ColorRes int colorRes) {
        if (view != null && view instanceof TextView && contentView().getContext() != null)
            ((TextView) view).setTextColor(ContextCompat.getColor(contentView().getContext(), colorRes));
        return this;
    }

    @Override
    public QueryPlus text(CharSequence text) {
        super.text(text);
        return this;
    }

    @Override
    public QueryPlus text(@StringRes int stringId) {
        // The string resource is resolved through the content view's context before it is set.
        if (view != null && view instanceof TextView && contentView().getContext() != null)
            ((TextView) view).setText(contentView().getContext().getString(stringId));
        return this;
    }

    public QueryPlus setBitmap(Bitmap bitmap) {
        if (view != null && view instanceof ImageView)
            ((ImageView) view).setImageBitmap(bitmap);
        return this;
    }

    public QueryPlus image(Context context, String url) {
        // Other view types start no load, and the Glide request is scoped to the passed context
        // rather than the content view's.
        if (view instanceof ImageView) {
            Glide.with(context)
                    .load(url)
                    .into((ImageView) view);
        }
        return this;
    }

    /**
     * if use Query or this in ViewHolder, clear caches first make sure release resource
     */
    public void clearRefCache() {
        viewRefCache.clear();
    }
}
