/*
 * Uses Robolectric to check that a home-screen widget created from WidgetProvider opens
 * MainActivity when its logo view is clicked.
 */
package com.tellerel.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;

import com.tellerel.designsamazing.MainActivity;
import com.zalsavan.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

	@Test
	public void logoOpensTheLauncher() {
		Application app = RuntimeEnvironment.getApplication();
		// createWidget runs the provider's onUpdate for the new widget
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.widget_layout);
		View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
		// The click fires whatever intent the provider set on the logo, and Robolectric records
		// the activity start instead of performing it.
		widget.findViewById(R.id.logo).performClick();
		// getNextStartedActivity takes the earliest recorded start, so another activity started
		// first would fail this check.
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
