// Stand-in for the ad SDK's control; it serves no ad, so the caller's container stays hidden.
package com.priravan.adssdk.control;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AzadveriseControl {
    private static final AzadveriseControl instance = new AzadveriseControl();

    public static AzadveriseControl getInstance() {
        return instance;
    }

    /**
     * Would fill the views with a text link and show the container; with no ad it leaves them as they are.
     */
    public void azInitTextLink(Activity activity, LinearLayout layout, TextView textView, ImageView imageView) {
    }
}
