package com.priravan.ads.test;

import android.app.Activity;
import android.os.Bundle;

/**
 * The second screen of the ad test, opened from FirstActivity; it shows one line of text.
 */
public class SecActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sec_activity);
	}
}
