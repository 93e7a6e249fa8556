/*
 * Stores the chosen clock app and calendar app as strings in the private "USER_PREF" preferences:
 * package, launcher activity class and label for each. It also builds the candidate lists by
 * scanning launcher activities for keyword matches, with a "None" entry first. The adapters read
 * the stored package back to mark the selected row. Other helpers check whether a package is
 * installed, inflate a layout, and build the intent for MessageError.
 */
package upper.duper.widget.sc.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import upper.duper.widget.sc.lib.clock.ShortcutCalBean;
import upper.duper.widget.sc.lib.clock.ShortcutClockBean;

public class Utility 
{	
	/**
	 * Each setter writes one key with commit(), which saves synchronously, so a getter called
	 * right after sees the new value.
	 */
	public static void setClockPackage(String value, Context ctx) 
	{        
		final SharedPreferences pref=ctx.getSharedPreferences("USER_PREF",Context.MODE_PRIVATE);      
		SharedPreferences.Editor editor=pref.edit();
		editor.putString("clock_package", value);
		editor.commit();
	}

	public static String getClockPackage(Context ctx) 
	{     
		// The "N/A" start value is always overwritten; the default passed to getString is what a
		// caller gets when the key was never written.
		String result="N/A";     
		final SharedPreferences pref=ctx.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);      
		result=pref.getString("clock_package", "N/A");      
		return result;
	}

	public static void setCalPackage(String value, Context ctx) 
	{        
		final SharedPreferences pref=ctx.getSharedPreferences("USER_PREF",Context.MODE_PRIVATE);      
		SharedPreferences.Editor editor=pref.edit();
		editor.putString("cal_package", value);
		editor.commit();
	}

	public static String getCalPackage(Context ctx) 
	{     
		String result="N/A";     
		final SharedPreferences pref=ctx.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);      
		result=pref.getString("cal_package", "N/A");      
		return result;
	}

	public static void setClockClassName(String value, Context ctx) 
	{        
		final SharedPreferences pref=ctx.getSharedPreferences("USER_PREF",Context.MODE_PRIVATE);      
		SharedPreferences.Editor editor=pref.edit();
		editor.putString("clock_class_name", value);
		editor.commit();
	}

	public static String getClockClassName(Context ctx) 
	{     
		String result="N/A";     
		final SharedPreferences pref=ctx.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);      
		result=pref.getString("clock_class_name", "N/A");      
		return result;
	}

	public static void setCalClassName(String value, Context ctx) 
	{        
		final SharedPreferences pref=ctx.getSharedPreferences("USER_PREF",Context.MODE_PRIVATE);      
		SharedPreferences.Editor editor=pref.edit();
		editor.putString("cal_class_name", value);
		editor.commit();
	}

	public static String getCalClassName(Context ctx) 
	{     
		String result="N/A";     
		final SharedPreferences pref=ctx.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);      
		result=pref.getString("cal_class_name", "N/A");      
		return result;
	}

	public static void setClockName(String value, Context ctx) 
	{        
		final SharedPreferences pref=ctx.getSharedPreferences("USER_PREF",Context.MODE_PRIVATE);      
		SharedPreferences.Editor editor=pref.edit();
		editor.putString("clock_name", value);
		editor.commit();
	}

	public static String getClockName(Context ctx) 
	{     
		String result="N/A";     
		final SharedPreferences pref=ctx.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);      
		result=pref.getString("clock_name", "N/A");      
		return result;
	}

	public static void setCalName(String value, Context ctx) 
	{        
		final SharedPreferences pref=ctx.getSharedPreferences("USER_PREF",Context.MODE_PRIVATE);      
		SharedPreferences.Editor editor=pref.edit();
		editor.putString("cal_name", value);
		editor.commit();
	}

	public static String getCalName(Context ctx) 
	{     
		String result="N/A";     
		final SharedPreferences pref=ctx.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);      
		result=pref.getString("cal_name", "N/A");      
		return result;
	}

	/**
	 * Returns true only when the package manager knows a package by that name; the uri argument is
	 * used as a package name.
	 */
	public static boolean  appInstalledOrNot(Context ctx, String uri) 
	{
		PackageManager pm=ctx.getPackageManager();
		boolean app_installed=false;
		try 
		{
			// The returned info is thrown away; only whether NameNotFoundException is raised
			// decides the result.
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed=true;
		}
		catch (PackageManager.NameNotFoundException e) 
		{
			app_installed=false;
		}
		return app_installed;
	}	

	public static View getInflatedViewList(Context context, int resourceId){
		LayoutInflater lf=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root, the layout params of the XML root element are not applied, and the
		// view is not attached to anything.
		View view=lf.inflate(resourceId, null);
		return view;
	}

	public static Intent getIntentMsgError(Context context) {
		// Only builds the explicit intent for MessageError; starting it is left to the caller.
		Intent i=new Intent(context, MessageError.class);
		return i;
	}


	public static List<ShortcutClockBean> getClockList(final Context context){
		List<ShortcutClockBean> items=new ArrayList<ShortcutClockBean>();

		// The placeholder at index 0 lets the user pick no clock, and it means the list always
		// holds at least one element even when nothing matches.
		ShortcutClockBean i=new ShortcutClockBean();
		i.setClockName("None");
		i.setClockPackage(" - ");
		i.setClockClassName(" - ");
		items.add(i);

		Intent intent=new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager manager=context.getPackageManager();
		// Only launcher activities (ACTION_MAIN plus CATEGORY_LAUNCHER) are considered. An app
		// with several matching launcher activities appears once per activity, in the order the
		// query returns them.
		List<ResolveInfo> resolveInfos=manager.queryIntentActivities(intent, 0);
		if(!resolveInfos.isEmpty()){
			for (ResolveInfo resolveInfo : resolveInfos) {
				// Case-insensitive substring test on either the package or the activity class
				// name. For example, package "com.example.AlarmPro" lowercases to
				// "com.example.alarmpro" and matches through "alarm". Two fixed package names are
				// also accepted.
				if (resolveInfo.activityInfo.packageName.toLowerCase().contains("clock")
						|| resolveInfo.activityInfo.name.toLowerCase().contains("clock")
						|| resolveInfo.activityInfo.packageName.toLowerCase().contains("alarm")
						|| resolveInfo.activityInfo.name.toLowerCase().contains("alarm")
						|| resolveInfo.activityInfo.packageName.toLowerCase().contains("com.sonyericsson.organizer")
						|| resolveInfo.activityInfo.name.toLowerCase().contains("com.sonyericsson.organizer")
						|| resolveInfo.activityInfo.packageName.toLowerCase().contains("ch.bitspin.timely")
						|| resolveInfo.activityInfo.name.toLowerCase().contains("ch.bitspin.timely")) 
				{ 

					PackageManager pm=context.getPackageManager();
					ApplicationInfo ai;
					try {
						// The label is taken from the application, not the activity, so two
						// launcher activities of one app show the same name.
						ai=pm.getApplicationInfo(resolveInfo.activityInfo.packageName, 0);
					} catch (final PackageManager.NameNotFoundException e) {
						ai=null;
					}
					ShortcutClockBean item=new ShortcutClockBean();
					item.setClockName(pm.getApplicationLabel(ai).toString());
					// The activity class and package stored here are what a caller can later save
					// with setClockClassName and setClockPackage.
					item.setClockClassName(resolveInfo.activityInfo.name.toString());
					item.setClockPackage(resolveInfo.activityInfo.packageName.toString());
					items.add(item);
				}
			}
		}       
		return items;
	}

	public static List<ShortcutCalBean> getCalendarList(final Context context){
		List<ShortcutCalBean> items=new ArrayList<ShortcutCalBean>();

		// Same "None" placeholder as the clock list, with " - " in place of package and class.
		ShortcutCalBean i=new ShortcutCalBean();
		i.setCalName("None");
		i.setCalPackage(" - ");
		i.setCalClassName(" - ");
		items.add(i);

		Intent intent=new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager manager=context.getPackageManager();
		List<ResolveInfo> resolveInfos=manager.queryIntentActivities(intent, 0);
		if (!resolveInfos.isEmpty()){
			for (ResolveInfo resolveInfo : resolveInfos) {
				// Same matching rule as the clock list, with the keywords calendar, bizcal, webis
				// and jorte. For example, an activity class "com.example.MyCalendarActivity"
				// matches through "calendar" even if its package does not.
				if (resolveInfo.activityInfo.packageName.toLowerCase().contains("calendar")
						|| resolveInfo.activityInfo.name.toLowerCase().contains("calendar")
						|| resolveInfo.activityInfo.packageName.toLowerCase().contains("bizcal")
						|| resolveInfo.activityInfo.name.toLowerCase().contains("bizcal")
						|| resolveInfo.activityInfo.packageName.toLowerCase().contains("webis")
						|| resolveInfo.activityInfo.name.toLowerCase().contains("webis")
						|| resolveInfo.activityInfo.packageName.toLowerCase().contains("jorte")
						|| resolveInfo.activityInfo.name.toLowerCase().contains("jorte")) 
				{                
					PackageManager pm=context.getPackageManager();
					ApplicationInfo ai;
					try {
						// The label again comes from the whole application, looked up by the
						// activity's package.
						ai=pm.getApplicationInfo(resolveInfo.activityInfo.packageName, 0);
					} catch (final PackageManager.NameNotFoundException e) {
						ai=null;
					}
					ShortcutCalBean item=new ShortcutCalBean();
					item.setCalName(pm.getApplicationLabel(ai).toString());
					item.setCalClassName(resolveInfo.activityInfo.name.toString());
					item.setCalPackage(resolveInfo.activityInfo.packageName.toString());
					items.add(item);
				}
			}
		}       
		return items;
	}  
}
