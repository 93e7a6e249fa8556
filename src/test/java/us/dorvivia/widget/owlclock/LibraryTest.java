/*
 * Uses the library classes directly rather than through the settings screen. It covers the
 * calendar preference getters and setters, the list of launcher apps offered as calendars and how
 * ShortcutCalAdapter ticks the stored choice. It also checks the app's own error dialog helper.
 * Apps are installed with ConfigTest.installLauncherApp and ticks are read with
 * ConfigTest.tickedRow.
 */
package us.dorvivia.widget.owlclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import upper.duper.widget.sc.lib.R;
import upper.duper.widget.sc.lib.Utility;
import upper.duper.widget.sc.lib.clock.ShortcutCalAdapter;
import upper.duper.widget.sc.lib.clock.ShortcutCalBean;

/** The library's calendar side and the error dialog, used as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static List<String> packagesOf(List<ShortcutCalBean> calendars) {
		// Keeps only package names, so the assertion ignores labels and activity names.
		List<String> packages = new ArrayList<>();
		for (ShortcutCalBean calendar : calendars) {
			packages.add(calendar.getCalPackage());
		}
		return packages;
	}

	@Test
	public void calendarChoiceIsKeptAndTickedInTheList() {
		ConfigTest.installLauncherApp(app, "Agenda", "com.example.calendar", "com.example.calendar.Main");
		// "N/A" is what each getter returns before anything is stored.
		assertEquals("N/A", Utility.getCalName(app));
		assertEquals("N/A", Utility.getCalPackage(app));
		assertEquals("N/A", Utility.getCalClassName(app));

		Activity caller = Robolectric.setupActivity(Activity.class);
		ListView list = new ListView(caller);
		// Row 0 is the "None" entry, so the one installed calendar app sits at row 1.
		list.setAdapter(new ShortcutCalAdapter(caller, R.layout.sc_detail, Utility.getCalendarList(app)));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Agenda", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
		assertEquals("com.example.calendar", ((TextView) row.findViewById(R.id.tvPackage)).getText().toString());
		// No calendar stored yet, so no row is ticked.
		assertEquals(-1, ConfigTest.tickedRow(list));

		// The adapter is not rebuilt; the tick moves to row 1 because each newly built row
		// compares itself with the stored choice.
		Utility.setCalName("Agenda", app);
		Utility.setCalPackage("com.example.calendar", app);
		Utility.setCalClassName("com.example.calendar.Main", app);
		assertEquals("Agenda", Utility.getCalName(app));
		assertEquals("com.example.calendar", Utility.getCalPackage(app));
		assertEquals("com.example.calendar.Main", Utility.getCalClassName(app));
		assertEquals(1, ConfigTest.tickedRow(list));
	}

	@Test
	public void calendarListIsNoneThenLauncherAppsNamingACalendarWord() {
		ConfigTest.installLauncherApp(app, "Agenda", "com.example.calendar", "com.example.calendar.Main");
		ConfigTest.installLauncherApp(app, "Biz", "com.example.biz", "com.example.biz.BizCalActivity");
		ConfigTest.installLauncherApp(app, "Planner", "jp.example.jorte", "jp.example.jorte.Start");
		ConfigTest.installLauncherApp(app, "Week", "com.example.week", "com.example.week.WebisView");
		ConfigTest.installLauncherApp(app, "Mail", "com.example.mail", "com.example.mail.Inbox");

		List<ShortcutCalBean> calendars = Utility.getCalendarList(app);
		assertEquals("None", calendars.get(0).getCalName());
		List<String> kept = packagesOf(calendars.subList(1, calendars.size()));
		// Sorting with a null comparator uses natural order, so the check does not depend on list
		// order; Mail is the one app dropped.
		kept.sort(null);
		assertEquals(List.of("com.example.biz", "com.example.calendar", "com.example.week", "jp.example.jorte"), kept);
	}

	@Test
	public void showDialogErrorShowsMessageWithOk() {
		us.dorvivia.widget.owlclock.lib.Utility.showDialogError(Robolectric.setupActivity(Activity.class), "Clock app missing");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Clock app missing", shadowOf(dialog).getMessage().toString());
		assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dismissal is handled on the main looper, so it must be idled before isShowing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
