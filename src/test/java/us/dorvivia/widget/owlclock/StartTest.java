/*
 * Checks that both entry screens start. The package's launch intent resolves to OwlClockConfig,
 * which sets up its pager adapter, and the library's error intent opens MessageError showing its
 * not-found text.
 */
package us.dorvivia.widget.owlclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import upper.duper.widget.sc.lib.MessageError;
import upper.duper.widget.sc.lib.Utility;

/** The two screens start as the launcher and the widget's tap start them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensOwlClockConfig() {
		// Resolved from the launcher filter; a null result would fail on getComponent.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("us.dorvivia.widget.owlclock");
		assertEquals(OwlClockConfig.class.getName(), launch.getComponent().getClassName());

		OwlClockConfig config = Robolectric.buildActivity(OwlClockConfig.class, launch).setup().get();
		ViewPager pager = config.findViewById(R.id.pager);
		assertNotNull(pager.getAdapter());
	}

	@Test
	public void messageErrorSaysPackageNotFound() {
		// The library builds the intent, and only the text the screen shows from it is checked.
		Intent error = Utility.getIntentMsgError(RuntimeEnvironment.getApplication());
		MessageError screen = Robolectric.buildActivity(MessageError.class, error).setup().get();
		TextView message = screen.findViewById(upper.duper.widget.sc.lib.R.id.tvMessage);
		assertEquals("Package not found / already uninstalled.", message.getText().toString());
	}
}
