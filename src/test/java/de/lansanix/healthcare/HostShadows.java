package de.lansanix.healthcare;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host fixes for Robolectric, listed in robolectric.properties. Robolectric's own fakes of
 * ActivityGroup, TabActivity, TabHost and TabSpec never start tab content; these empty
 * pass-through shadows replace them so the real framework code runs. On SDK 35 the sandbox check
 * of LocalActivityManager needs a system context that Robolectric lacks. ShadowActivity answers
 * getParent() from a field of its own and fakes finish(), so children started by an ActivityGroup
 * would neither see it nor be finished through it, as Activity.finish() does for them.
 */
public class HostShadows {

	@Implements(Activity.class)
	public static class RealParentActivity extends ShadowActivity {
		@Implementation
		@Override
		protected Activity getParent() {
			return ReflectionHelpers.getField(realActivity, "mParent");
		}

		@Implementation
		@Override
		protected void finish() {
			if (getParent() != null) {
				getParent().finishFromChild(realActivity);
			} else {
				super.finish();
			}
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealParentActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
