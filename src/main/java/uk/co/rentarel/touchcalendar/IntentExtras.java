package uk.co.rentarel.touchcalendar;

public final class IntentExtras implements CompatColumns {
    /**
     * The intent extras carry the provider's column names for the running API level.
     */
    public static final String AVAILABILITY_KEY = availabilityColumn;
    public static final String VISIBILITY_KEY = accessColumn;
}
