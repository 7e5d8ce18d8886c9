/*
 * Receives the alarm set by NoMotionHelper. When the driving user is still in a driving status but
 * the vehicle is not moving, it opens HomeActivity in a fresh task with an alert extra.
 */
package com.pellenex.eld.events.rules.motion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellenex.eld.home.HomeActivity;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.webservice.user.User;

public class NoMotionTimeoutReceiver extends BroadcastReceiver {

    private static final String TAG = NoMotionTimeoutReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent){
        askToContinueInDriving(context);
    }

    private void askToContinueInDriving(Context context){

        boolean isDriving;
        User currentUser = User.getDrivingUser();

        isDriving = (currentUser != null && currentUser.isDriving());

        // Conditions are checked again when the alarm fires, since they may have changed during
        // the delay; a moving vehicle or a non-driving user means no prompt.
        if(!isDriving || TruckData.getInstance().isVehicleInMotion()) return;


        Intent homeIntent = new Intent(context, HomeActivity.class);
        // NEW_TASK is required to start an activity from a receiver context; CLEAR_TASK first
        // drops any activities already in that task.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        homeIntent.putExtra("extra_show_alert", 42);
        context.startActivity(homeIntent);
    }

}
