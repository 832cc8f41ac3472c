package com.jalvedex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalvedex.PortalTest;
import com.jalvedex.base.EntryActivity;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/**
 * Notifications from the portal for the session's user, their click, and the start after boot.
 */
public class NotificationTest extends PortalTest {
    /**
     * Queues a notification for the user on the portal server; the server must answer 200. A
     * second field of 1 opens static_request and 2 opens static_mail, as the asserts show.
     */
    private static void queue(int uid, String notification) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("http://cn.portal.example/a/notify?uid=" + uid).openConnection();
        post.setDoOutput(true);
        try (OutputStream body = post.getOutputStream()) {
            body.write(notification.getBytes("UTF-8"));
        }
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void notificationOfTheUserShowsIsReplacedClearedAndOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user id is known only once the session is stored.
        await(() -> util.exist(NotifyingService.RMS_USERID));
        int uid = LangUtils.intValue(util.loads(util.read(NotifyingService.RMS_USERID)));
        queue(uid, "[\"Match\",1,\"Ann asks you to play\",\"\"]");
        queue(uid, "[\"Mail\",2,\"You have mail\",\"\"]");
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // Starting the service runs its first check without waiting an interval.
        Robolectric.buildService(NotifyingService.class).create().startCommand(0, 1);
        // All notifications share one id, so a later one replaces the shown one.
        await(() -> notifications.getNotification(NotifyingService.PAPAYA_NOTIFICATIONS) != null);
        Notification shown = notifications.getNotification(NotifyingService.PAPAYA_NOTIFICATIONS);
        assertEquals("Match", shadowOf(shown).getContentTitle());
        assertEquals("static_request", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("child_url"));

        // One interval later the next check fetches the mail notification and shows it under the
        // same id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NotifyingService.CHECK_INTERVAL));
        await(() -> "You have mail".equals(shadowOf(notifications.getNotification(NotifyingService.PAPAYA_NOTIFICATIONS)).getContentText()));
        Intent click = shadowOf(notifications.getNotification(NotifyingService.PAPAYA_NOTIFICATIONS).contentIntent).getSavedIntent();
        assertEquals(ClickService.class.getName(), click.getComponent().getClassName());

        // A check that finds the queue empty clears the notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NotifyingService.CHECK_INTERVAL));
        await(() -> notifications.getNotification(NotifyingService.PAPAYA_NOTIFICATIONS) == null);

        // The click goes through ClickService, which starts the entry with the child URL.
        Robolectric.buildService(ClickService.class, click).create().startCommand(0, 1);
        Intent entry = shadowOf(app).getNextStartedActivity();
        assertEquals("static_mail", entry.getStringExtra(EntryActivity.EXTRA_CHILD_URL));
        // The entry opens the child page as its own activity and removes the extra, so the page is
        // not opened again.
        EntryActivity shownEntry = Robolectric.buildActivity(EntryActivity.class, entry).setup().get();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("static_mail", page.getStringExtra("init_url"));
        assertNull(shownEntry.getIntent().getStringExtra(EntryActivity.EXTRA_CHILD_URL));
    }

    @Test
    public void bootStartsTheNotifyingService() {
        Application app = RuntimeEnvironment.getApplication();
        // Services started when the app came up are cleared, so the next one must come from the
        // boot broadcast.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotifyingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
