/*
 * Receives Firebase Cloud Messaging events. A refreshed token is saved and passed to the main
 * activity, and each data message is routed by its "type" field to a notification helper. While
 * the WebView is in the foreground, only call pushes go through and every other type is dropped. A
 * call push either shows an incoming-call notification or, when it is marked ended, cancels it by
 * channel id.
 */
package xyz.ixdevex.chat;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class SpiritFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "SpiritFCM";

    @Override
    public void onNewToken(String token) {
        Log.i(TAG, "FCM token refreshed");
        PushTokenStore.saveToken(this, token);
        MainActivity.broadcastTokenToWeb(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // Only the data payload is read, so a push without data shows nothing.
        if (data == null || data.isEmpty()) {
            return;
        }

        String type = data.get("type");
        // Switching on a null String throws, so a missing type becomes "", which falls to the
        // default branch.
        if (type == null) {
            type = "";
        }

        // Calls are exempt so that a ringing call still alerts while the app is open.
        if (MainActivity.isWebViewForeground()
                && !"push.dm.call".equals(type)) {
            Log.d(TAG, "Skipping message banner — WebView foreground");
            return;
        }

        switch (type) {
            case "push.message":
                handleMessage(data);
                break;
            case "push.dm.call":
                handleCall(data);
                break;
            case "push.fr.receive":
                NotificationHelper.showMessage(this,
                        "friends",
                        data.containsKey("username") ? data.get("username") : getString(R.string.app_name),
                        getString(R.string.friend_request_received),
                        null);
                break;
            case "push.fr.accept":
                NotificationHelper.showMessage(this,
                        "friends",
                        data.containsKey("username") ? data.get("username") : getString(R.string.app_name),
                        getString(R.string.friend_request_accepted),
                        null);
                break;
            case "push.generic":
                NotificationHelper.showMessage(this, "generic",
                        data.get("title"),
                        data.get("body"),
                        data.get("image"));
                break;
            default:
                Log.d(TAG, "Unhandled FCM type: " + type);
                break;
        }
    }

    private void handleMessage(Map<String, String> data) {
        String channel = data.get("channel");
        String title = data.get("title");
        // The title falls back to author_name and then to author. For example, title "",
        // author_name missing and author "u42" gives "u42".
        if (title == null || title.isEmpty()) {
            title = data.get("author_name");
        }
        String body = data.get("body");
        String image = data.get("image");
        NotificationHelper.showMessage(this, channel,
                title != null && !title.isEmpty() ? title : data.get("author"),
                body,
                image);
    }

    private void handleCall(Map<String, String> data) {
        String channelId = data.get("channel_id");
        String initiatorId = data.get("initiator_id");
        // String.valueOf turns a missing value into "null", so only a case-insensitive "true"
        // counts as ended.
        boolean ended = "true".equalsIgnoreCase(String.valueOf(data.get("ended")));
        String title = data.get("title");
        String body = data.get("body");

        if (ended) {
            NotificationHelper.cancelCall(this, channelId);
            return;
        }

        // A call in the foreground is only logged here; the notification below is still posted.
        if (MainActivity.isWebViewForeground()) {
            Log.d(TAG, "Call while foreground — heads-up only (in-app overlay via WS)");
        }

        NotificationHelper.showIncomingCall(this, channelId, initiatorId, title, body, false);
    }
}
