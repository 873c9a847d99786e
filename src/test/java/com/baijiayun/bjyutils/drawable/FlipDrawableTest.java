/*
 * Renders FlipDrawable, built through FlipDrawableBuilder, into a 4x4 bitmap and reads real pixels
 * back. The checks confirm that a red edge lands on the opposite side for each orientation.
 */
package com.baijiayun.bjyutils.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes canvas scaling actually change bitmap pixels, so getPixel sees the
 * flip.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlipDrawableTest {

    /** A 4x4 blue square with one red column (x == 0) or one red row (y == 0). */
    private static Drawable redEdge(boolean column) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int i = 0; i < 4; i++) {
            bitmap.setPixel(column ? 0 : i, column ? i : 0, Color.RED);
        }
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
    }

    private static Bitmap draw(Drawable drawable) {
        Bitmap out = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Bounds equal to the bitmap size put the flip centre at (2, 2), so pixel column or row x
        // ends up at 3 - x.
        drawable.setBounds(0, 0, 4, 4);
        drawable.draw(new Canvas(out));
        return out;
    }

    @Test
    public void mirrorsHorizontallyByDefaultAndVerticallyOnRequest() {
        // No orientation is given, so the builder's default takes the horizontal flip and moves
        // red column 0 to column 3.
        Bitmap horizontal = draw(new FlipDrawableBuilder().drawable(redEdge(true)).build());
        assertEquals(Color.RED, horizontal.getPixel(3, 1));
        assertEquals(Color.BLUE, horizontal.getPixel(0, 1));

        Bitmap vertical = draw(new FlipDrawableBuilder().drawable(redEdge(false))
                .orientation(LinearLayout.VERTICAL).build());
        // VERTICAL moves red row 0 to row 3 and leaves row 0 blue.
        assertEquals(Color.RED, vertical.getPixel(1, 3));
        assertEquals(Color.BLUE, vertical.getPixel(1, 0));

        // Building without a drawable throws NullPointerException.
        assertThrows(NullPointerException.class, () -> new FlipDrawableBuilder().build());
    }
}
