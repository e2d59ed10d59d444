/*
 * Shows a screen with no title bar and two buttons, and both buttons open SecActivity through the
 * shared onClick switch. onCreate looks up the views and hides the layout container. It then
 * passes that container, the text view and the image view to the AzadveriseControl singleton
 * through azInitTextLink.
 */
package com.priravan.ads.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.adssdk.control.AzadveriseControl;

public class FirstActivity extends Activity implements View.OnClickListener{
	private LinearLayout layout;
	private TextView mTextView;
	private ImageView mImageView;
	private Button btn_banner;
	private Button Btn_pop;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first_activity);
		
		layout=(LinearLayout) findViewById(R.id.layout);
		mTextView=(TextView) findViewById(R.id.tv);
		mImageView=(ImageView) findViewById(R.id.iv);
		btn_banner=(Button) findViewById(R.id.btn_0);
		Btn_pop=(Button) findViewById(R.id.btn_1);
		// Both buttons get this listener and reach onClick here.
		btn_banner.setOnClickListener(this);
		Btn_pop.setOnClickListener(this);
		//清除被连接的字
		layout.setVisibility(View.GONE);
		
		AzadveriseControl.getInstance().azInitTextLink(this,layout,mTextView,mImageView);
	}

	@Override
	public void onClick(View v) {
		// Both button ids build the same intent, and any other view id matches no case, so nothing
		// happens.
		switch (v.getId()) {
		case R.id.btn_0:	
			Intent mIntent=new Intent(FirstActivity.this,SecActivity.class);
			startActivity(mIntent);
			break;
		case R.id.btn_1:
			Intent mIntent1=new Intent(FirstActivity.this,SecActivity.class);
			startActivity(mIntent1);
			break;
		}
	}

}
