/*
 * Keeps the widget's user choices as ints in shared preferences and provides drawing and
 * diagnostic helpers. The list adapters read the battery-indicator and owl-image values back as
 * selected row positions. generateAnalogClock draws the dial, then draws each hand on a canvas
 * rotated about the bitmap centre, pairing every save with a restore. getScreenDetails only logs
 * display metrics, and showDialogError shows a one-button alert.
 */
package us.dorvivia.widget.owlclock.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import us.dorvivia.widget.owlclock.R;

public class Utility {
    private static final String TAG = "Utility";

    // Preferred Battery indicator choice
    public static void setBattIndicator(int v, Context context) {
        // All three preferences share the private "USER_PREF" file. commit writes synchronously
        // and its result is ignored.
        SharedPreferences prefs = context.getSharedPreferences(
                    "USER_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("batt_indicator", v);
        editor.commit();
    }

    /**
     * Returns 0 when nothing has been stored yet, so the first row shows as selected by default.
     */
    public static int getBattIndicator(Context context) {
        SharedPreferences prefs = context
            .getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        return prefs.getInt("batt_indicator", 0);
    }

    // Preferred owl image
    public static void setOwlImage(int v, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                    "USER_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("owl_image", v);
        editor.commit();
    }

    public static int getOwlImage(Context context) {
        SharedPreferences prefs = context
            .getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        return prefs.getInt("owl_image", 0);
    }

    // Clock shortcut preference
    public static void setShortcutClock(int v, Context context) {

    	SharedPreferences prefs = context.getSharedPreferences(
    								"USER_PREF", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putInt("widget_shortcut_clock", v);
		editor.commit();		
    }
    
    /**
     * Like the other getters, an unset value reads as 0.
     */
    public static int getShortcutClock(Context context) {
	    SharedPreferences prefs = context
	            .getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
	    return prefs.getInt("widget_shortcut_clock", 0);
    }

    /**
     * Only writes display metrics and a size bucket to the debug log; nothing is returned.
     */
    public static void getScreenDetails(Context context)
    {
    	String screenSize;
    	    	
    	float density = context.getResources().getDisplayMetrics().density;
    	float densityDpi = context.getResources().getDisplayMetrics().densityDpi;
    	float width = context.getResources().getDisplayMetrics().widthPixels;
    	float height = context.getResources().getDisplayMetrics().heightPixels;
    	
    	// Masking keeps only the size bits of screenLayout; an undefined or unlisted size falls
    	// through to Undetected.
    	switch(context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
    	{
    		case Configuration.SCREENLAYOUT_SIZE_LARGE :
    			screenSize = "Large";
    		break;
 
    		case Configuration.SCREENLAYOUT_SIZE_NORMAL :
    			screenSize = "Normal";
		    break;
    		   			
    		case Configuration.SCREENLAYOUT_SIZE_SMALL :
    			screenSize = "Small";
    		break;
			   
    		case Configuration.SCREENLAYOUT_SIZE_XLARGE :
    			screenSize = "XLarge";
    		break;
    		
			default:
				screenSize = "Undetected";
    	}
	    	
    	Log.d(TAG, "Screen size : "+screenSize+" " +
			   "density : "+density + " "+
			   "densityDpi : "+densityDpi + " "+
			   "width : "+width + " "+
			   "height : "+height);
    }
   
    // Dialog
    public static void showDialogError(Context context, String msg)
    {
    	new AlertDialog.Builder(context)
        .setIcon(android.R.drawable.ic_dialog_alert) 
        .setTitle(context.getString(android.R.string.dialog_alert_title))
        .setMessage(msg)
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        // The empty handler leaves the button with only its default effect of closing the dialog.
        public void onClick(DialogInterface dialog, int which) {
        	}
        })
        .create().show();
    }
   
    
    //generate dynamic clock bitmap for use in the widget
    public static Bitmap generateAnalogClock(Context context, int mHour, int mMinute)	{
        Time time = new Time();
        // Only hour and minute go into the Time, with seconds fixed at 0 and a fixed date, so
        // second below is 0 and minutes equals minute.
        time.set(0, mMinute, mHour, 1, 1, 2001);
        int hour = time.hour;
        int minute = time.minute;
        int second = time.second;
        
        // Fractional minutes and hours let the hour hand sit between marks; for example, 3:30
        // gives minutes 30.0 and hours 3.5.
        float minutes = minute + second / 60.0f;
        float hours = hour + minutes / 60.0f;

        Resources res = context.getApplicationContext().getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        
        // The bitmap is 150dp square converted to pixels and rounded; at density 2.0 that is
        // 300.5, truncated to 300, with a centre at 150.
        final int alarmwidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, metrics) + 0.5f);
        final int alarmheight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, res.getDisplayMetrics()) + 0.5f);
        final int alarmhalfWidth = alarmwidth / 2;
        final int alarmhalfHeight = alarmheight / 2;
        
        Bitmap wallpaper = Bitmap.createBitmap(alarmwidth, alarmheight, Bitmap.Config.ARGB_8888);

        // Create a canvas that will draw on to wallpaper (which is mutable):
        Canvas destCanvas = new Canvas(wallpaper);
        final Drawable dial = res.getDrawable(R.drawable.owl_clock_dial);
        
        int dialwidth = dial.getIntrinsicWidth();
        int dialheight = dial.getIntrinsicHeight();
        float scaleW = 1.0f;
        float scaleH = 1.0f;
        // Only a dial larger than the bitmap is shrunk. For example, a 400 by 400 dial in a 300
        // bitmap scales by 0.75 about the centre, and that scale stays active for the hands until
        // the final restore.
        boolean scale = (alarmwidth < dialwidth || alarmheight < dialheight);
        if (scale) {
            // Scale from the smaller ratio
            scaleW = scaleH = Math.min(((float)alarmwidth / dialwidth), ((float)alarmheight / dialheight));
	        destCanvas.save();
	        destCanvas.scale(scaleW, scaleH, alarmhalfWidth, alarmhalfHeight);
        }
        final int halfDial_width = dialwidth / 2;
        final int halfDial_height = dialheight / 2;
        // The dial keeps its intrinsic size and is centred on the bitmap centre; the canvas scale
        // does the shrinking.
        dial.setBounds(alarmhalfWidth - halfDial_width, alarmhalfHeight - halfDial_height, alarmhalfWidth + halfDial_width, alarmhalfHeight + halfDial_height);
        dial.draw(destCanvas);
        
        // Saving here lets the hour rotation be undone before the minute hand is drawn, without
        // dropping the dial scale saved earlier.
        destCanvas.save();

        // For example, hours 3.5 gives 105 degrees; 24-hour values such as 15.5 give 465, which is
        // the same angle.
        float hourRotation = (hours / 12.0f) * 360.0f;
        
        destCanvas.rotate(hourRotation, alarmhalfWidth, alarmhalfHeight);
        
        final Drawable hand_hr = res.getDrawable(R.drawable.widgethour);
        final Drawable hand_min = res.getDrawable(R.drawable.widgetminute);
         
        dialwidth = hand_hr.getIntrinsicWidth();
        dialheight = hand_hr.getIntrinsicHeight();
        final int dialhalfWidth = dialwidth / 2;
        final int dialhalfHeight = dialheight / 2;
        // Hands are centred on the bitmap centre and rotated about it, so each hand image must
        // have its pivot at its own centre.
        hand_hr.setBounds(alarmhalfWidth - dialhalfWidth, alarmhalfHeight - dialhalfHeight, alarmhalfWidth + dialhalfWidth, alarmhalfHeight + dialhalfHeight);
        hand_hr.draw(destCanvas);
                
        destCanvas.restore();
        destCanvas.save();

        // For example, minutes 30 gives 180 degrees.
        float minuteRotation = (minutes / 60.0f) * 360.0f;

        destCanvas.rotate(minuteRotation, alarmhalfWidth, alarmhalfHeight);
                
        dialwidth = hand_min.getIntrinsicWidth();
        dialheight = hand_min.getIntrinsicHeight();
        final int dialm_halfWidth = dialwidth / 2;
        final int dialm_halfHeight = dialheight / 2;
        hand_min.setBounds(alarmhalfWidth - dialm_halfWidth, alarmhalfHeight - dialm_halfHeight, alarmhalfWidth + dialm_halfWidth, alarmhalfHeight + dialm_halfHeight);
        hand_min.draw(destCanvas);

        // This pops the minute rotation. The extra restore pops the scale save, which exists only
        // when scale is true, so saves and restores stay balanced.
        destCanvas.restore();
        if(scale) {
       		destCanvas.restore();
        }

        return wallpaper;
   }

}
