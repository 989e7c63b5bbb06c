package com.tellerel.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.zalsavan.widget.R;

public class WidgetProvider extends AppWidgetProvider {

	public static final String DEBUG_TAG = "TutWidgetProvider";

	String AppName = "Motivation Quotes";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		Intent intent = new Intent();
		try {
			// Here is your Activity or BroadCast receiver class that you
			// want to open when your widget clicked
			intent = new Intent(context, Class.forName(context.getResources()
					.getString(R.string.notifi_class)));

			Log.v("widget",
					"Main Activity is : "
							+ context.getResources().getString(
									R.string.notifi_class));

		} catch (ClassNotFoundException e) {

			Log.v("widget",
					"Main Activity is error: "
							+ context.getResources().getString(
									R.string.notifi_class));

			e.printStackTrace();
		}
		
		// If the class lookup failed, intent is still empty here, so the widget is built with a
		// pending intent that has no target activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget_layout);
		views.setOnClickPendingIntent(R.id.logo, pendingIntent);
		// One RemoteViews is applied to every widget id in a single call.
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}

}
