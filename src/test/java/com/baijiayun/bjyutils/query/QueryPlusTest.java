/*
 * Checks QueryPlus on a root view. It covers selecting by id, setting text, text colour,
 * background and bitmap, and ignoring calls that do not fit the selected view. It also covers
 * loading an image file through Glide, with results delivered on the main looper.
 */
package com.baijiayun.bjyutils.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class QueryPlusTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void setsContentOnTheSelectedViews() {
        LinearLayout root = new LinearLayout(context);
        TextView text = new TextView(context);
        text.setId(1);
        ImageView image = new ImageView(context);
        image.setId(2);
        root.addView(text);
        root.addView(image);
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);

        QueryPlus query = QueryPlus.with(root);
        // setTextColor takes a colour value, while textColor below takes a colour resource id,
        // resolved here to white.
        query.id(1).text("hello").setTextColor(Color.RED);
        assertEquals("hello", text.getText().toString());
        assertEquals(Color.RED, text.getCurrentTextColor());
        // Each setter returns the query, so text, colour and background all apply to the same
        // selection.
        query.id(1).text(android.R.string.ok).textColor(android.R.color.white).background(Color.BLUE);
        assertEquals(context.getString(android.R.string.ok), text.getText().toString());
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        assertEquals(Color.BLUE, ((ColorDrawable) text.getBackground()).getColor());
        // On an ImageView, text() is ignored instead of failing.
        query.id(2).setBitmap(bitmap).text("ignored");
        assertSame(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());

        // An unknown id leaves the selection null, and clicks then throws NullPointerException
        // rather than returning an empty stream.
        query.id(99);
        assertNull(query.view());
        assertThrows(NullPointerException.class, query::clicks);
    }

    @Test
    public void loadsAnImageThroughGlide() throws Exception {
        File file = new File(context.getCacheDir(), "red.png");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FrameLayout root = new FrameLayout(context);
        ImageView image = new ImageView(context);
        image.setId(3);
        // Fixed 4x4 layout params give the ImageView a known size, so Glide's image request can go
        // ahead.
        root.addView(image, new FrameLayout.LayoutParams(4, 4));

        QueryPlus.with(root).id(3).image(context, file.getAbsolutePath());
        // Glide delivers the result through the main looper. The loop idles it and sleeps in real
        // time, up to 200 times at 20 ms (4 s), until a drawable is set.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(image.getDrawable());
    }
}
