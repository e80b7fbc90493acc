/*
 * Tests the imprint screen in tab index 4: its title, text rendered from markup, and that back
 * moves the tab host to Home.
 */
package de.lansanix.healthcare;

import static de.lansanix.healthcare.AppDriver.*;
import static org.junit.Assert.*;

import android.view.View;

import de.lansanix.healthcare.activities.ImpressumActivity;
import de.lansanix.healthcare.activities.MainActivity;
import de.lansanix.healthcare.activities.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The imprint tab. */
@RunWith(RobolectricTestRunner.class)
public class ImprintTest {

	@Test
	public void imprintShowsRenderedTextAndBackGoesHome() {
		MainActivity main = startMain().get();
		ImpressumActivity imprint = (ImpressumActivity) openTab(main, 4);
		View screen = imprint.getWindow().getDecorView();
		assertEquals(imprint.getString(R.string.impressum_title), text(screen, R.id.impressum_screen_title));
		String shownText = text(screen, R.id.impressum_text);
		assertTrue(shownText.contains("Lansanix"));
		// Text with no "<" shows the markup was rendered, not shown raw.
		assertFalse(shownText.contains("<"));
		back(imprint);
		// Back switches to tab 0 with StartActivity shown, rather than only closing the imprint.
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertTrue(shown(main) instanceof StartActivity);
	}
}
