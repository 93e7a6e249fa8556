/*
 * Settings screen for the widget, shown as a three-page ViewPager with welcome, widget and
 * donation pages. The widget page's fragment binds three text views to static fields through
 * initUI, and the static setUI fills them from stored settings. Each setting opens a dialog list.
 * Tapping a row saves its position through Utility, calls the provider's onUpdate so the service
 * redraws, closes the dialog and refreshes the texts. The remaining click handlers only launch
 * outside intents: store pages, mail, or donation listings.
 */
package us.dorvivia.widget.owlclock;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import upper.duper.widget.sc.lib.clock.ShortcutClockAdapter;
import upper.duper.widget.sc.lib.clock.ShortcutClockBean;

import us.dorvivia.widget.owlclock.adapter.BattIndicatorAdapter;
import us.dorvivia.widget.owlclock.adapter.OwlImageAdapter;
import us.dorvivia.widget.owlclock.lib.Utility;

public class OwlClockConfig extends FragmentActivity {

	ViewPager pager;
	MainViewPagerAdapter adapter;

	/**
	 * These are static so the static setUI can reach them. They point at views on the widget page
	 * of the screen in front and stay null until initUI has run and after that screen is destroyed.
	 */
	private static TextView tvConfigBattIndicator;
	private static TextView tvConfigOwlImage;
	private static TextView tvConfigShortcutClock;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.owlclock_config);

		// Initialize the ViewPager and set an adapter
		adapter = new MainViewPagerAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		// 5dp margin between pages
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
	}

	@Override
	protected void onDestroy() {
		// Lets go of the static text fields while they hold this screen's views, so it can be collected.
		if (tvConfigBattIndicator != null && tvConfigBattIndicator.getContext() == this) {
			tvConfigBattIndicator = null;
			tvConfigOwlImage = null;
			tvConfigShortcutClock = null;
		}
		super.onDestroy();
	}

	@Override
    public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Must run before setUI, which uses all three fields without null checks. The view passed in
	 * must be the inflated widget page that holds these ids.
	 */
	private static void initUI(View pView) {
		tvConfigBattIndicator = (TextView) pView.findViewById(R.id.tvConfigBattIndicator);
		tvConfigOwlImage = (TextView) pView.findViewById(R.id.tvConfigOwlImage);
		// Shortcut Clock
		tvConfigShortcutClock = (TextView) pView.findViewById(R.id.tvConfigShortcutClock);

		setUI(pView.getContext());
	}

	/**
	 * Maps stored codes to labels: indicator 0..4 to No, Blue, Green, Yellow and Red, and owl
	 * image 0..1 to its two names. Any other code leaves the previous text.
	 */
	private static void setUI (Context pContext) {
		int battIndicator = Utility.getBattIndicator(pContext);
		switch (battIndicator) {
		case 0:
			tvConfigBattIndicator.setText("No");
			break;
		case 1:
			tvConfigBattIndicator.setText("Blue");
			break;
		case 2:
			tvConfigBattIndicator.setText("Green");
			break;
		case 3:
			tvConfigBattIndicator.setText("Yellow");
			break;
		case 4:
			tvConfigBattIndicator.setText("Red");
			break;
		default:
			break;
		}

		int ImageType = Utility.getOwlImage(pContext);
		switch (ImageType) {
			case 0:
				tvConfigOwlImage.setText("Wooden Caramel");
				break;
			case 1:
				tvConfigOwlImage.setText("Black Charcoal");
				break;
			default:
				break;
		}

		// Shortcut Clock
		tvConfigShortcutClock.setText(upper.duper.widget.sc.lib.Utility.getClockName(pContext));
	}

	/**
	 * Widget page. It binds the static text fields both when its view is built and on each resume.
	 */
	public static class ConfigWidgetFragment extends Fragment {
		private static final String ARG_POSITION = "position";

		public static ConfigWidgetFragment newInstance(int position) {
			ConfigWidgetFragment f = new ConfigWidgetFragment();
			Bundle b = new Bundle();
			b.putInt(ARG_POSITION, position);
			f.setArguments(b);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getArguments().getInt(ARG_POSITION);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.owlclock_config_widget, container, false);
			initUI(view);
			return view;
		}

		@Override
		public void onResume() {
			// Another settings screen may have taken the static text fields; this page takes them back.
			super.onResume();
			initUI(getView());
		}
	}

	public static class ConfigDonationFragment extends Fragment {
		private static final String ARG_POSITION = "position";

		public static ConfigDonationFragment newInstance(int position) {
			ConfigDonationFragment f = new ConfigDonationFragment();
			Bundle b = new Bundle();
			b.putInt(ARG_POSITION, position);
			f.setArguments(b);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getArguments().getInt(ARG_POSITION);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.tab_donation, container, false);

			return v;
		}
	}

	public static class ConfigWelcomeFragment extends Fragment {
		private static final String ARG_POSITION = "position";

		public static ConfigWelcomeFragment newInstance(int position) {
			ConfigWelcomeFragment f = new ConfigWelcomeFragment();
			Bundle b = new Bundle();
			b.putInt(ARG_POSITION, position);
			f.setArguments(b);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getArguments().getInt(ARG_POSITION);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.tab_welcome_full, container, false);
			return view;
		}
	}

	/**
	 * Shows the indicator list in a dialog. The adapter and listener are attached after show(),
	 * which still works because they go on the same ListView object. The clicked position is
	 * stored as the indicator code, so the order of R.array.battIndicator must follow the 0..4
	 * codes read by setUI and setBatteryDrawable.
	 */
	public void onClickBattIndicator(View pView) {
		BattIndicatorAdapter battIndicatorAdapter = new BattIndicatorAdapter(pView.getContext(), R.layout.general_detail, getResources().getStringArray(R.array.battIndicator));

		LayoutInflater inflater = (LayoutInflater) pView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View detailsView = inflater.inflate(R.layout.general_list, null);

		ListView listView = (ListView) detailsView.findViewById(R.id.lvGeneral);
		AlertDialog.Builder builder = new AlertDialog.Builder(OwlClockConfig.this);
		builder.setView(detailsView);
		final AlertDialog alert = builder.create();
		alert.show();

		listView.setAdapter(battIndicatorAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Saving comes first so the redraw that onUpdate triggers reads the new value.
				// onUpdate only starts UpdateService, so a fresh provider object is enough to
				// reach it. The call is skipped when no widget is placed, so the service is not
				// started with nothing to draw.
				Utility.setBattIndicator(position, view.getContext());
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(view.getContext().getApplicationContext());
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(view.getContext(), OwlClockActivity.class));
				if (appWidgetIds.length > 0) {
					new OwlClockActivity().onUpdate(view.getContext(), appWidgetManager, appWidgetIds);
				}
				alert.dismiss();

				// Uses the static fields, which the widget page must have bound by now.
				setUI(view.getContext());
			}
		});
	}

	/**
	 * Same flow as onClickBattIndicator. The position becomes the owl image code, which update
	 * maps to owl_clock for 0 and owl_clock_dark for 1.
	 */
	public void onClickOwlImage(View pView) {
		OwlImageAdapter owlImageAdapter = new OwlImageAdapter(pView.getContext(), R.layout.general_detail, getResources().getStringArray(R.array.owlImage));

		LayoutInflater inflater = (LayoutInflater) pView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View detailsView = inflater.inflate(R.layout.general_list, null);

		ListView listView = (ListView) detailsView.findViewById(R.id.lvGeneral);
		AlertDialog.Builder builder = new AlertDialog.Builder(OwlClockConfig.this);
		builder.setView(detailsView);
		final AlertDialog alert = builder.create();
		alert.show();

		listView.setAdapter(owlImageAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Utility.setOwlImage(position, view.getContext());
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(view.getContext().getApplicationContext());
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(view.getContext(), OwlClockActivity.class));
				if (appWidgetIds.length > 0) {
					new OwlClockActivity().onUpdate(view.getContext(), appWidgetManager, appWidgetIds);
				}
				alert.dismiss();

				setUI(view.getContext());
			}
		});
	}

	/**
	 * The position is stored as the shortcut setting, and update treats 0 as pointing the clock
	 * area at this screen. The chosen clock's name, package and class are stored separately, so
	 * update can build the clock intent without this list.
	 */
	public void onClickShortcutClock(View pView) {
		List<ShortcutClockBean> list = upper.duper.widget.sc.lib.Utility.getClockList(pView.getContext());
		ShortcutClockAdapter clockAdapter = new ShortcutClockAdapter(pView.getContext(),R.layout.sc_detail, list);

		View detailsView = upper.duper.widget.sc.lib.Utility.getInflatedViewList(pView.getContext(), R.layout.sc_list);

		ListView listView = (ListView) detailsView.findViewById(R.id.lvList);
		AlertDialog.Builder builder = new AlertDialog.Builder(OwlClockConfig.this);
		builder.setView(detailsView);
		final AlertDialog alert = builder.create();
		alert.show();

		listView.setAdapter(clockAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Read from the adapter at the clicked row before anything is saved, so all the
				// stored values describe the same entry.
				ShortcutClockBean clockSelected = (ShortcutClockBean)parent.getItemAtPosition(position);

				Utility.setShortcutClock(position, view.getContext());
				upper.duper.widget.sc.lib.Utility.setClockName(clockSelected.getClockName(), view.getContext());
				upper.duper.widget.sc.lib.Utility.setClockPackage(clockSelected.getClockPackage(), view.getContext());
				upper.duper.widget.sc.lib.Utility.setClockClassName(clockSelected.getClockClassName(), view.getContext());
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(view.getContext().getApplicationContext());
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(view.getContext(), OwlClockActivity.class));
				if (appWidgetIds.length > 0) {
					new OwlClockActivity().onUpdate(view.getContext(), appWidgetManager, appWidgetIds);
				}
				alert.dismiss();

				setUI(view.getContext());
			}
		});
	}

	public void onClickRating(View pView) {
		// The listing is built from the package name at run time.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
		startActivity(intent);
	}

	public void onClickMoreApps(View pView) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
		startActivity(intent);
	}

	/**
	 * ACTION_SENDTO with a mailto URI reaches mail apps, offered through a chooser, with the app
	 * name as the subject.
	 */
	public void onClickEmailUs(View pView) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@mail.example", null));
		intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		startActivity(Intent.createChooser(intent, "Email Us"));
	}

	/**
	 * The three donation handlers differ only in the store listing they open.
	 */
	public void onDonateBronze(View pView) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.donate3"));
		startActivity(intent);
	}

	public void onDonateSilver(View pView) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.donate6"));
		startActivity(intent);
	}

	public void onDonateGold(View pView) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.donate9"));
		startActivity(intent);
	}

	public class MainViewPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Order must match getItem. FragmentPagerAdapter keeps created fragments in the manager
		 * and calls getItem only for pages it has not made yet.
		 */
		private String[] titles = new String[] {"WELCOME", "WIDGET", "DONATION"};

		public MainViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public String getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// getCount is 3 and the pager asks only for positions below it, so the null branch is
			// not reached.
			if (position == 0) {
				return ConfigWelcomeFragment.newInstance(position);
			} else if (position == 1) {
				return ConfigWidgetFragment.newInstance(position);
			} else if (position == 2) {
				return ConfigDonationFragment.newInstance(position);
			} else {
				return null;
			}
		}
	}
}
