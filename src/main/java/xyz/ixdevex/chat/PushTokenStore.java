/* Keeps the latest FCM token for the page, which may load after it came. */
package xyz.ixdevex.chat;

import android.content.Context;
import android.content.SharedPreferences;

public final class PushTokenStore {

    private PushTokenStore() {
    }

    public static void saveToken(Context context, String token) {
        prefs(context).edit().putString("fcm_token", token).apply();
    }

    public static String getToken(Context context) {
        return prefs(context).getString("fcm_token", null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("push", Context.MODE_PRIVATE);
    }
}
