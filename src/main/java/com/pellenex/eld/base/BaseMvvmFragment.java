/*
 * Fragment base that collects RxJava subscriptions and disposes all of them in onPause.
 */
package com.pellenex.eld.base;

import android.support.v4.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BaseMvvmFragment extends Fragment {

    private CompositeDisposable subscriptions = new CompositeDisposable();

    public Disposable subscribe(Disposable subscription) {
        subscriptions.add(subscription);
        return subscription;
    }

    public Disposable[] subscribe(Disposable... subscriptions) {
        this.subscriptions.addAll(subscriptions);
        return subscriptions;
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear keeps the container usable, so subscriptions added on the next resume are still
        // tracked.
        subscriptions.clear();
    }
}
