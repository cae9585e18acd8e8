/*
 * Posts notifications on one low-importance channel: an ongoing progress notification whose custom
 * layout is rewritten in place, and plain notices that open an activity when tapped. Call
 * showProgressNotification first and keep the Notification it returns. updateNotificationProgress
 * then takes that object and sends a negative value to cancel, a value above 100 to a one-time
 * indeterminate spinner, and 0 to 100 to a determinate bar. The static statuses set is shared
 * across all calls and records which progress notifications already show the spinner.
 */
package com.syrivan.manager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.syrivan.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Static helpers that post and update status-bar notifications through the context from
 * SyrivanContext.getContext(). Each notification is posted with its own hashCode as the id, so
 * later updates or cancels must pass the same Notification instance.
 */
public class SyrivanNotificationManager {

    /**
     * Ids (notification hashCodes) that already switched to the spinner. An id is removed only
     * when a negative progress cancels that notification. It is a plain HashSet, so concurrent
     * calls from several threads are not synchronized.
     */
    public static Set<Integer> statuses = new HashSet<Integer>();

    /**
     * The same id goes to createNotificationChannel and to Notification.Builder, so every
     * notification built here lands on this one channel.
     */
    private static final String CHANNEL_ID = "syrivan";

// =================================== PUBLIC METHODS ===================================


    public static Notification showProgressNotification(Class targetActivityClass, String contentTitle, Bundle extras) {

        long when = System.currentTimeMillis();

        Context context = SyrivanContext.getContext();
        // The cancellable_progress layout becomes the notification's content view.
        // updateNotificationProgress later writes into its downloadProgress and progressText views
        // through notification.contentView.
        Notification notification = builder(context).setSmallIcon(android.R.drawable.stat_sys_download).setTicker(contentTitle).setWhen(when)
                .setCustomContentView(new RemoteViews(context.getPackageName(), R.layout.cancellable_progress)).build();
        // An ongoing event cannot be swiped away by the user while the download runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        Intent notificationIntent = new Intent(context, targetActivityClass);
        notificationIntent.putExtras(extras);

        // The raw Class parameter may name a Service or an Activity, and each needs a different
        // PendingIntent factory. The notification's hashCode is the request code, so each progress
        // notification gets its own PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras on a
        // matching one, and recent Android requires a mutability flag such as FLAG_IMMUTABLE.
        if (Service.class.isAssignableFrom(targetActivityClass))
        {
            notification.contentIntent = PendingIntent.getService(context, notification.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            notification.contentIntent = PendingIntent.getActivity(context, notification.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Auto-cancel removes the notification when the user taps it, even though it is also
        // marked ongoing.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        nm.notify(notification.hashCode(), notification);

        return notification;
    }

    public static void updateNotificationProgress(Notification notification, int progress, String progressDescription) {

        NotificationManager nm = (NotificationManager) SyrivanContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (notification != null) {

            // Example: -1 cancels the notification and forgets its id. 150 switches to the spinner
            // once. 42 shows a bar at 42 of 100. A null notification is ignored.
            if (progress < 0) {
                statuses.remove(notification.hashCode());
                nm.cancel(notification.hashCode());
            } else if (progress > 100){
                // This guard makes the spinner switch happen once per id. Later values above 100
                // do nothing, so a new description passed with them is not shown.
                if (!statuses.contains(notification.hashCode())) {
                    notification.icon = R.drawable.stat_spinner;
                    notification.contentView.setProgressBar(R.id.downloadProgress, 100, 0, true);
                    notification.contentView.setTextViewText(R.id.progressText, progressDescription);
                    nm.notify(notification.hashCode(), notification);
                    statuses.add(notification.hashCode());
                }
            } else if (progress <= 100){
                notification.contentView.setProgressBar(R.id.downloadProgress, 100, progress, false);
                notification.contentView.setTextViewText(R.id.progressText, progressDescription);
                nm.notify(notification.hashCode(), notification);
            }
        }
    }

    /**
     * The body is identical to notify. The request code is the builder's hashCode, and
     * FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent before creating the new one.
     * The posted id is the new notification's hashCode, so each call adds a separate entry instead
     * of replacing an earlier one.
     */
    public static void notifyProgressComplete(Class<? extends Activity> targetActivityClass, String contentTitle, String contentText, Bundle extras)
    {
        int icon = R.drawable.ic_app;
        long when = System.currentTimeMillis();

        Context context = SyrivanContext.getContext();
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = builder(context).setSmallIcon(icon).setTicker(contentTitle).setWhen(when);

        Intent notificationIntent = new Intent(context, targetActivityClass);
        notificationIntent.putExtras(extras);
        notificationIntent.addCategory(Intent.CATEGORY_INFO);

        PendingIntent pi = PendingIntent.getActivity(context, builder.hashCode(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = builder.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(pi).build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notification.hashCode(), notification);
    }


    /**
     * Same steps as notifyProgressComplete: the CATEGORY_INFO intent carries the extras and opens
     * targetActivityClass, and the notification disappears when tapped.
     */
    public static void notify(Class<? extends Activity> targetActivityClass, String contentTitle, String contentText, Bundle extras)
    {
        int icon = R.drawable.ic_app;
        long when = System.currentTimeMillis();

        Context context = SyrivanContext.getContext();
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = builder(context).setSmallIcon(icon).setTicker(contentTitle).setWhen(when);

        Intent notificationIntent = new Intent(context, targetActivityClass);
        notificationIntent.putExtras(extras);
        notificationIntent.addCategory(Intent.CATEGORY_INFO);

        PendingIntent pi = PendingIntent.getActivity(context, builder.hashCode(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = builder.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(pi).build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notification.hashCode(), notification);
    }

    /**
     * cancelAll also removes ongoing progress notifications, but statuses is not cleared, so their
     * ids stay recorded.
     */
    public static void clearAllNotifications() {

        NotificationManager nm = (NotificationManager)SyrivanContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        nm.cancelAll();
    }

    /**
     * A builder on the app's notification channel, which creating again leaves as it is.
     */
    private static Notification.Builder builder(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // IMPORTANCE_LOW shows notifications without sound. The user-visible channel name comes
        // from the app_name string.
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        return new Notification.Builder(context, CHANNEL_ID);
    }

}
