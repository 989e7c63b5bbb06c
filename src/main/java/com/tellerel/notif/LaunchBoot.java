/*
 * Whenever it receives a broadcast, it builds a LaunchReminder, whose constructor registers the
 * repeating reminder and promotion alarms.
 */
package com.tellerel.notif;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LaunchBoot extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {

		// Set the alarm here.
		new LaunchReminder(context);

	}

}
