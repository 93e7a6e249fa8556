/*
 * Keeps an owl-clock home screen widget up to date. The provider callbacks only start or stop
 * UpdateService, and that foreground service does all the drawing. The service registers one
 * receiver for minute ticks, time, timezone and battery changes. Each broadcast, each
 * configuration change and each start command calls update, which builds one RemoteViews with the
 * owl image, a freshly drawn clock face and a battery image, then pushes it to every placed
 * widget. The battery percentage is kept in the static lastBattLevel, which only battery
 * broadcasts write and every redraw reads.
 */
package us.dorvivia.widget.owlclock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.util.Calendar;

import us.dorvivia.widget.owlclock.lib.Utility;

public class OwlClockActivity extends AppWidgetProvider {

	/**
	 * Last battery charge in percent, shared by all redraws. It stays 0 until the first battery
	 * broadcast arrives and becomes -1 when that broadcast lacks a level or a scale; update shows
	 * the empty "00" image for both 0 and -1.
	 */
	private static int lastBattLevel = 0;


	@Override
	public void onDisabled(Context context) {
        // Called when the last widget instance is removed, so nothing is left to redraw. Stopping
        // the service leads to its onDestroy, which unregisters the broadcast receiver.
        super.onDisabled(context);
        context.stopService(new Intent(context, UpdateService.class));
    }

    @Override
    public void onEnabled(final Context context) {
        super.onEnabled(context);

        // From Android O on, a background app cannot start a plain service, so the foreground
        // variant is used. The service must then call startForeground soon after, which it does in
        // onCreate and onStartCommand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, UpdateService.class));
        } else {
            context.startService(new Intent(context, UpdateService.class));
        }
    }

	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		// The given ids are not used here. Starting an already running service just delivers
		// another onStartCommand, and update redraws every instance it finds.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(new Intent(context, UpdateService.class));
		} else {
			context.startService(new Intent(context, UpdateService.class));
		}
	}

	/**
	 * Picks the battery image by resource name from the stored indicator colour and the level
	 * bucket passed in. For example, colour 2 with "45" gives "batt_45_green", while colour 0
	 * shows "clock_blank" at any level. A colour code outside 0..4 leaves the image as it was.
	 * Because the lookup is by name, a drawable must exist for every bucket and colour pair;
	 * getIdentifier returns 0 when the name is not found.
	 */
	public static void setBatteryDrawable(Context pContext, RemoteViews pRemoteViews, String pBattLevelIndicator){
		int batteryIndicator = Utility.getBattIndicator(pContext);

		switch (batteryIndicator) {
		case 0:
			// No Indicator
			pRemoteViews.setInt(R.id.ivBatteryImage, "setImageResource", pContext.getResources().getIdentifier("clock_blank", "drawable", pContext.getPackageName()));
			break;
		case 1:
			// Blue Indicator
			pRemoteViews.setInt(R.id.ivBatteryImage, "setImageResource", pContext.getResources().getIdentifier("batt_" + pBattLevelIndicator + "_blue", "drawable", pContext.getPackageName()));
			break;
		case 2:
			// Green Indicator
			pRemoteViews.setInt(R.id.ivBatteryImage, "setImageResource", pContext.getResources().getIdentifier("batt_" + pBattLevelIndicator + "_green", "drawable", pContext.getPackageName()));
			break;
		case 3:
			// Yellow Indicator
			pRemoteViews.setInt(R.id.ivBatteryImage, "setImageResource", pContext.getResources().getIdentifier("batt_" + pBattLevelIndicator + "_yellow", "drawable", pContext.getPackageName()));
			break;
		case 4:
			// Red Indicator
			pRemoteViews.setInt(R.id.ivBatteryImage, "setImageResource", pContext.getResources().getIdentifier("batt_" + pBattLevelIndicator + "_red", "drawable", pContext.getPackageName()));
			break;
		default:
			break;
		}
	}

	/**
	 * Foreground service that owns the receiver and performs every redraw. It returns START_STICKY
	 * so the system recreates it after killing it, and it starts itself again when its task is
	 * removed.
	 */
	public static final class UpdateService extends Service {

		/**
		 * Built once per process in the static block below. ACTION_TIME_TICK is delivered only to
		 * receivers registered at run time, which is why the receiver lives in this long-running
		 * service rather than in the provider.
		 */
		private static final IntentFilter sIntentFilter;

		static final String ACTION_UPDATE = "us.dorvivia.widget.owlclock.action.UPDATE";

		static {
	        sIntentFilter = new IntentFilter();
	        sIntentFilter.addAction(Intent.ACTION_TIME_TICK);
	        sIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
	        sIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
	        sIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
	    }

		private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
			@Override
            public void onReceive(final Context context, final Intent intent) {
				// Only battery broadcasts change the stored level; time broadcasts redraw with the
				// last known value. ACTION_BATTERY_CHANGED is sticky, so registering the receiver
				// delivers the current battery state right away.
				if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
					int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
					int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
					// Integer percent, e.g. level 45 on scale 50 gives 4500 / 50 = 90. A missing
					// extra (-1) or a zero scale yields -1 instead of dividing by zero.
					lastBattLevel = (level >= 0 && scale > 0) ? level * 100 / scale : -1;
				}

				update(lastBattLevel);
            }
        };

        @Override
        public void onCreate() {
            super.onCreate();
            // Before O, an empty Notification with id 1 is passed instead of a channel
            // notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundNotification();
            } else {
                startForeground(1, new Notification());
            }
            // Registered once per service instance and paired with unregisterReceiver in
            // onDestroy.
            registerReceiver(mTimeChangedReceiver, sIntentFilter);
        }

        @Override
        public void onConfigurationChanged(final Configuration newConfig) {
        	super.onConfigurationChanged(newConfig);
        	update(lastBattLevel);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            unregisterReceiver(mTimeChangedReceiver);
        }

        @Override
        public IBinder onBind(final Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(final Intent intent, final int flags, final int startId) {
            super.onStartCommand(intent, flags, startId);

            // Repeated on each start because every startForegroundService call must be answered by
            // startForeground, and onCreate runs only for the first start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundNotification();
            }

            update(lastBattLevel);
            return START_STICKY;
        }

        /**
         * Creates the channel, or updates it if the id already exists, at IMPORTANCE_NONE, then
         * posts the required foreground notification with id 2. NotificationChannel needs Android
         * O, and both callers check the SDK level first.
         */
        public void startForegroundNotification() {
            String NOTIFICATION_CHANNEL_ID = "owl.free.channel";
            String channelName = getString(R.string.app_name);
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            Notification.Builder builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);

            Notification notification = builder.setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.app_name))
                    .setAutoCancel(true).build();

            startForeground(2, notification);
        }

        @Override
        public void onTaskRemoved(final Intent intent) {
            super.onTaskRemoved(intent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, UpdateService.class));
            } else {
                startService(new Intent(this, UpdateService.class));
            }
        }

		/**
		 * Rebuilds everything from settings read fresh on each call, so a choice saved on the
		 * settings screen appears at the next tick or start command.
		 */
		private void update(int batteryLevel) {
			int setting;

			Utility.getScreenDetails(getApplicationContext());
			RemoteViews views = new RemoteViews(getPackageName(), R.layout.main);

			// Set Owl Image
			setting = Utility.getOwlImage(this);
			switch (setting)
			{
				case 0:
					views.setImageViewResource(R.id.ivClockImage, R.drawable.owl_clock);
					break;
				case 1:
					views.setImageViewResource(R.id.ivClockImage, R.drawable.owl_clock_dark);
					break;
				default:
					break;
			}

			// Clock face for the current time
			Calendar now = Calendar.getInstance();
			// Draws the face from the 24-hour hour and the minute of this moment; with minute
			// ticks as the main trigger, the hands stay within a minute of real time.
			views.setImageViewBitmap(R.id.ivAnalogClock, Utility.generateAnalogClock(this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));

			// Set battery indicator
			if ((batteryLevel <= 0)) {
				setBatteryDrawable(getApplicationContext(), views, "00");
			} else if ((batteryLevel > 0) & (batteryLevel <= 5)) {
				setBatteryDrawable(getApplicationContext(), views, "05");
			} else if ((batteryLevel > 5) & (batteryLevel <= 10)) {
				setBatteryDrawable(getApplicationContext(), views, "10");
			} else if ((batteryLevel > 10) & (batteryLevel <= 15)) {
				setBatteryDrawable(getApplicationContext(), views, "15");
			} else if ((batteryLevel > 15) & (batteryLevel <= 20)) {
				setBatteryDrawable(getApplicationContext(), views, "20");
			} else if ((batteryLevel > 20) & (batteryLevel <= 25)) {
				setBatteryDrawable(getApplicationContext(), views, "25");
			} else if ((batteryLevel > 25) & (batteryLevel <= 30)) {
				setBatteryDrawable(getApplicationContext(), views, "30");
			} else if ((batteryLevel > 30) & (batteryLevel <= 35)) {
				setBatteryDrawable(getApplicationContext(), views, "35");
			} else if ((batteryLevel > 35) & (batteryLevel <= 40)) {
				setBatteryDrawable(getApplicationContext(), views, "40");
			} else if ((batteryLevel > 40) & (batteryLevel <= 45)) {
				setBatteryDrawable(getApplicationContext(), views, "45");
			} else if ((batteryLevel > 45) & (batteryLevel <= 50)) {
				setBatteryDrawable(getApplicationContext(), views, "50");
			} else if ((batteryLevel > 50) & (batteryLevel <= 55)) {
				setBatteryDrawable(getApplicationContext(), views, "55");
			} else if ((batteryLevel > 55) & (batteryLevel <= 60)) {
				setBatteryDrawable(getApplicationContext(), views, "60");
			} else if ((batteryLevel > 60) & (batteryLevel <= 65)) {
				setBatteryDrawable(getApplicationContext(), views, "65");
			} else if ((batteryLevel > 65) & (batteryLevel <= 70)) {
				setBatteryDrawable(getApplicationContext(), views, "70");
			} else if ((batteryLevel > 70) & (batteryLevel <= 75)) {
				setBatteryDrawable(getApplicationContext(), views, "75");
			} else if ((batteryLevel > 75) & (batteryLevel <= 80)) {
				setBatteryDrawable(getApplicationContext(), views, "80");
			} else if ((batteryLevel > 80) & (batteryLevel <= 85)) {
				setBatteryDrawable(getApplicationContext(), views, "85");
			} else if ((batteryLevel > 85) & (batteryLevel <= 90)) {
				setBatteryDrawable(getApplicationContext(), views, "90");
			} else if ((batteryLevel > 90) & (batteryLevel <= 95)) {
				setBatteryDrawable(getApplicationContext(), views, "95");
			} else if ((batteryLevel > 95) & (batteryLevel <= 100)) {
				setBatteryDrawable(getApplicationContext(), views, "100");
			}

            // Every instance gets the same picture; only the click targets differ per id.
            ComponentName thisWidget = new ComponentName(this, OwlClockActivity.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            for (int appWidgetId : appWidgetIds) {
                Intent intent = new Intent(this, OwlClockConfig.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // The widget id serves as the request code so each instance keeps its own
                // PendingIntent. Extras do not count when Android matches PendingIntents, so
                // without it all widgets would share one intent. FLAG_CANCEL_CURRENT replaces an
                // older one so the id extra is current.
                PendingIntent pending = PendingIntent.getActivity(this, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                views.setOnClickPendingIntent(R.id.ivClockImage, pending);

                setting = Utility.getShortcutClock(this);
                Intent clockIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

                switch (setting) {
                    // With setting 0, any PendingIntent held for request code 1 and the bare
                    // launcher intent is cancelled. The clock area then opens the settings screen,
                    // like the owl image.
                    case 0:
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, clockIntent, 0);
                        pendingIntent.cancel();
                        views.setOnClickPendingIntent(R.id.llClock, pending);
                        break;
                    default:
                        // Any other setting targets the stored clock app by package and class.
                        // When that package is not installed, a click fires the intent from
                        // getIntentMsgError instead.
                        clockIntent.setComponent(new ComponentName(upper.duper.widget.sc.lib.Utility.getClockPackage(this), upper.duper.widget.sc.lib.Utility.getClockClassName(this)));
                        if (upper.duper.widget.sc.lib.Utility.appInstalledOrNot(getApplicationContext(), upper.duper.widget.sc.lib.Utility.getClockPackage(this))) {
                            pendingIntent = PendingIntent.getActivity(this, 1, clockIntent, 0);
                            views.setOnClickPendingIntent(R.id.llClock, pendingIntent);
                        } else {
                            pendingIntent = PendingIntent.getActivity(this, 1, upper.duper.widget.sc.lib.Utility.getIntentMsgError(this), 0);
                            views.setOnClickPendingIntent(R.id.llClock, pendingIntent);
                        }
                        break;
                }

                // Sent inside the loop because views carries this id's click intents; the next
                // pass overwrites them before its own update.
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }
}
