/*
 * Fragment version of the help screen. It inflates the same help layout and loads help.html from
 * raw resources or assets depending on API level. The done button is wired to
 * HelpFragmentDismissListener with this fragment.
 */
package uk.co.rentarel.touchcalendar;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

public class HelpFragment extends Fragment {
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.help, container, false);
		WebView webview = (WebView) view.findViewById(R.id.help_webview);
		if (Build.VERSION.SDK_INT >= 8) {
			webview.loadUrl("file:///android_res/raw/help.html");
		} else {
			webview.loadUrl("file:///android_asset/help.html");
		}
		Button doneButton = (Button) view.findViewById(R.id.help_cancel);
		doneButton.setOnClickListener(new HelpFragmentDismissListener(this));

		return view;
	}
}
