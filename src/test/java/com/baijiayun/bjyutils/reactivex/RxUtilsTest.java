/*
 * Checks under Robolectric that the clicks observable emits the view's id when the view is clicked
 * and removes its click listener once disposed, and that subscribing to RxUtils.clicks from
 * another thread fails with IllegalStateException without adding a listener.
 */
package com.baijiayun.bjyutils.reactivex;

import static org.junit.Assert.assertFalse;

import android.view.View;

import com.baijiayun.bjyutils.kt.UtilsKt;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RxUtilsTest {

    @Test
    public void clicksEmitIdOnMainThreadOnly() throws Exception {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setId(7);
        TestObserver<Integer> observer = UtilsKt.clicks(view).test();
        view.performClick();
        observer.assertValue(7);
        observer.dispose();
        assertFalse(view.hasOnClickListeners());

        TestObserver<Integer> offMain = new TestObserver<>();
        // The new thread is not the main thread, so this subscription must error, and join makes
        // sure it has before the assertions run.
        Thread thread = new Thread(() -> RxUtils.clicks(view).subscribe(offMain));
        thread.start();
        thread.join();
        offMain.assertError(IllegalStateException.class);
        assertFalse(view.hasOnClickListeners());
    }
}
