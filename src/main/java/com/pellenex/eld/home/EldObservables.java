/*
 * Application-wide event bus built from RxJava PublishSubjects. Each subject is private and
 * exposed as a public Observable, so other code can only subscribe through the field and emit
 * through this class's methods. A PublishSubject delivers an item only to observers subscribed
 * when it is emitted, with no replay, so late subscribers miss earlier signals. Most methods emit
 * true as a bare trigger; dongle status carries the connection flag and the rules update carries
 * the HosRule.
 */
package com.pellenex.eld.home;

import com.pellenex.eld.webservice.user.HosRule;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import timber.log.Timber;

public class EldObservables {

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static EldObservables instance;

    private PublishSubject<Boolean> dongleStatusSubject = PublishSubject.create();
    public Observable<Boolean> dongleStatusObservable = dongleStatusSubject;

    private PublishSubject<Boolean> reloadEldDataSubject = PublishSubject.create();
    public Observable<Boolean> reloadEldDataObservable = reloadEldDataSubject;

    private PublishSubject<Boolean> violationsUpdatedSubject = PublishSubject.create();
    public Observable<Boolean> violationsUpdatedObservable = violationsUpdatedSubject;

    private PublishSubject<Boolean> malfunctionUpdatedSubject = PublishSubject.create();
    public Observable<Boolean> malfunctionUpdatedObservable = malfunctionUpdatedSubject;

    private PublishSubject<Boolean> eldDataSyncDoneSubject = PublishSubject.create();
    public Observable<Boolean> eldDataSyncDoneObservable = eldDataSyncDoneSubject;

    private PublishSubject<Boolean> protocolStatusSubject = PublishSubject.create();
    public Observable<Boolean> protocolStatusObservable = protocolStatusSubject;

    private PublishSubject<Boolean> clearNoMotionDialogSubject = PublishSubject.create();
    public Observable<Boolean> clearNoMotionDialogObservable = clearNoMotionDialogSubject;

    private PublishSubject<HosRule> hosRulesUpdateSubject = PublishSubject.create();
    public Observable<HosRule> hosRulesUpdateObservable = hosRulesUpdateSubject;

    private PublishSubject<Boolean> userMostRecentEventCacheSubject = PublishSubject.create();
    public Observable<Boolean> userMostRecentEventCacheObservable = userMostRecentEventCacheSubject;


    /**
     * The null check and assignment are not synchronized.
     */
    public static EldObservables getInstance() {
        if (instance == null)
            instance = new EldObservables();
        return instance;
    }

    /**
     * Delivers the new connection state to current subscribers only.
     */
    public void updateDongleStatus(boolean isConnected) {
        dongleStatusSubject.onNext(isConnected);
    }

    public void reloadEldData() {
        reloadEldDataSubject.onNext(true);
    }

    public void violationsUpdated() {
        violationsUpdatedSubject.onNext(true);
    }

    public void onEldDataSyncDone() {
        eldDataSyncDoneSubject.onNext(true);
    }

    public void onProtocolStatusUpdated() {
        protocolStatusSubject.onNext(true);
    }

    public void clearNoMotionDialog() {
        clearNoMotionDialogSubject.onNext(true);
    }

    public void hosRulesUpdate(HosRule rule) {
        hosRulesUpdateSubject.onNext(rule);
    }

    public void userMostRecentEventReset(){
        Timber.d("userMostRecentEventReset()");
        userMostRecentEventCacheSubject.onNext(true);
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private EldObservables() {
    }
}
