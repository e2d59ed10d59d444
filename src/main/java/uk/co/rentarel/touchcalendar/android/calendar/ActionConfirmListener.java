package uk.co.rentarel.touchcalendar.android.calendar;

/**
 * Told when the user has confirmed an action, such as deleting an event.
 */
public interface ActionConfirmListener {
    void onConfirmed();
}
