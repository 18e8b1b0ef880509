/*
 * Robolectric tests of how a received Wizz push becomes a notification. receive replays the
 * broadcast Parse's push service would deliver, lets the main looper handle it, and looks the
 * notification up by the hash of the sender's userId. wizz builds the same fields that
 * HomeActivity.sendCustomNotification pushes. Parse's static setup is torn down after each test so
 * the next test's application can initialize it again.
 */
package com.meltazo.wizz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomNotifReceiverTest {

    static JSONObject wizz(String name, String userId, String customMsg, int wizzType) throws Exception {
        return new JSONObject().put("action", HomeActivity.ACTION_WIZZ).put("name", name)
                .put("userId", userId).put("customMsg", customMsg).put("wizzType", wizzType);
    }

    /** Hands a push to Parse's push receiver, as Parse's push service does on a phone. */
    static Notification receive(JSONObject data) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage keeps the broadcast to this app's own receivers; the payload travels as a
        // JSON string in the com.parse.Data extra.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", data.toString()));
        // Broadcasts are handled on the main looper, so nothing is received until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // One notification per sender, under userId.hashCode(); this gives null if none was posted
        // under that id.
        return shadowOf(notifications).getNotification(data.getString("userId").hashCode());
    }

    @After
    public void resetParse() throws Exception {
        ParseServerStandIn.resetParse();
    }

    @Test
    public void pushShowsTheWizzUnderTheSender() throws Exception {
        // Type 1 with no message is the classic Wizz; type 2 carries its own message as the title.
        Notification classic = receive(wizz("Ann", "annId", "", 1));
        Notification twice = receive(wizz("Bob", "bobId", "Coffee?", 2));

        assertEquals("Wizzz!", classic.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ann wizzzed you!", classic.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The classic pattern vibrates three times, type 2 twice.
        assertArrayEquals(new long[]{0, 100, 80, 100, 80, 100}, classic.vibrate);
        assertEquals("Coffee?", twice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bob wizzed you!", twice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertArrayEquals(new long[]{0, 100, 80, 100}, twice.vibrate);
        assertEquals(0xffffff00, classic.ledARGB);
        // These two actions are the wizz-back actions that WearWizzBackReceiverTest fires.
        assertEquals(2, classic.actions.length);

        // Tapping the notification body must open the home screen.
        classic.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void unknownTypeOrMissingFieldsFallBackToTheClassicWizz() throws Exception {
        // An unknown type such as 7 falls back to the classic title, text and vibration.
        Notification unknown = receive(wizz("Cy", "cyId", "", 7));
        JSONObject noMessage = wizz("Di", "diId", "", 2);
        noMessage.remove("customMsg");
        // Type 2 without its customMsg field also falls back to the classic Wizz rather than
        // showing an empty title.
        Notification partial = receive(noMessage);

        assertEquals("Wizzz!", unknown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Cy wizzzed you!", unknown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertArrayEquals(new long[]{0, 100, 80, 100, 80, 100}, unknown.vibrate);
        assertEquals("Wizzz!", partial.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertArrayEquals(new long[]{0, 100, 80, 100, 80, 100}, partial.vibrate);
    }
}
