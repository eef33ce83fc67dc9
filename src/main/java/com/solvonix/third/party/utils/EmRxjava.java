package com.solvonix.third.party.utils;

import android.util.Log;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Subscriber for chains that do their work in doOnNext: it only starts them, and logs an error
 * instead of letting it crash the app.
 */
public class EmRxjava<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        Log.e("EmRxjava", "chain failed", e);
    }

    @Override
    public void onComplete() {
    }
}
