/*
 * List adapter for calendar candidates built by Utility.getCalendarList. Each row shows the app
 * label and package, and a check image is visible only on rows whose package equals the calendar
 * package saved in preferences.
 */
package upper.duper.widget.sc.lib.clock;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import upper.duper.widget.sc.lib.R;
import upper.duper.widget.sc.lib.Utility;

public class ShortcutCalAdapter extends ArrayAdapter<ShortcutCalBean>
{
	Context context;
	int layoutResourceId;   

	public ShortcutCalAdapter(Context context, int layoutResourceId, List<ShortcutCalBean> items)
	{
		super(context, layoutResourceId, items);
		this.context=context;
		this.layoutResourceId=layoutResourceId;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View row=convertView;
		// The context passed to the constructor must be an Activity, or this cast throws. A fresh
		// row is inflated on every call.
		LayoutInflater lf=((Activity) context).getLayoutInflater();    
		row=lf.inflate(layoutResourceId, parent, false);
		ShortcutCalBean item=getItem(position);

		TextView tName=(TextView) row.findViewById(R.id.tvName);
		TextView tPackage=(TextView) row.findViewById(R.id.tvPackage);
		ImageView iSelected=(ImageView) row.findViewById(R.id.ivSelected);

		tName.setText(item.calName);    
		tPackage.setText(item.calPackage); 
		
		// The saved package is re-read from preferences for each row and compared ignoring case.
		// Before anything is saved it reads "N/A", so no row is marked; a new choice shows once
		// the list redraws.
		if (Utility.getCalPackage(row.getContext()).equalsIgnoreCase(item.calPackage))
		{
			iSelected.setVisibility(View.VISIBLE);
		}
		else
		{
			iSelected.setVisibility(View.GONE);
		}	

		return row;
	}   
}
