/*
 * Registers the two high-importance channels that pushes are posted to. The messages channel
 * vibrates and shows a badge. The calls channel plays the device ringtone, can sound through Do
 * Not Disturb and shows its full content on the lock screen.
 */
package xyz.ixdevex.chat;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;

/** Notification channels for FCM on Android 8+. */
public class SpiritChatApp extends Application {

    public static final String CHANNEL_MESSAGES = "messages";
    public static final String CHANNEL_CALLS = "calls";

    /**
     * This runs before any activity or service of the app is created, so both channels exist by
     * the time a push arrives.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ensureNotificationChannels();
    }

    private void ensureNotificationChannels() {
        NotificationManager nm = getSystemService(NotificationManager.class);
        // Without a notification manager no channel can be made, so the method returns quietly.
        if (nm == null) {
            return;
        }
        NotificationChannel messages = new NotificationChannel(
                CHANNEL_MESSAGES,
                getString(R.string.channel_messages_name),
                NotificationManager.IMPORTANCE_HIGH);
        messages.setDescription(getString(R.string.channel_messages_desc));
        messages.enableVibration(true);
        messages.setShowBadge(true);

        // Using the ringtone URI with ringtone usage makes the calls channel ring like a phone
        // call rather than play a short chime.
        Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        NotificationChannel calls = new NotificationChannel(
                CHANNEL_CALLS,
                getString(R.string.channel_calls_name),
                NotificationManager.IMPORTANCE_HIGH);
        calls.setDescription(getString(R.string.channel_calls_desc));
        calls.enableVibration(true);
        calls.setSound(ringUri, attrs);
        calls.setBypassDnd(true);
        calls.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        // Creating a channel whose id already exists does not change its importance or sound, so
        // later edits to these settings only reach fresh installs.
        nm.createNotificationChannel(messages);
        nm.createNotificationChannel(calls);
    }
}
