/* Notifications are tagged by chat channel: a newer push replaces the older, an ended call cancels. */
package xyz.ixdevex.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Objects;

/**
 * Each notification is keyed by its tag plus an id, and messages and calls use different ids, so a
 * message and a call for the same channel never replace each other.
 */
public final class NotificationHelper {

    private static final int ID_MESSAGE = 1;
    private static final int ID_CALL = 2;

    private NotificationHelper() {
    }

    /**
     * Every message opens MainActivity with request code 0 and no extras; posting again with the
     * same channel tag replaces the earlier message for that channel.
     */
    public static void showMessage(Context context, String channel, String title, String body,
            String image) {
        Notification.Builder builder = builder(context, SpiritChatApp.CHANNEL_MESSAGES, title, body)
                .setAutoCancel(true)
                .setContentIntent(open(context, new Intent(context, MainActivity.class), 0));
        // A null or empty URL skips the picture; the download runs on the caller's thread before
        // the notification is posted.
        if (image != null && !image.isEmpty()) {
            // A picture that can't be loaded is left out; the notification still posts.
            try (InputStream in = new URL(image).openStream()) {
                builder.setStyle(new Notification.BigPictureStyle()
                        .bigPicture(BitmapFactory.decodeStream(in)));
            } catch (IOException ignored) {
            }
        }
        manager(context).notify(channel, ID_MESSAGE, builder.build());
    }

    public static void showIncomingCall(Context context, String channelId, String initiatorId,
            String title, String body, boolean fullScreen) {
        // The request code comes from the channel id (0 for null), so calls on different channels
        // keep separate PendingIntents with their own extras rather than one being updated over
        // another.
        PendingIntent answer = open(context, new Intent(context, MainActivity.class)
                .putExtra("channel_id", channelId)
                .putExtra("initiator_id", initiatorId), Objects.hashCode(channelId));
        // Null title or body falls back to the string resources; an empty string is kept as is.
        Notification.Builder builder = builder(context, SpiritChatApp.CHANNEL_CALLS,
                title != null ? title : context.getString(R.string.incoming_call_title),
                body != null ? body : context.getString(R.string.incoming_call_body))
                .setCategory(Notification.CATEGORY_CALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .addAction(new Notification.Action.Builder(null,
                        context.getString(R.string.action_answer), answer).build());
        if (fullScreen) {
            // The answer intent doubles as the full-screen intent, with high priority requested.
            builder.setFullScreenIntent(answer, true);
        }
        manager(context).notify(channelId, ID_CALL, builder.build());
    }

    public static void cancelCall(Context context, String channelId) {
        // Removes only the call notification for this tag; a message posted for the same channel
        // stays because its id differs.
        manager(context).cancel(channelId, ID_CALL);
    }

    private static Notification.Builder builder(Context context, String channelId, String title,
            String body) {
        return new Notification.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_stat_spirit)
                .setColor(context.getColor(R.color.spirit_accent))
                .setContentTitle(title)
                .setContentText(body);
    }

    private static PendingIntent open(Context context, Intent intent, int requestCode) {
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent;
        // FLAG_IMMUTABLE stops the receiver from altering the intent.
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static NotificationManager manager(Context context) {
        return context.getSystemService(NotificationManager.class);
    }
}
