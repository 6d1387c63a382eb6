/*
 * Receives the repeating alarm broadcast registered by SchedulerAlarm and hands it to
 * CustomNotification, which posts the reminder if alarms are enabled.
 */
package com.raldebex.homework.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CustomNotificationReceiver extends BroadcastReceiver {

	String TAG = "CustomNotificationService";
		
	Context context;

	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
		CustomNotification customNoti=new CustomNotification(this.context);
		
		customNoti.setCustomNoti();

	}

}
