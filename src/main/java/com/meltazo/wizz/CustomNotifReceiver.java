package com.meltazo.wizz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import org.json.JSONObject;

/**
 * Shows a Wizz from a push payload, posted under the sender's userId.hashCode(), so a new Wizz
 * from the same sender replaces the earlier one.
 */
public class CustomNotifReceiver extends BroadcastReceiver {
	
	public CustomNotifReceiver() {		
		
	}
		
	
    @Override
    public void onReceive(Context ctx, Intent intent) {
    	
    	String name = ""; // name of the person who sent us the Wizz!
    	String userId = ""; // id of the person who sent us the Wizz!
    	String customMsg = ""; // a custom message to display
    	int wizzType = 1; // the type of wizz that we received
    	
    	// Fields are read in order and getString throws on a missing key, so the fields after a
    	// failing key keep their defaults.
    	try{
    		// try to read the sender and the wizz details from the push payload
    		JSONObject jObject = new JSONObject(intent.getExtras().getString("com.parse.Data"));
    		name = jObject.getString("name");
    		userId = jObject.getString("userId");
    		customMsg = jObject.getString("customMsg");
    		wizzType = jObject.getInt("wizzType");
    	}
    	catch(Exception e){
    		
    	}
    	
    	// Pending intent that leads to the application's HomeActivity
    	Intent resultIntent = new Intent(ctx, HomeActivity.class);
    	resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	// The request code is per sender, and FLAG_ONE_SHOT lets this intent open the app only
    	// once.
    	PendingIntent resultPendingIntent =
    	    PendingIntent.getActivity(
    	    ctx,
    	    userId.hashCode(),
    	    resultIntent,
    	    PendingIntent.FLAG_ONE_SHOT
    	);
    	
    	// Create Wear actions
    	String randomString = Long.toString(System.currentTimeMillis());
    	Intent wizzBackClassicIntent = new Intent(ctx, WearWizzBackReceiver.class);
    	// The current time as action keeps these intents from matching ones from earlier
    	// notifications, whose PendingIntents would come back with old extras.
    	wizzBackClassicIntent.setAction(randomString);
    	// Same id as the notify() call below, so the reply receiver can cancel this notification.
    	wizzBackClassicIntent.putExtra(WearWizzBackReceiver.NOTIFICATION_ID_STRING, userId.hashCode());
    	wizzBackClassicIntent.putExtra(WearWizzBackReceiver.WEAR_ACTION, WearWizzBackReceiver.WIZZ_BACK_CLASSIC);
    	wizzBackClassicIntent.putExtra("userId", userId);
		
    	Intent wizzBackDoubleIntent = new Intent(ctx, WearWizzBackReceiver.class);
    	wizzBackDoubleIntent.setAction(randomString);
    	wizzBackDoubleIntent.putExtra(WearWizzBackReceiver.NOTIFICATION_ID_STRING, userId.hashCode());
    	wizzBackDoubleIntent.putExtra(WearWizzBackReceiver.WEAR_ACTION, WearWizzBackReceiver.WIZZ_BACK_DOUBLE);
    	wizzBackDoubleIntent.putExtra("userId", userId);
    	
    	PendingIntent pendingIntentNotifyClassic = PendingIntent.getBroadcast(ctx, 1, wizzBackClassicIntent,
                PendingIntent.FLAG_ONE_SHOT);
    	
    	PendingIntent pendingIntentNotifyDouble = PendingIntent.getBroadcast(ctx, 1, wizzBackDoubleIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
		 
    	String wizzBackClassic = "Wizzz back!";
    	String wizzBackDouble = "Wizz back!";
    	
    	// Create the wear action for replying with a Wizz
        NotificationCompat.Action actionWizzBackClassic =
                new NotificationCompat.Action.Builder(R.drawable.wizz_vibrate_triple_white,
                		wizzBackClassic, pendingIntentNotifyClassic)
                        .build();
        NotificationCompat.Action actionWizzBackDouble =
                new NotificationCompat.Action.Builder(R.drawable.wizz_vibrate_double_white,
                		wizzBackDouble, pendingIntentNotifyDouble)
                        .build();
        
        // Wearables show these extender actions rather than the builder's actions added further
        // down.
        NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();
        extender.addAction(actionWizzBackClassic);
        extender.addAction(actionWizzBackDouble);
        
	    // Builder for the notification
	    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);	    	    
	    String message = name + " wizzzed you!";
	    
	    // Default Wizz!
	    long[] mVibratePattern = new long[]{0, 100, 80, 100, 80, 100};
	    String title = "Wizzz!";
	    message = name + " wizzzed you!";
	    
	    // Type 1 vibrates three 100 ms pulses with 80 ms gaps, and type 2 vibrates two. An unknown
	    // type gets the triple pattern but keeps the message set above.
	    switch(wizzType){
	    case 1:
	    	// Wizzzzzzz!
	    	mVibratePattern = new long[]{0, 100, 80, 100, 80, 100};
	    	title = "Wizzz!";
	    	message = name + " wizzzed you!";
	    	break;
	    case 2:
	    	// Wizz!
	    	mVibratePattern = new long[]{0, 100, 80, 100};
	    	title = "Wizz!";
	    	message = name + " wizzed you!";
	    	break;
	    default:
	    	// Default Wizz!
	    	mVibratePattern = new long[]{0, 100, 80, 100, 80, 100};
	    	title = "Wizzz!";
	    	break;
	    }
	    
	    // A custom message replaces only the title. The text still names the sender.
	    if(customMsg.equals("") == false){
	    	title = customMsg;
	    }
	    
	    mBuilder.setVibrate(mVibratePattern);
	    // Each repost under the same id vibrates again.
	    mBuilder.setOnlyAlertOnce(false);
	    
	    // The title
	    mBuilder.setContentTitle(title);
	    
	    // The text
	    mBuilder.setContentText(message);
	    
	    // The icon that will be displayed in the system's tray
	   	mBuilder.setSmallIcon(R.drawable.wizz_icon);
	   			
	   	// Ticker text shown in the system's tray
	   	mBuilder.setTicker(message);
	   			
	   	// Detailed text of the notification
	   	mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
	   			
	    // Put a pending intent to go to the homescreen
	   	mBuilder.setContentIntent(resultPendingIntent);
	   	mBuilder.setAutoCancel(true);
	   	mBuilder.extend(extender);
	   			
	   	// Lights the LED on the phone!
	    mBuilder.setLights(Color.YELLOW, 200, 1000);
	    
	    mBuilder.addAction(actionWizzBackClassic);
	    mBuilder.addAction(actionWizzBackDouble);
	    
	    // Build the notification
	    Notification not = mBuilder.build();
	    
	    // Display the notification
		NotificationManager mNotificationManager =
			    (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
       	
		// If userId could not be read, all such notifications share one id and replace each other.
		mNotificationManager.notify(userId.hashCode(), not);
    	
    }
}
