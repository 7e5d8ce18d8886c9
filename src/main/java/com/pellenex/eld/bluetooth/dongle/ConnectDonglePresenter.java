/*
 * Base for the dongle-connection presenter, holding every Rx subscription passed to subscribe in
 * one CompositeDisposable. onActivityStop disposes them all with clear rather than dispose, so the
 * container can still accept subscriptions after the next start.
 */
package com.pellenex.eld.bluetooth.dongle;

import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class ConnectDonglePresenter {

    private CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Returns its argument, so a caller can register a new stream and keep a reference to it in
     * one expression.
     */
    public Disposable subscribe(Disposable disposable) {
        subscriptions.add(disposable);
        return disposable;
    }

    public Disposable[] subscribe(Disposable... disposables) {
        subscriptions.addAll(disposables);
        return disposables;
    }

    public void onActivityStop() {
        subscriptions.clear();
    }


    public abstract void setupBluetooth();

    public abstract void connectDongle(EldBluetoothDevice dongle);

    public abstract void onActivityStart();

    public abstract void onEldDataSyncDone();
}
