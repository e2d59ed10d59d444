/*
 * Holds a MenuItem and passes setShowAsAction calls straight through to it.
 */
package uk.co.rentarel.touchcalendar;

import android.view.MenuItem;

class MenuItemWrapper
{

	private MenuItem menuItem;

	public MenuItemWrapper(MenuItem menuItem)
	{
		this.menuItem = menuItem;
	}

	void setShowAsAction(int action)
	{
		menuItem.setShowAsAction(action);
	}

}
