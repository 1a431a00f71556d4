/*
 * Checks whether starting Main against a local server that publishes a version code posts an
 * update notification. Each run starts the server, starts Main, polls the notification manager,
 * and stops the server, so the calls run one after another on the same port.
 */
package norletro.game.com.Managers;

import static norletro.game.com.App.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import norletro.game.com.Activities.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class SystemManagerUpdateTest {

    /** Notifications posted within two seconds of a start, against a server publishing that version. */
    private static int notificationsAfterStart(int published) throws Exception {
        HttpServer server = UpdateServer.start(8642, published);
        try {
            Main main = start();
            NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            // Polls up to 200 times at 10 ms, about two seconds, and stops early at the first
            // notification.
            for (int i = 0; i < 200 && shadowOf(manager).size() == 0; i++)
                Thread.sleep(10);
            return shadowOf(manager).size();
        } finally {
            // Stopping in finally frees port 8642 for the next run even when start throws.
            server.stop(0);
        }
    }

    @Test
    public void newerPublishedVersionGivesANotification() throws Exception {
        assertEquals("same version", 0, notificationsAfterStart(106));
        assertEquals(1, notificationsAfterStart(107));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first run left no notification, so index 0 is the one posted for version 107.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Une nouvelle version est disponible", shadowOf(notification).getContentText().toString());
        assertEquals("market://details?id=norletro.game.com",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }
}
