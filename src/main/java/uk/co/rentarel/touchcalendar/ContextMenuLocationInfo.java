/*
 * Context menu info carrying the x and y of the point a menu was opened for, plus an optional
 * extra object.
 */
package uk.co.rentarel.touchcalendar;

import android.view.ContextMenu;

public class ContextMenuLocationInfo implements ContextMenu.ContextMenuInfo {

    /**
     * reference to any extra data
     */
    public Object extra;

    public int x;

    public int y;

    public ContextMenuLocationInfo(int x, int y) {
        this.x = x;
        this.y = y;
    }

}
