/*
 * Base for a started service that holds RxJava subscriptions until the service is destroyed.
 */
package com.pellenex.eld.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BaseMvvmService extends Service {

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
    public void onDestroy() {
        super.onDestroy();
        // Disposes every subscription added through either subscribe overload.
        subscriptions.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service can only be started.
        return null;
    }


}
