// Part of the Places stand-in (the Places SDK is not served): a served PendingResult whose result
// the stand-in has already computed. await() returns it on any thread, since it never blocks;
// callbacks get it on the main thread, as the served client delivers them.
package com.google.android.gms.location.places;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import java.util.concurrent.TimeUnit;

class ReadyResult<R extends Result> extends PendingResult<R> {

    private final R result;
    private boolean canceled;

    ReadyResult(R result) {
        this.result = result;
    }

    @Override public R await() { return result; }
    @Override public R await(long time, TimeUnit unit) { return result; }
    @Override public void cancel() { canceled = true; }
    @Override public boolean isCanceled() { return canceled; }

    @Override
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) callback.onResult(result);
            }
        });
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        setResultCallback(callback);
    }
}
