/*
 * Handles the two wizz-back actions attached to a received wizz notification. It reads the action
 * code and the sender's userId from the intent extras. It then queries that user's installations,
 * leaving out the listed old app versions, and sends a wizz of type 1 or 2 through
 * HomeActivity.sendCustomNotification. Finally it cancels the original notification.
 */
package com.meltazo.wizz;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;

public class WearWizzBackReceiver extends BroadcastReceiver {

	
	/**
	 * Action codes carried under WEAR_ACTION; the switch handles only 1 and 2, and passes each on
	 * as the wizz type.
	 */
	public static final int WIZZ_BACK_CLASSIC = 1;
	public static final int WIZZ_BACK_DOUBLE = 2;
	public static final int DO_NOTHING = 3;
	
    public static final String NOTIFICATION_ID_STRING = "NotificationId";
    public static final String WEAR_ACTION = "WearAction";
    
    private String mUserIdToWizz;
	
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            
            int wearAction = intent.getIntExtra(WEAR_ACTION, 0);
            mUserIdToWizz = intent.getStringExtra("userId");
            
     		// Prepare the push notification
     		ParseQuery<ParseUser> query = ParseUser.getQuery();
     		query.whereEqualTo("objectId", mUserIdToWizz);
     		ParseQuery<ParseInstallation> installations = ParseInstallation.getQuery();
     		installations.whereMatchesQuery("user", query);

     		// Backward compatibility for older version.
     		ArrayList<String> oldVersions = new ArrayList<String>();
     		oldVersions.add("1.0");
     		oldVersions.add("1.0.1");
     		oldVersions.add("1.0.2");
     		oldVersions.add("1.0.3");
     		// Installations whose appVersion is one of these values get no wizz-back push.
     		installations = installations.whereNotContainedIn("appVersion", oldVersions);
     		
     		switch(wearAction) {
     			case WIZZ_BACK_CLASSIC:     	
     				HomeActivity.sendCustomNotification(installations, "", 1);
     				// The wizz notification was posted with the sender's userId hashCode as its
     				// id, so this removes it.
     				notificationManager.cancel(mUserIdToWizz.hashCode());
     				break;
     			case WIZZ_BACK_DOUBLE:
     				HomeActivity.sendCustomNotification(installations, "", 2);
     				notificationManager.cancel(mUserIdToWizz.hashCode());
     				break;
     		}
     		
     		
        }
    }
    
}
