/*
 * Activity base that collects RxJava subscriptions in one CompositeDisposable and disposes them
 * all in onStop.
 */
package com.pellenex.eld.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BaseMvvmActivity extends AppCompatActivity {

    private CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns its argument so the call can wrap a subscription inline.
     */
    public Disposable subscribe(Disposable subscription) {
        subscriptions.add(subscription);
        return subscription;
    }

    public Disposable[] subscribe(Disposable... subscriptions) {
        this.subscriptions.addAll(subscriptions);
        return subscriptions;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // clear disposes everything added but keeps the container usable after a restart.
        subscriptions.clear();
    }
}
