package uk.co.rentarel.touchcalendar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.ServerManagedPolicy;

class LicenseCheckRunnable implements Runnable {
    final CalendarActivity activity;

    LicenseCheckRunnable(CalendarActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        //trigger network call only if connected
        ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so null is tested
        // before isConnected.
        if(activeNetwork != null && activeNetwork.isConnected()) {
            // Both objects are stored on the activity, which holds them after this runnable
            // returns.
            activity.licenseCallback = new LicenseCallback(activity);
            activity.licenseChecker = new LicenseChecker(activity, new ServerManagedPolicy(
                    activity, new AESObfuscator(
                    CalendarActivity.SALT, activity.getPackageName(), Settings.Secure.getString(activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID))),
                    "YOUR_BASE64_ENCODED_PUBLIC_KEY");
            activity.licenseChecker.checkAccess(activity.licenseCallback);
        }
    }
}
