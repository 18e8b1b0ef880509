package com.meltazo.wizz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltazo.wizz.ui.UserListAdapter;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private String mRun;
    private String mMeId;

    @Before
    public void signIn() throws Exception {
        // Eight characters of a random UUID keep usernames unique on a server that keeps users
        // between runs.
        mRun = UUID.randomUUID().toString().substring(0, 8);
        mMeId = ParseServerStandIn.createUser("me-" + mRun, "Me " + mRun);
        // The user is signed in before any activity starts, so onCreate links the installation and
        // loadFriends leaves this user out.
        ParseUser.logIn("me-" + mRun, ParseServerStandIn.PASSWORD);
    }

    @After
    public void resetParse() throws Exception {
        ParseServerStandIn.resetParse();
    }

    @Test
    public void listsTheOtherUsersByWizzesSent() throws Exception {
        String often = ParseServerStandIn.createUser("often-" + mRun, "Maximilian Alexander " + mRun);
        String seldom = ParseServerStandIn.createUser("seldom-" + mRun, "Bo");
        // The lower count is seeded first, so the expected order can only come from the counts.
        setWizzesSent(seldom, 900001);
        setWizzesSent(often, 900002);

        // At least two rows are awaited, since other users on the server may add more.
        ListView list = openHome(2);

        // The 29-character name shows as its first 14 characters and a dot, 15 in all.
        // UserListAdapterTest shows that a name of exactly 15 is kept whole.
        assertRow(list.getChildAt(0), "Maximilian Ale.", "900002");
        assertRow(list.getChildAt(1), "Bo", "900001");
        UserListAdapter adapter = (UserListAdapter) list.getAdapter();
        // No row may belong to the signed-in user.
        for (int i = 0; i < adapter.getCount(); i++) {
            assertFalse(mMeId.equals(adapter.getItem(i).getObjectId()));
        }
        String installationId = ParseInstallation.getCurrentInstallation().getInstallationId();
        // The installation is saved in the background, so this polls until the server's copy
        // carries the user pointer.
        JSONObject installation = ParseServerStandIn.waitFor(() -> {
            JSONObject saved = ParseServerStandIn.findInstallation(installationId);
            return saved != null && saved.has("user") ? saved : null;
        });
        assertEquals(mMeId, installation.getJSONObject("user").getString("objectId"));
    }

    @Test
    public void tapOnARowWizzesThatFriendAndRaisesItsCount() throws Exception {
        String friend = ParseServerStandIn.createUser("friend-" + mRun, "Friend");
        String friendPhone = ParseServerStandIn.createInstallation(friend, "1.1");
        setWizzesSent(friend, 900003);

        ListView list = openHome(1);
        // Position 0 goes to the activity's item-click listener, as a tap would.
        list.performItemClick(list.getChildAt(0), 0, 0);

        List<JSONObject> pushes = ParseServerStandIn.waitFor(() -> {
            List<JSONObject> sent = ParseServerStandIn.pushesTo(friendPhone);
            return sent.isEmpty() ? null : sent;
        });
        JSONObject wizz = pushes.get(0);
        assertEquals(HomeActivity.ACTION_WIZZ, wizz.getString("action"));
        assertEquals("Me " + mRun, wizz.getString("name"));
        assertEquals(mMeId, wizz.getString("userId"));
        assertEquals("", wizz.getString("customMsg"));
        assertEquals(1, wizz.getInt("wizzType"));
        // The row is redrawn through notifyDataSetChanged, which only takes effect once the looper
        // runs.
        ParseServerStandIn.waitFor(() -> "900004".equals(countOf(list.getChildAt(0))));

        // A new activity reads the count from preferences, which shows it was stored and not only
        // shown.
        assertRow(openHome(1).getChildAt(0), "Friend", "900004");
    }

    /** Launches the home screen and waits until it shows this many rows. */
    private static ListView openHome(int rows) throws Exception {
        // setup drives create, start and resume, so loadFriends has already started.
        ListView list = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.friendList);
        ParseServerStandIn.waitFor(() -> list.getChildCount() >= rows);
        return list;
    }

    private static void setWizzesSent(String userId, int count) {
        // commit writes synchronously, so the count is in place before the activity reads it. The
        // file name matches HomeActivity's preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("WizzSent", Context.MODE_PRIVATE)
                .edit().putInt(userId, count).commit();
    }

    private static String countOf(View row) {
        return ((TextView) row.findViewById(R.id.nbWizzSentTextView)).getText().toString();
    }

    private static void assertRow(View row, String name, String count) {
        assertEquals(name, ((TextView) row.findViewById(R.id.nameFriend)).getText().toString());
        assertEquals(count, countOf(row));
    }
}
