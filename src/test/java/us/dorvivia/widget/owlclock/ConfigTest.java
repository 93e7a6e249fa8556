/*
 * Drives the settings activity under Robolectric as a person would. Each test builds a fresh
 * OwlClockConfig, clicks a settings row to open its pick dialog, reads which row is ticked and
 * picks one. It then checks the stored preference, the row's label and whether UpdateService was
 * started to redraw placed widgets. Dialog lists are found through ShadowAlertDialog's latest
 * dialog, so a row click must come before each lookup. A widget counts as placed only after
 * placeWidget binds an id to the provider. installLauncherApp and tickedRow are package-visible so
 * LibraryTest can reuse them.
 */
package us.dorvivia.widget.owlclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import upper.duper.widget.sc.lib.clock.ShortcutClockBean;
import us.dorvivia.widget.owlclock.lib.Utility;

/** The settings screen as a person uses it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	/**
	 * Preferences written through this context are what the activity reads when it is opened.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private OwlClockConfig open() {
		// setup() runs the activity through its start-up callbacks, so the returned screen already
		// shows the stored choices; calling open() again after changing preferences gives a screen
		// that reads them anew.
		return Robolectric.buildActivity(OwlClockConfig.class).setup().get();
	}

	private static String text(OwlClockConfig config, int id) {
		// The cast only holds for ids that name a TextView.
		return ((TextView) config.findViewById(id)).getText().toString();
	}

	/** Clicks the settings row that holds the label, and returns the list of the dialog it opens. */
	private static ListView clickRow(OwlClockConfig config, int labelId, int listId) {
		((View) config.findViewById(labelId).getParent()).performClick();
		// The label's parent is the clickable row; the latest dialog is the one that click opened,
		// so this lookup only works if the click showed a dialog.
		return ShadowAlertDialog.getLatestAlertDialog().findViewById(listId);
	}

	/** The row whose tick shows, or -1 for none. */
	static int tickedRow(ListView list) {
		// Stays -1 when no row shows ivSelected, as in LibraryTest before any calendar is stored.
		int ticked = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds a fresh row view per position with no convertView, so the tick reflects the
			// adapter's reading at this moment rather than a cached view.
			if (list.getAdapter().getView(i, null, list).findViewById(R.id.ivSelected).getVisibility() == View.VISIBLE) {
				// A second visible tick fails the test, so at most one row may be chosen.
				assertEquals("one tick only", -1, ticked);
				ticked = i;
			}
		}
		return ticked;
	}

	private static void pick(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// performItemClick calls the list's item listener as a tap would, passing the adapter's id
		// for that position.
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}

	private static String textOfRow(ListView list, int position, int textId) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
	}

	private void placeWidget() {
		// Binding id 7 to the provider component makes AppWidgetManager report one placed widget;
		// the tests expect a redraw service only after this.
		shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(7, new ComponentName(app, OwlClockActivity.class));
	}

	private void assertWidgetRedrawn() {
		// getNextStartedService removes the oldest pending start, so each call consumes one
		// intent; a missing start fails on getComponent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(OwlClockActivity.UpdateService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void threeTitledPages() {
		OwlClockConfig config = open();
		ViewPager pager = config.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Moving to the middle page and idling the main looper lets the tab strip lay out and fill
		// its titles; from page 1 the previous, current and next titles are all shown.
		pager.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The tab strip is the pager's first child, holding one TextView per shown title.
		PagerTabStrip strip = (PagerTabStrip) pager.getChildAt(0);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			shown.add(((TextView) strip.getChildAt(i)).getText().toString());
		}
		assertEquals(Arrays.asList("WELCOME", "WIDGET", "DONATION"), shown);
	}

	@Test
	public void widgetPageShowsStoredChoices() {
		OwlClockConfig config = open();
		// With nothing stored the rows read "No", "Wooden Caramel" and "N/A".
		assertEquals("No", text(config, R.id.tvConfigBattIndicator));
		assertEquals("Wooden Caramel", text(config, R.id.tvConfigOwlImage));
		assertEquals("N/A", text(config, R.id.tvConfigShortcutClock));

		// Battery index 3 is shown as "Yellow" and owl index 1 as "Black Charcoal"; the clock name
		// goes into the library's own preferences and is shown unchanged.
		Utility.setBattIndicator(3, app);
		Utility.setOwlImage(1, app);
		upper.duper.widget.sc.lib.Utility.setClockName("Desk Clock", app);
		// Reopened so the new screen reads the values just stored.
		config = open();
		assertEquals("Yellow", text(config, R.id.tvConfigBattIndicator));
		assertEquals("Black Charcoal", text(config, R.id.tvConfigOwlImage));
		assertEquals("Desk Clock", text(config, R.id.tvConfigShortcutClock));
	}

	@Test
	public void batteryIndicatorPickIsStoredShownAndRedrawsPlacedWidgets() {
		Utility.setBattIndicator(2, app);
		OwlClockConfig config = open();
		ListView list = clickRow(config, R.id.tvConfigBattIndicator, R.id.lvGeneral);
		// Five colour rows, from "No" at 0 to "Red" at 4; the stored index 2 ticks row 2.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Red", textOfRow(list, 4, R.id.textGeneral));
		assertEquals(2, tickedRow(list));

		// Picking a row stores its index, closes the dialog and updates the label; with no widget
		// placed no service is started.
		pick(list, 0);
		assertEquals(0, Utility.getBattIndicator(app));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("No", text(config, R.id.tvConfigBattIndicator));
		assertNull("no widget placed, no service", shadowOf(app).getNextStartedService());

		// The same pick path, once a widget exists, starts UpdateService.
		placeWidget();
		list = clickRow(config, R.id.tvConfigBattIndicator, R.id.lvGeneral);
		assertEquals(0, tickedRow(list));
		pick(list, 4);
		assertEquals("Red", text(config, R.id.tvConfigBattIndicator));
		assertWidgetRedrawn();
	}

	@Test
	public void owlImagePickIsStoredShownAndRedrawsPlacedWidgets() {
		// Placed first so the pick has a widget to redraw.
		placeWidget();
		OwlClockConfig config = open();
		ListView list = clickRow(config, R.id.tvConfigOwlImage, R.id.lvGeneral);
		assertEquals("Black Charcoal", textOfRow(list, 1, R.id.textGeneral));
		// Nothing stored, so owl index 0 is ticked.
		assertEquals(0, tickedRow(list));

		pick(list, 1);
		assertEquals(1, Utility.getOwlImage(app));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Black Charcoal", text(config, R.id.tvConfigOwlImage));
		assertWidgetRedrawn();
	}

	/** Installs an app whose activity the launcher lists. */
	static void installLauncherApp(Application app, String label, String packageName, String activity) {
		// A minimal package whose non-localized label becomes the app name shown in the clock and
		// calendar lists.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		packages.installPackage(info);
		ComponentName component = new ComponentName(packageName, activity);
		packages.addActivityIfNotPresent(component);
		// The ACTION_MAIN plus CATEGORY_LAUNCHER filter lets a query for launcher activities find
		// the component; without it the app would not be listed.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(component, launcher);
	}

	@Test
	public void shortcutClockPickStoresAppAndRedrawsPlacedWidgets() {
		installLauncherApp(app, "Desk Clock", "com.example.deskclock", "com.example.deskclock.Main");
		placeWidget();
		OwlClockConfig config = open();
		ListView list = clickRow(config, R.id.tvConfigShortcutClock, R.id.lvList);
		// Found by name because the list order depends on the installed apps; left at -1 if the
		// app is not listed, in which case pick cannot succeed.
		int position = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("Desk Clock".equals(textOfRow(list, i, R.id.tvName))) {
				position = i;
			}
		}
		pick(list, position);

		// The owl preferences keep the list position while the library preferences keep the
		// package and class name.
		assertEquals(position, Utility.getShortcutClock(app));
		assertEquals("com.example.deskclock", upper.duper.widget.sc.lib.Utility.getClockPackage(app));
		assertEquals("com.example.deskclock.Main", upper.duper.widget.sc.lib.Utility.getClockClassName(app));
		assertEquals("Desk Clock", text(config, R.id.tvConfigShortcutClock));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertWidgetRedrawn();

		// Reopening the dialog ticks the stored position.
		list = clickRow(config, R.id.tvConfigShortcutClock, R.id.lvList);
		assertEquals(position, tickedRow(list));
	}

	@Test
	public void clockListIsNoneThenLauncherAppsNamingClockOrAlarm() {
		installLauncherApp(app, "Desk Clock", "com.example.deskclock", "com.example.deskclock.Main");
		installLauncherApp(app, "Wake", "com.example.wake", "com.example.wake.AlarmActivity");
		installLauncherApp(app, "Timely", "ch.bitspin.timely", "ch.bitspin.timely.Start");
		// Mail is the only installed app expected to be left out.
		installLauncherApp(app, "Mail", "com.example.mail", "com.example.mail.Inbox");

		List<ShortcutClockBean> clocks = upper.duper.widget.sc.lib.Utility.getClockList(app);
		// Entry 0 is always "None"; the rest are compared as a set since their order is not fixed.
		assertEquals("None", clocks.get(0).getClockName());
		HashSet<String> kept = new HashSet<>();
		for (ShortcutClockBean clock : clocks.subList(1, clocks.size())) {
			kept.add(clock.getClockPackage());
		}
		// this app's own launcher entry names a clock too
		assertEquals(new HashSet<>(Arrays.asList("com.example.deskclock", "com.example.wake",
				"ch.bitspin.timely", "us.dorvivia.widget.owlclock")), kept);
	}

	private Intent clickButton(OwlClockConfig config, String label) {
		ArrayList<View> found = new ArrayList<>();
		// Takes the first view whose text matches, so each label passed must pick out one button.
		config.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		// Returns the activity the click started, or null if none was started.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void donationPageButtonsSendTheirIntents() {
		OwlClockConfig config = open();
		((ViewPager) config.findViewById(R.id.pager)).setCurrentItem(2);
		// Idling after switching to the donation page lets its buttons be laid out before they are
		// searched.
		shadowOf(Looper.getMainLooper()).idle();
		String store = "https://play.google.com/store/apps/";
		assertEquals(store + "details?id=us.dorvivia.widget.owlclock", clickButton(config, "Rate").getDataString());
		assertEquals(store + "dev?id=DEVELOPER_ID", clickButton(config, "More Apps").getDataString());
		assertEquals(store + "details?id=com.example.donate3", clickButton(config, "Donate Bronze").getDataString());
		assertEquals(store + "details?id=com.example.donate6", clickButton(config, "Donate Silver").getDataString());
		assertEquals(store + "details?id=com.example.donate9", clickButton(config, "Donate Gold").getDataString());

		// This button wraps its mail intent in a chooser; the mail intent itself travels in
		// EXTRA_INTENT.
		Intent chooser = clickButton(config, "Email Us");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromParts("mailto", "contact@mail.example", null), mail.getData());
		assertEquals("Owl Clock", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
