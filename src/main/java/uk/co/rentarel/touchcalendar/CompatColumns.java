package uk.co.rentarel.touchcalendar;

import android.os.Build;

/** Classes which implement this get useful definitions of some columns depending
 *  on the API level. */
public interface CompatColumns {
    /**
     * Calendar provider column names changed in Ice Cream Sandwich. The choice is made once, when
     * the interface is initialised.
     */
    public static final String accessColumn = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
            "visibility" : "accessLevel";
    public static final String availabilityColumn = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
            "transparency" : "availability";

    public static final String originalSyncColumn = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
            "originalEvent" : "original_sync_id";
}
