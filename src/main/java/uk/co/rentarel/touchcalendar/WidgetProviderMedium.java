/*
 * Adds no members to WidgetProvider; all its behaviour is inherited.
 */
package uk.co.rentarel.touchcalendar;

public class WidgetProviderMedium extends WidgetProvider {
}
