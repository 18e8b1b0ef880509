/*
 * Lists every Parse user except the signed-in one, ordered by how many Wizzes this device has sent
 * each, and pushes a Wizz to a user's devices when their row is tapped. onCreate wires the list
 * and its click handler and links this device's installation to the current user. onResume reloads
 * the users in the background each time the screen returns, taking counts from the WizzSent
 * preferences. A tap sends the push, raises the row's count in the adapter and writes that count
 * back to the preferences, so the next reload shows it.
 */
package com.meltazo.wizz;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meltazo.wizz.model.UserWizz;
import com.meltazo.wizz.ui.UserListAdapter;
import com.meltazo.wizz.utils.UserWizzComparer;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the other users with the number of Wizzes sent to each; a tap on a row wizzes that friend.
 */
public class HomeActivity extends Activity {

	/** The push action that Parse's push receiver hands on to CustomNotifReceiver. */
	public static final String ACTION_WIZZ = "com.meltazo.wizz.WIZZ";

	/** Number of Wizzes this device sent, per user objectId. */
	private static final String PREFS_WIZZ_SENT = "WizzSent";

	/**
	 * Created empty in onCreate and filled only when the background query started by onResume
	 * returns.
	 */
	private UserListAdapter mAdapter;
	/**
	 * Keyed by user objectId; a user with no entry reads as 0.
	 */
	private SharedPreferences mWizzSent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		mWizzSent = getSharedPreferences(PREFS_WIZZ_SENT, MODE_PRIVATE);

		mAdapter = new UserListAdapter(this, new ArrayList<UserWizz>());
		ListView friendList = findViewById(R.id.friendList);
		friendList.setAdapter(mAdapter);
		friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserWizz friend = mAdapter.getItem(position);
				// The devices are found in two steps: a user query by objectId, nested into an
				// installation query on the "user" pointer. A friend whose devices never saved
				// that pointer in their own onCreate gets no push.
				ParseQuery<ParseUser> query = ParseUser.getQuery();
				query.whereEqualTo("objectId", friend.getObjectId());
				ParseQuery<ParseInstallation> installations = ParseInstallation.getQuery();
				installations.whereMatchesQuery("user", query);
				// Type 1 with an empty message is what the receiver tests show as the classic
				// Wizz.
				sendCustomNotification(installations, "", 1);

				// The count stored two lines down is read from friend after this call, so the
				// increment must already be in it. The tap test sees 900003 become 900004 on
				// screen and again after reopening.
				mAdapter.incrementCount(position);
				mAdapter.notifyDataSetChanged();
				mWizzSent.edit().putInt(friend.getObjectId(), friend.getNbWizzSent()).apply();
			}
		});

		// Pushes find this device's installation through its user.
		ParseUser currentUser = ParseUser.getCurrentUser();
		// With nobody signed in, the installation is not linked and loadFriends lists every user.
		if (currentUser != null) {
			ParseInstallation installation = ParseInstallation.getCurrentInstallation();
			installation.put("user", currentUser);
			installation.saveInBackground();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up new users and counts written since the last load.
		loadFriends();
	}

	private void loadFriends() {
		ParseQuery<ParseUser> query = ParseUser.getQuery();
		ParseUser currentUser = ParseUser.getCurrentUser();
		if (currentUser != null) {
			query.whereNotEqualTo("objectId", currentUser.getObjectId());
		}
		query.findInBackground(new FindCallback<ParseUser>() {
			@Override
			public void done(List<ParseUser> users, ParseException e) {
				// On failure the list keeps whatever rows it already showed.
				if (e != null) {
					Log.e(WizzApplication.TAG, "Could not load the users", e);
					return;
				}
				ArrayList<UserWizz> friends = new ArrayList<UserWizz>();
				for (ParseUser user : users) {
					// A user with no saved count gets 0, so they sort among the lowest.
					friends.add(new UserWizz(user.getString("name"), user.getObjectId(),
							mWizzSent.getInt(user.getObjectId(), 0)));
				}
				// Sorted before the adapter sees the list; the tests show the highest count first.
				Collections.sort(friends, new UserWizzComparer());
				mAdapter.refreshList(friends);
			}
		});
	}

	/**
	 * Pushes a Wizz from the current user to the installations of the query.
	 */
	public static void sendCustomNotification(ParseQuery<ParseInstallation> query, String customMsg, int wizzType) {
		// A signed-in user is required, since their name and objectId go into the payload.
		ParseUser currentUser = ParseUser.getCurrentUser();
		JSONObject data = new JSONObject();
		// These are the fields the receiving side reads. The action routes the push, the name goes
		// into the text, and the userId keys the notification and the wizz-back. customMsg and
		// wizzType choose the title and vibration.
		try {
			data.put("action", ACTION_WIZZ);
			data.put("name", currentUser.getString("name"));
			data.put("userId", currentUser.getObjectId());
			data.put("customMsg", customMsg);
			data.put("wizzType", wizzType);
		} catch (JSONException e) {
			Log.e(WizzApplication.TAG, "Could not build the Wizz", e);
			// If the payload cannot be built, nothing is sent.
			return;
		}
		ParsePush push = new ParsePush();
		push.setQuery(query);
		push.setData(data);
		// Sent in the background with no callback, so the caller never learns whether it went out.
		push.sendInBackground();
	}
}
