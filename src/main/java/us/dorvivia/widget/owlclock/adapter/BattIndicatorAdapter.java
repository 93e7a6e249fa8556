/*
 * Renders each battery-indicator choice as a list row and marks the row whose position matches the
 * stored battery-indicator preference. getView inflates a new row from the layout resource and
 * fills its text from the string array. It shows the check image only on the row whose index
 * equals Utility.getBattIndicator, so the stored value is read as a zero-based position.
 */
package us.dorvivia.widget.owlclock.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import us.dorvivia.widget.owlclock.R;
import us.dorvivia.widget.owlclock.lib.Utility;

public class BattIndicatorAdapter extends ArrayAdapter<String>{

    Context context; 
    int layoutResourceId;    
    String data[] = null;

    public BattIndicatorAdapter(Context context, int layoutResourceId, String[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The constructor's context must be an Activity, because the inflater is taken from it by
        // a cast.
        LayoutInflater inflater= ((Activity)this.context).getLayoutInflater();
        View row = inflater.inflate(this.layoutResourceId, parent, false);
        
        TextView text1 = (TextView) row.findViewById(R.id.textGeneral);
        ImageView image = (ImageView) row.findViewById(R.id.ivSelected);
        
        text1.setText(data[position]);
        
        // show the image on the selected item and hide it on the others.
        if (Utility.getBattIndicator(row.getContext()) == position)
        {
        	image.setVisibility(View.VISIBLE);
        }
        else
        {
        	image.setVisibility(View.GONE);
        }
        
        return row;
    }
}
