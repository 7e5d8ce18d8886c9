/*
 * Posts one status notification for each intent it receives, using either literal text or
 * string-resource ids carried as extras. Intents are handled one at a time on the IntentService
 * worker thread. onHandleIntent gets the notification manager, makes sure the channel exists on
 * API 26 and up, and picks which pair of extras to use. The resource-id overload resolves the ids
 * to text and hands off to the String overload, which builds a notification that opens
 * HomeActivity when tapped. Every post uses the same id, so a new notification replaces one that
 * is still showing.
 */
package com.pellenex.eld.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pellenex.eld.R;
import com.pellenex.eld.home.HomeActivity;

public class NotificationService extends IntentService {
    private static final String TAG = NotificationService.class.getSimpleName();

    /**
     * Notification Id
     */
    public static final int NOTIFICATION_ID = 119;

    public static final String EXTRA_MESSAGE = "extra_message";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_RES_MESSAGE = "extra_res_message";
    public static final String EXTRA_RES_TITLE = "extra_res_title";

    NotificationManager mNotificationManager;

    /**
     * Used both as the channel id and as the channel name that the user sees in the system
     * settings.
     */
    private String channelId = "NotificationServiceChannel";

    /**
     * The name given here is the name of the single worker thread that runs onHandleIntent.
     */
    public NotificationService() {
        // "SyncService" is name for worker thread
        super("SyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From API 26 a notification posted to a channel that does not exist is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every intent, but creating a channel with an id that already exists
            // does not add a second channel.
            mNotificationManager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = null;

        // The literal-text extras win over the resource extras. If neither pair is present,
        // notification stays null and nothing is posted. Since getStringExtra returns null for an
        // absent key, a title with no message posts with empty text.
        if (intent.hasExtra(EXTRA_TITLE) || intent.hasExtra(EXTRA_MESSAGE)) {
            notification = createNotification(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_MESSAGE));

        } else if (intent.hasExtra(EXTRA_RES_TITLE) || intent.hasExtra(EXTRA_RES_MESSAGE)) {
            int title = intent.getIntExtra(EXTRA_RES_TITLE, -1);
            int message = intent.getIntExtra(EXTRA_RES_MESSAGE, -1);
            // -1 marks a missing resource extra, and the app name takes its place. For example,
            // with only EXTRA_RES_TITLE set, the message line shows the app name.
            notification = createNotification(title == -1 ? R.string.app_name : title, message == -1 ? R.string.app_name : message);
        }

        if (null != notification) {
            // The fixed NOTIFICATION_ID of 119 makes each post replace the previous notification
            // rather than stack with it.
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    protected Notification createNotification(int titleRes, int messageRes) {
        return createNotification(getString(titleRes), getString(messageRes));
    }

    protected Notification createNotification(String title, String message) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for all posts, and
        // tapping brings up HomeActivity.
        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                new Intent(getApplicationContext(), HomeActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The vibrate pattern {0, 400, 200, 400} means no delay, 400 ms on, 200 ms off and then
        // 400 ms on. BigTextStyle shows the full message when the notification is expanded.
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setContentIntent(mPendingIntent)
                .setContentTitle(title).setContentText(message).setAutoCancel(true)
                .setVibrate(new long[]{0, 400, 200, 400})
                .setSound(alarmSound)
                .setSmallIcon(R.drawable.ic_stat_stone)
                .setChannelId(channelId)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message)).build();
        // Sets the same auto-cancel flag directly on the built notification, so a tap dismisses
        // it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

}
