/*
 * Checkbox preference whose row container, R.id.widediv, gets a left-to-right gradient in the
 * color passed to setColor. The drawable is rebuilt on every onBindView, so setColor must run
 * before the row is bound.
 */
package uk.co.rentarel.touchcalendar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a checkbox preference with a colored background, to indicate calendar
 * color.
 * 
 */
public class ColorCheckBoxPreference extends CheckBoxPreference {

	/**
	 * Radii are x,y pairs for the top-left, top-right, bottom-right and bottom-left corners, so
	 * only the two right-hand corners are rounded, by 5px.
	 */
	private static final float[] CORNER_RADII = { 0, 0, 5, 5, 5, 5, 0, 0 };

	private static Drawable createBackground(int color) {
		// Drops the incoming alpha and reapplies 0xff, 0xb4 and 0x96, so the gradient fades from
		// opaque to about 59% opacity whatever the input alpha; 0x80336699 gives 0xff336699,
		// 0xb4336699 and 0x96336699.
		color = color & 0x00ffffff;
		int[] colors = { 0xff000000 | color, 0xb4000000 | color,
				0x96000000 | color };
		GradientDrawable ret = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, colors);
		ret.setCornerRadii(CORNER_RADII);
		return ret;
	}

	/**
	 * Starts at 0, which draws a black gradient until setColor is called.
	 */
	private int color;

	public ColorCheckBoxPreference(Context context) {
		this(context, null);
	}

	public ColorCheckBoxPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.checkBoxPreferenceStyle);
	}

	public ColorCheckBoxPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.colored_checkable_preference);
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		View viewContainer = view.findViewById(R.id.widediv);
		viewContainer.setBackgroundDrawable(createBackground(color));
	}
}
