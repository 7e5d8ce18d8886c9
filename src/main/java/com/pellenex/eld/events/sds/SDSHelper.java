/*
 * Watches engine power events broadcast locally by other parts of the app and decides when a
 * driver in personal use or yard moves must be prompted. A single instance is created by init,
 * listens between start and stop, and passes the decision to the registered SDSInterface, or opens
 * HomeActivity when none is registered. The only state kept between events is
 * mWasEngineShutdownDuringSDC. An engine power event with another code sets it while the user is
 * in PU/YM. A later power event whose code matches the OFF or SB duty status id then triggers the
 * prompt. A PU/YM indication with code DEF clears it, and so does any duty status change.
 */
package com.pellenex.eld.events.sds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.pellenex.eld.home.HomeActivity;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.events.enums.EventType;
import com.pellenex.eld.webservice.user.User;

import timber.log.Timber;

public class SDSHelper {

    public static final String TAG = SDSHelper.class.getSimpleName();
    /**
     * Shared instance; getInstance returns null until init has been called.
     */
    static SDSHelper mInstance;

    public static final String NEW_ENGINE_EVENT = "com.pellenex.eld.events.sds.NEW_ENGINE_EVENT";
    public static final String EXTRA_EVENT = "com.pellenex.eld.events.sds.EXTRA_EVENT";
    public static final String EXTRA_HANDLE_SDS = "com.pellenex.eld.events.sds.EXTRA_HANDLE_SDS";

    Context context;
    Handler handler;

    /**
     * Once set, the flag stays set after the prompt is posted; only the PU/YM DEF indication and
     * duty status change branches in handleNewEvent reset it.
     */
    boolean mWasEngineShutdownDuringSDC = false;

    SDSInterface sdsInterface;

    BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // filterEquals also compares data, type, class, package and categories, so only a bare
            // NEW_ENGINE_EVENT intent with the event as an extra is handled.
            if (intent.filterEquals(new Intent(NEW_ENGINE_EVENT))) {
                Event event = (Event) intent.getSerializableExtra(EXTRA_EVENT);
                handleNewEvent(event);
            }
        }
    };


    /**
     * Only the first call creates the instance; later calls are ignored and the first context is
     * kept.
     */
    public static void init(final Context context) {
        if (mInstance == null) {
            mInstance = new SDSHelper(context);
        }
    }

    public static SDSHelper getInstance() {
        return mInstance;
    }

    public SDSHelper(final Context context) {
        this.context = context;
        // The Handler binds to the looper of the constructing thread, so the delayed prompt runs
        // on that thread.
        handler = new Handler();
    }



    /**
     * Must follow init; events sent before start or after stop are not received.
     */
    public void start() {
        registerReceiver();
    }

    public void stop() {
        unregisterReceiver();
    }

    public void setInterface(SDSInterface sdsInterface) {
        this.sdsInterface = sdsInterface;
    }

    public void removeInterface() {
        sdsInterface = null;
    }

    private void registerReceiver(){
        if (context == null) return;

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.registerReceiver(eventReceiver, new IntentFilter(NEW_ENGINE_EVENT));
    }

    private void unregisterReceiver(){
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.unregisterReceiver(eventReceiver);
    }


    private void handleNewEvent(Event event) {
        User user = User.getPrimaryUser();
        if (event != null && user != null) {

            // Type and code arrive as strings and must parse as integers; Integer.parseInt throws
            // NumberFormatException otherwise.
            int eventType = Integer.parseInt(event.getEventType());
            int eventCode = Integer.parseInt(event.getEventCode());

            Timber.w("onCreateEvent - eventType " + eventType + " / " + "eventCode " + eventCode + " / " + "mWasEngineShutdownDuringSDC " + mWasEngineShutdownDuringSDC);

            if (eventType == EventType.EVENT_TYPE_CMV_ENGINE_POWER_ACTIVITY.getId() ) {

                // For engine power events the code is compared against the OFF and SB duty status
                // ids; a match while the flag is set posts the PU/YM prompt.
                if (eventCode == DutyStatus.DUTY_STATUS_OFF.getId() || eventCode == DutyStatus.DUTY_STATUS_SB.getId()) {

                    if(mWasEngineShutdownDuringSDC){
                        Timber.w("SDS : handleYmPuOnEngineActivity Engine PowerUp On SDS after Shudown");
                        // The prompt runs 2000 ms (two seconds) later on the handler.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handleYmPuOnEngineActivity();
                            }
                        }, 2000);
                    }

                }else if( user.isInPersonalUseOrYardMoves() ) {

                    // Any other engine power code while the user is in PU or YM sets the flag; in
                    // any other status the event is ignored.
                    Timber.w( "SDS : handleYmPuOnEngineActivity Engine Shutdown On SDS");

                    /** YM / PU mode and driver has shut down the engine */
                    mWasEngineShutdownDuringSDC = true;

                }

        }else if(eventType == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId() &&
            eventCode == DutyStatus.DUTY_STATUS_DEF.getId()){
            Timber.w("SDS : handleYmPuOnEngineActivity DUTY_STATUS_DEF");
            // isDialogContinuePuYmVisible already checks sdsInterface for null, so the dismiss
            // call only runs when an interface is registered.
            if(isDialogContinuePuYmVisible()) {
                sdsInterface.dismissDialogContinuePuYmVisible();
            }
            /** resume PU YM */
            mWasEngineShutdownDuringSDC = false;
        }else if(eventType == EventType.EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS.getId()){
            Timber.w("SDS : handleYmPuOnEngineActivity EVENT_TYPE_CHANGE_IN_DRIVER_DUTY_STATUS");
            /** reset PU YM */
            mWasEngineShutdownDuringSDC = false;
        }


        }
    }

    public boolean isDialogContinuePuYmVisible(){
        return sdsInterface != null && sdsInterface.isDialogContinuePuYmVisible();
    }

    public void handleYmPuOnEngineActivity(){
        if(sdsInterface!=null){
            sdsInterface.handleYmPuOnEngineActivity();
        }else{
            // With no screen registered, HomeActivity is started with EXTRA_HANDLE_SDS set.
            // NEW_TASK is used because the context need not be an activity, and CLEAR_TOP reuses
            // an existing HomeActivity instead of stacking another.
            Intent homeActivityIntent = new Intent(context, HomeActivity.class);
            homeActivityIntent.putExtra(EXTRA_HANDLE_SDS, true);
            homeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(homeActivityIntent);
        }
    }






}
