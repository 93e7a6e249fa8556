/*
 * Follows the widget from placement to drawing. Before each test two ids are bound to the
 * provider; refresh() sends the host's update broadcast, the provider starts UpdateService, and
 * that intent is run as a Robolectric service whose views land in the shadow AppWidgetManager.
 * Battery and time-zone broadcasts are checked only after refresh() has created and started the
 * service. Images are read back by resource entry name, and taps on instance 7 are followed to the
 * activity they start.
 */
package us.dorvivia.widget.owlclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import upper.duper.widget.sc.lib.MessageError;
import us.dorvivia.widget.owlclock.OwlClockActivity.UpdateService;
import us.dorvivia.widget.owlclock.lib.Utility;

/** The home screen places the widget, the provider starts UpdateService, which draws it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Ids bound to this component count as instances of the widget.
	 */
	private final ComponentName provider = new ComponentName(app, OwlClockActivity.class);
	private ShadowAppWidgetManager home;
	private UpdateService service;

	@Before
	public void placeTwoWidgets() {
		home = shadowOf(AppWidgetManager.getInstance(app));
		home.bindAppWidgetId(7, provider);
		home.bindAppWidgetId(8, provider);
	}

	/** The host's refresh broadcast reaches the provider; the service that it starts is run. */
	private void refresh() {
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {7, 8}));
		// Idling delivers the broadcast before the started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
		// create then startCommand with flags 0 and start id 1 runs the service as the system
		// would; it is kept for the removal and configuration checks.
		service = Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1).get();
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ImageView image(int viewId) {
		// Only instance 7 is inspected for images and taps.
		return home.getViewFor(7).findViewById(viewId);
	}

	private String imageName(int viewId) {
		// getCreatedFromResId gives the drawable's source resource, turned back into a name such
		// as "batt_60_green".
		return app.getResources().getResourceEntryName(shadowOf(image(viewId).getDrawable()).getCreatedFromResId());
	}

	private static Intent battery(int level, int scale) {
		// The percentage is level over scale, so 3 of 5 is 60.
		return new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale);
	}

	private Intent tap(int viewId) {
		home.getViewFor(7).findViewById(viewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void placedWidgetStartsForegroundServiceThatDrawsEveryInstance() {
		// Calling onReceive with ENABLED on a new provider, without broadcast delivery, is enough
		// to start the service.
		new OwlClockActivity().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		refresh();
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		// The channel id must match the one the service creates for its foreground notification.
		assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("owl.free.channel"));
		for (int id : new int[] {7, 8}) {
			assertNotNull(home.getViewFor(id).findViewById(R.id.llClock));
		}
	}

	@Test
	public void owlPictureFollowsSetting() {
		refresh();
		assertEquals("owl_clock", imageName(R.id.ivClockImage));
		Utility.setOwlImage(1, app);
		refresh();
		assertEquals("owl_clock_dark", imageName(R.id.ivClockImage));
	}

	private Bitmap clockFace() {
		// The clock face is a generated bitmap rather than a resource, so it is compared by
		// pixels.
		return ((BitmapDrawable) image(R.id.ivAnalogClock).getDrawable()).getBitmap();
	}

	/** The face drawn for now, or for the minute before when the minute turned meanwhile. */
	private boolean showsCurrentTime() {
		Calendar now = Calendar.getInstance();
		// Tries now, then one minute earlier, in case the minute turned between drawing and
		// checking.
		for (int back = 0; back < 2; back++, now.add(Calendar.MINUTE, -1)) {
			if (clockFace().sameAs(Utility.generateAnalogClock(app, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)))) {
				return true;
			}
		}
		return false;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void clockFaceShowsCurrentTimeAndRedrawsOnTimeZoneChange() {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is restored in finally so later tests in the same JVM keep it.
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
			refresh();
			assertTrue(showsCurrentTime());
			Bitmap before = clockFace();

			// GMT+05:30 shifts local time by five and a half hours, so the face must differ; the
			// broadcast alone has to trigger the redraw.
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
			broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
			assertTrue(showsCurrentTime());
			assertFalse(clockFace().sameAs(before));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void batteryBroadcastShowsStepInChosenColour() {
		Utility.setBattIndicator(2, app);
		refresh();
		// 3 of 5 is 60 percent, drawn in colour index 2 as green.
		broadcast(battery(3, 5));
		assertEquals("batt_60_green", imageName(R.id.ivBatteryImage));

		Utility.setBattIndicator(0, app);
		broadcast(battery(3, 5));
		// Index 0 means no indicator, shown as a blank image.
		assertEquals("clock_blank", imageName(R.id.ivBatteryImage));
	}

	@Test
	public void batteryStepsRoundUpToFivePercent() {
		Utility.setBattIndicator(1, app);
		refresh();
		// Each step rounds up to a multiple of five: 6 of 100 shows 10, 1 shows 05 and 0 shows 00.
		// A level over 100 leaves the previous image, and both an intent with no extras and a
		// scale of 0 show 00.
		Object[][] cases = {
			{battery(0, 100), "batt_00_blue"}, {battery(5, 100), "batt_05_blue"},
			{battery(6, 100), "batt_10_blue"}, {battery(1, 100), "batt_05_blue"},
			// above 100 sets no image, so the last one stays
			{battery(101, 100), "batt_05_blue"}, {battery(100, 100), "batt_100_blue"},
			{new Intent(Intent.ACTION_BATTERY_CHANGED), "batt_00_blue"},
			{battery(100, 100), "batt_100_blue"}, {battery(50, 0), "batt_00_blue"},
		};
		for (Object[] c : cases) {
			broadcast((Intent) c[0]);
			// The intent's text is the failure message, telling which case failed.
			assertEquals(c[0].toString(), c[1], imageName(R.id.ivBatteryImage));
		}
	}

	@Test
	public void owlTapOpensConfigWithWidgetId() {
		refresh();
		Intent opened = tap(R.id.ivClockImage);
		assertEquals(OwlClockConfig.class.getName(), opened.getComponent().getClassName());
		// The settings intent carries the tapped instance's id, 7.
		assertEquals(7, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	private void chooseClock(int position, String packageName) {
		// The stored position decides whether a shortcut is chosen; the class name is the package
		// plus ".AlarmClock".
		Utility.setShortcutClock(position, app);
		upper.duper.widget.sc.lib.Utility.setClockPackage(packageName, app);
		upper.duper.widget.sc.lib.Utility.setClockClassName(packageName + ".AlarmClock", app);
	}

	@Test
	public void clockTapLaunchesChosenClockApp() {
		PackageInfo clockApp = new PackageInfo();
		clockApp.packageName = "com.example.deskclock";
		// Only the package is installed, with no activity, yet the tap still launches the stored
		// component with CATEGORY_LAUNCHER.
		shadowOf(app.getPackageManager()).installPackage(clockApp);
		chooseClock(1, "com.example.deskclock");
		refresh();
		Intent opened = tap(R.id.llClock);
		assertEquals(new ComponentName("com.example.deskclock", "com.example.deskclock.AlarmClock"), opened.getComponent());
		assertTrue(opened.hasCategory(Intent.CATEGORY_LAUNCHER));
	}

	@Test
	public void clockTapOpensConfigWithoutShortcutAndMessageErrorForMissingApp() {
		// Position 0 means no shortcut, so the tap opens settings even though a package is stored.
		chooseClock(0, "com.example.deskclock");
		refresh();
		assertEquals(OwlClockConfig.class.getName(), tap(R.id.llClock).getComponent().getClassName());

		// A chosen package that is not installed leads the tap to MessageError.
		chooseClock(1, "com.example.gone");
		refresh();
		assertEquals(MessageError.class.getName(), tap(R.id.llClock).getComponent().getClassName());
	}

	@Test
	public void lastRemovalStopsServiceTaskRemovalRestartsItAndConfigChangeRedraws() {
		refresh();
		// DISABLED, sent when the last instance is removed, stops the service.
		new OwlClockActivity().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// Removing the task starts the service again.
		service.onTaskRemoved(new Intent());
		assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		Utility.setOwlImage(1, app);
		// A configuration change redraws with current preferences, so the new owl picture shows
		// without another refresh.
		service.onConfigurationChanged(new Configuration());
		assertEquals("owl_clock_dark", imageName(R.id.ivClockImage));
	}
}
