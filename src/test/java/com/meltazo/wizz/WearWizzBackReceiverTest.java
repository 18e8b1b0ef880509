/*
 * Fires both actions of a received Wizz notification. Each should push a Wizz back to the sender
 * from the signed-in user, and the sender's notification should then be cleared. It reuses
 * CustomNotifReceiverTest's helpers to receive the Wizz and ParseServerStandIn to read the
 * recorded pushes.
 */
package com.meltazo.wizz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class WearWizzBackReceiverTest {

    @After
    public void resetParse() throws Exception {
        ParseServerStandIn.resetParse();
    }

    @Test
    public void wizzBackActionsWizzTheSenderAndClearTheNotification() throws Exception {
        String run = UUID.randomUUID().toString().substring(0, 8);
        String meId = ParseServerStandIn.createUser("me-" + run, "Me " + run);
        ParseUser.logIn("me-" + run, ParseServerStandIn.PASSWORD);
        String sender = ParseServerStandIn.createUser("sender-" + run, "Sender");
        String senderPhone = ParseServerStandIn.createInstallation(sender, "1.1");
        // The sender's second installation has app version 1.0.2 and must get none of the pushes
        // sent back.
        String senderOldPhone = ParseServerStandIn.createInstallation(sender, "1.0.2");

        Notification wizz = CustomNotifReceiverTest.receive(CustomNotifReceiverTest.wizz("Sender", sender, "", 1));
        wizz.actions[0].actionIntent.send();
        // Both actions are fired before waiting, so the notification is read after both have run.
        wizz.actions[1].actionIntent.send();

        List<JSONObject> pushes = ParseServerStandIn.waitFor(() -> {
            List<JSONObject> sent = ParseServerStandIn.pushesTo(senderPhone);
            return sent.size() < 2 ? null : sent;
        });
        // The pushes may arrive in either order. A sum of 3 accepts the two actions' types
        // whichever comes first, for instance 1 and 2.
        assertEquals(3, pushes.get(0).getInt("wizzType") + pushes.get(1).getInt("wizzType"));
        for (JSONObject push : pushes) {
            assertEquals(meId, push.getString("userId"));
            assertEquals("Me " + run, push.getString("name"));
        }
        assertTrue(ParseServerStandIn.pushesTo(senderOldPhone).isEmpty());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification is looked up under sender.hashCode(), the same id receive used; null
        // means it was cancelled.
        assertNull(shadowOf(notifications).getNotification(sender.hashCode()));
    }
}
