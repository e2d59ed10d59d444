/*
 * Shows the bundled help HTML in a WebView, with a done button handled by
 * HelpActivityFinishListener.
 */
package uk.co.rentarel.touchcalendar;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class HelpActivity extends Activity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		WebView view = (WebView) findViewById(R.id.help_webview);
		// From API 8 the page is loaded from raw resources through an android_res URL; earlier
		// releases load the copy from assets.
		if (Build.VERSION.SDK_INT >= 8) {
			view.loadUrl("file:///android_res/raw/help.html");
		} else {
			view.loadUrl("file:///android_asset/help.html");
		}

		Button doneButton = (Button) findViewById(R.id.help_cancel);
		doneButton.setOnClickListener(clickListener);

	}

	/**
	 * Field initializers run at construction, before onCreate, so the listener already exists when
	 * the button is wired.
	 */
	private View.OnClickListener clickListener = new HelpActivityFinishListener(
			this);

}
