/*
 * List adapter for clock candidates built by Utility.getClockList. Each row shows the app label
 * and package, and a check image is visible only where the package equals the clock package saved
 * in preferences.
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

public class ShortcutClockAdapter extends ArrayAdapter<ShortcutClockBean>
{
	Context context;
	int layoutResourceId;
	
	public ShortcutClockAdapter(Context context, int layoutResourceId, List<ShortcutClockBean> items)
	{
		super(context, layoutResourceId, items);
		this.context = context;
		this.layoutResourceId = layoutResourceId;		
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View row = convertView;
		// The constructor's context must be an Activity, or this cast throws; a new row is
		// inflated on each call.
		LayoutInflater lf = ((Activity) context).getLayoutInflater();
		row = lf.inflate(layoutResourceId, parent, false);
		ShortcutClockBean item = getItem(position);

		TextView tName = (TextView) row.findViewById(R.id.tvName);
		TextView tPackage = (TextView) row.findViewById(R.id.tvPackage);
		ImageView iSelected = (ImageView) row.findViewById(R.id.ivSelected);

		tName.setText(item.clockName);    
		tPackage.setText(item.clockPackage);   
		
		// The stored clock package is fetched from preferences per row and compared
		// case-insensitively; until a value is saved it is "N/A", so nothing is marked, and the
		// "None" entry's " - " matches only if " - " itself was saved.
		if (Utility.getClockPackage(row.getContext()).equalsIgnoreCase(item.clockPackage))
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
