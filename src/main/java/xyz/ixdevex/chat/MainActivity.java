/* The chat site in a WebView, which is handed the FCM token. */
package xyz.ixdevex.chat;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

public class MainActivity extends Activity {

    static final String SITE_URL = "https://chat.ixdevex.xyz/";

    /**
     * Holds the activity most recently created so static callers can reach its WebView; it is set
     * only after the page load has started and is volatile because broadcastTokenToWeb may read it
     * from another thread.
     */
    private static volatile MainActivity live;
    /**
     * True from onResume until onPause; isWebViewForeground reports this to callers outside the
     * activity.
     */
    private static volatile boolean foreground;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        View progress = findViewById(R.id.progress);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Runs after every finished page load, reloads included, so the stored token reaches each
        // fresh page even if it arrived before the page's listener existed.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
                String token = PushTokenStore.getToken(MainActivity.this);
                if (token != null) {
                    sendToken(token);
                }
            }
        });
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= 33) {
            requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 0);
        }
        webView.loadUrl(SITE_URL);
        live = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
    }

    @Override
    protected void onPause() {
        foreground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if still registered, so an older instance destroyed after a newer one was
        // created leaves the newer registration intact.
        if (live == this) {
            live = null;
        }
        super.onDestroy();
    }

    public static boolean isWebViewForeground() {
        return foreground;
    }

    public static void broadcastTokenToWeb(String token) {
        // Read once into a local so the null check and the use see the same instance; with no live
        // activity the token waits in the store for the next page load.
        MainActivity activity = live;
        if (activity != null) {
            activity.runOnUiThread(() -> activity.sendToken(token));
        }
    }

    private void sendToken(String token) {
        // JSONObject.quote emits a quoted, escaped JS string literal, so a token a"b becomes
        // "a\"b".
        webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('fcmtoken', {detail: "
                + JSONObject.quote(token) + "}))", null);
    }
}
