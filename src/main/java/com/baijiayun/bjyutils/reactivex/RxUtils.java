/*
 * Turns a view's clicks into an RxJava Observable. Each subscription installs its own click
 * listener and clears the view's listener when disposed.
 */
package com.baijiayun.bjyutils.reactivex;

import android.view.View;

import com.baijiayun.bjyutils.kt.UtilsKt;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

public class RxUtils {

    private RxUtils() {
    }

    /**
     * Emits the clicked view's id on each click. Subscribe on the main thread, otherwise the observer
     * gets an IllegalStateException; disposing removes the click listener.
     */
    public static Observable<Integer> clicks(final View view) {
        return new Observable<Integer>() {
            @Override
            protected void subscribeActual(Observer<? super Integer> observer) {
                // The disposable is built and handed to onSubscribe before the thread check, so
                // the observer holds a disposable even when the subscription goes no further.
                Disposable disposable = Disposables.fromAction(() -> view.setOnClickListener(null));
                observer.onSubscribe(disposable);
                // When checkMainThread returns false, no listener is installed and nothing is ever
                // emitted.
                if (!UtilsKt.checkMainThread(observer)) {
                    return;
                }
                view.setOnClickListener(v -> {
                    // Once disposed, no id is sent even if this listener is still attached.
                    if (!disposable.isDisposed()) {
                        observer.onNext(v.getId());
                    }
                });
            }
        };
    }
}
