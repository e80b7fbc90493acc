package de.lansanix.healthcare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabWidget;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import de.lansanix.healthcare.activities.MainActivity;
import de.lansanix.healthcare.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstRunAsksLanguageThenOpensTabs() {
		android.content.Context c = RuntimeEnvironment.getApplication();
		Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, 1, 1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("splash " + splash.getString(R.string.home_title) + " " + splash.getResources().getConfiguration() + " app " + c.getString(R.string.home_title) + " default " + java.util.Locale.getDefault());
		System.out.println("impl same? " + (org.robolectric.util.ReflectionHelpers.getField(splash.getResources(), "mResourcesImpl") == org.robolectric.util.ReflectionHelpers.getField(c.getResources(), "mResourcesImpl")));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		System.out.println("main " + main.getResources().getConfiguration()+ " impl same? " + (org.robolectric.util.ReflectionHelpers.getField(splash.getResources(), "mResourcesImpl") == org.robolectric.util.ReflectionHelpers.getField(main.getResources(), "mResourcesImpl")));
		TabWidget tabs = main.getTabHost().getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++)
			System.out.println(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_text)).getText());
		System.out.println(main.getCurrentActivity() + " " + ((android.app.ActivityGroup) main.getCurrentActivity()).getCurrentActivity());
	}
}
