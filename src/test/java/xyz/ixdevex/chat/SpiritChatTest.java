/*
 * Robolectric tests drive the app through its entry points: pushes are built as RemoteMessage data
 * maps and fed to the messaging service, and results are read back from the shadow
 * NotificationManager and the shadow WebView. Activity tests launch MainActivity fully resumed, so
 * it is live and in the foreground while the controller is open. Replacement and cancellation are
 * checked by the count of posted notifications, not by inspecting tags.
 */
package xyz.ixdevex.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SpiritChatTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    private final ShadowNotificationManager posted = shadowOf(nm);

    /**
     * Arguments alternate key and value; an odd count would index past the end. Each call builds a
     * new service instance.
     */
    private void push(String... pairs) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("test");
        for (int i = 0; i < pairs.length; i += 2) {
            message.addData(pairs[i], pairs[i + 1]);
        }
        Robolectric.setupService(SpiritFirebaseMessagingService.class).onMessageReceived(message.build());
    }

    /**
     * Requires exactly one posted notification overall, so a second push that replaced the first
     * still passes, while an extra one fails.
     */
    private Notification assertOnly(String channel, String title, String text) {
        assertEquals(1, posted.size());
        Notification n = posted.getAllNotifications().get(0);
        assertEquals(channel, n.getChannelId());
        assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
        return n;
    }

    private static ActivityController<MainActivity> launch() {
        // setup runs the lifecycle through onResume, so foreground is already true.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static ShadowWebView web(ActivityController<MainActivity> c) {
        return shadowOf((WebView) c.get().findViewById(R.id.webview));
    }

    @Test
    public void appCreatesChannelsNamedFromStrings() {
        // The channels come from the application's startup, which runs before each test; the calls
        // channel must be allowed to bypass Do Not Disturb.
        assertEquals("Messages", nm.getNotificationChannel("messages").getName());
        assertTrue(nm.getNotificationChannel("calls").canBypassDnd());
    }

    @Test
    public void pageLoadHidesProgressAndHandsSavedToken() {
        PushTokenStore.saveToken(app, "saved");
        try (ActivityController<MainActivity> c = launch()) {
            View progress = c.get().findViewById(R.id.progress);
            assertEquals(MainActivity.SITE_URL, web(c).getLastLoadedUrl());
            // The shadow loads no real page, so the client callback is invoked directly; its view
            // argument is unused.
            web(c).getWebViewClient().onPageFinished(null, MainActivity.SITE_URL);
            assertEquals(View.GONE, progress.getVisibility());
            assertTrue(web(c).getLastEvaluatedJavascript().contains("\"saved\""));
        }
    }

    @Test
    public void newTokenIsSavedAndSentToLivePage() {
        try (ActivityController<MainActivity> c = launch()) {
            // A token holding a double quote checks the escaping: the script must contain "a\"b".
            Robolectric.setupService(SpiritFirebaseMessagingService.class).onNewToken("a\"b");
            assertEquals("a\"b", PushTokenStore.getToken(app));
            assertTrue(web(c).getLastEvaluatedJavascript().contains("\"a\\\"b\""));
        }
    }

    @Test
    public void whileResumedOnlyCallsPost() {
        try (ActivityController<MainActivity> c = launch()) {
            // While the activity is resumed the message push must post nothing, yet the call push
            // still posts.
            push("type", "push.message", "title", "t");
            push("type", "push.dm.call", "channel_id", "v", "title", "Ann", "body", "calling");
            assertOnly("calls", "Ann", "calling");
            c.pause();
            assertFalse(MainActivity.isWebViewForeground());
        }
    }

    @Test
    public void messageTitleFallsBackAndNewerPushOfChannelReplaces() {
        push("type", "push.message", "channel", "c1", "title", "old");
        // Same channel tag c1 as the previous push, so it replaces it; the empty title falls back
        // to the author id.
        push("type", "push.message", "channel", "c1", "title", "", "author", "u42", "body", "hi");
        assertOnly("messages", "u42", "hi");
    }

    @Test
    public void friendRequestsUseUsernameOrAppName() {
        push("type", "push.fr.receive", "username", "ann");
        assertOnly("messages", "ann", "sent you a friend request");
        // Neither friend request push carries a channel, so both share the same tag and id and
        // this one replaces the first; with no username the title is the app name.
        push("type", "push.fr.accept");
        assertOnly("messages", "SpiritChat", "accepted your friend request");
    }

    @Test
    public void genericPostsWhenImageCannotLoad() {
        // The file URL names a missing file, so openStream fails with an IOException and the
        // notification is posted without a picture.
        push("type", "push.generic", "title", "T", "body", "B", "image", "file:///missing.png");
        assertOnly("messages", "T", "B");
    }

    @Test
    public void callHasAnswerAndFallbacksAndEndedCancels() {
        push("type", "push.dm.call", "channel_id", "v1", "initiator_id", "u7");
        // No title or body was sent, so the default strings appear.
        Notification.Action answer = assertOnly("calls", "Incoming call", "Tap to answer").actions[0];
        assertEquals("Answer", answer.title);
        // The shadow exposes the Intent stored in the PendingIntent so its extras can be read.
        Intent intent = shadowOf(answer.actionIntent).getSavedIntent();
        assertEquals("v1", intent.getStringExtra("channel_id"));
        assertEquals("u7", intent.getStringExtra("initiator_id"));
        // Upper-case TRUE checks that the ended flag is read case-insensitively; the cancel leaves
        // nothing posted.
        push("type", "push.dm.call", "channel_id", "v1", "ended", "TRUE");
        assertEquals(0, posted.size());
    }
}
