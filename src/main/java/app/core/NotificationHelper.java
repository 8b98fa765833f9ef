/*
 * Posts and removes one ongoing notification with a custom layout; tapping it opens MainActivity.
 * Both methods use id 1001, so cancelNotification removes exactly what showNotification posted,
 * and showing it again replaces the existing one. On Android 8 and later the channel is created
 * before posting, as notifications there need a channel.
 */
package app.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import solmenia.app.translatez.activity.MainActivity;
import solmenia.app.translatez.R;

/**
 * Shows and cancels the persistent notification that opens the main activity.
 */
public abstract class NotificationHelper {


  public static void cancelNotification(Context context) {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    int notificationID = 1001;
    notificationManager.cancel(notificationID);
  }

  public static void showNotification(Context context) {
    int notificationID = 1001;
    String channelID = "CHANNEL_ID";
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Creating a channel whose id already exists does not add a second one, so this can run on
    // every show.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel mChannel = new NotificationChannel(channelID,  "translatez_channel",
              NotificationManager.IMPORTANCE_DEFAULT);
      mChannel.setDescription("Show input on notification bar");
      mChannel.enableLights(true);
      mChannel.setLightColor(Color.RED);
      mChannel.setShowBadge(false);
      if (notificationManager != null) {
        notificationManager.createNotificationChannel(mChannel);
      }
    }

    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_input);
    remoteViews.setImageViewResource(R.id.notificationIcon, R.drawable.ic_notification);

    // Ongoing and not auto-cancelled, so it stays until cancelNotification removes it.
    final NotificationCompat.Builder notificationBuilder =
            new NotificationCompat.Builder(context, channelID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContent(remoteViews)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setAutoCancel(false)
                    .setOngoing(true);
    Intent mainActivityIntent = new Intent(context, MainActivity.class);
    // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity instead of stacking a new one; the
    // boolean extra marks launches from here.
    mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    mainActivityIntent.putExtra("from_notification", true);
    // FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with request code 0;
    // FLAG_IMMUTABLE is required from Android 12.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

    notificationBuilder.setContentIntent(pendingIntent);
    if (notificationManager != null) {
      notificationManager.notify(notificationID, notificationBuilder.build());
    }
  }
}
