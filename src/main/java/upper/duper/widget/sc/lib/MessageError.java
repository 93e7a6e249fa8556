/*
 * Activity with no title bar that shows one fixed message saying the package was not found or is
 * already uninstalled; Utility.getIntentMsgError builds the intent that opens it.
 */
package upper.duper.widget.sc.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class MessageError extends Activity {

	private TextView tvMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{                    
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message);     

		initUI();
		setUI();
	}

	private void initUI() {
		tvMessage = (TextView) findViewById(R.id.tvMessage);	

	}

	private void setUI() {	

		tvMessage.setText("Package not found / already uninstalled.");

	}


}
