// Stand-in for the licence library (com.android.vending.licensing); its server always refuses.
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(Context context, Policy policy, String publicKey) {
    }

    /**
     * Asks the server; the stand-in server refuses every check.
     */
    public void checkAccess(l callback) {
        callback.b();
    }
}
