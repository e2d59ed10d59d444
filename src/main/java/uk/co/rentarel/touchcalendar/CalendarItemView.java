/*
 * List row for one calendar: the constructor inflates a layout holding a colour bar and a name
 * label, and bind copies a CalendarItem onto them. Selected items get black text and a square bar
 * of the fragment's selected size. Unselected items get grey text and a smaller bar whose margins
 * are padded so it stays centred in the same footprint.
 */
package uk.co.rentarel.touchcalendar;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class CalendarItemView extends LinearLayout {
    final SelectCalendarsFragment fragment;
    View colorBar;
    TextView nameView;

    public CalendarItemView(SelectCalendarsFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated children directly to this LinearLayout, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.calendar_item_view, this, true);
        colorBar = findViewById(R.id.calendar_item_color);
        nameView = (TextView) findViewById(R.id.calendar_item_name);
    }

    void bind(CalendarItem item) {
        colorBar.setBackgroundColor(item.color);
        nameView.setText(item.name);
        nameView.setTextColor(item.selected ? 0xFF000000 : 0xFFCCCCCC);

        // Fresh params are built on every bind, so a recycled row never keeps the bar size of the
        // item it showed before.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(fragment.selectedBarSize, fragment.selectedBarSize);
        params.leftMargin = SelectCalendarsFragment.COLOR_BAR_LEFT_MARGIN;
        params.rightMargin = SelectCalendarsFragment.COLOR_BAR_RIGHT_MARGIN;
        if (!item.selected) {
            params.height = fragment.unselectedBarSize;
            params.width = fragment.unselectedBarSize;
            // Half the size difference goes on each side, e.g. selected 20 and unselected 12 add 4
            // to every margin, so the footprint stays 20 wide; an odd difference loses a pixel to
            // integer division, e.g. 20 and 13 add 3 per side.
            params.leftMargin += (fragment.selectedBarSize - fragment.unselectedBarSize) / 2;
            params.rightMargin += (fragment.selectedBarSize - fragment.unselectedBarSize) / 2;
            params.topMargin += (fragment.selectedBarSize - fragment.unselectedBarSize) / 2;
            params.bottomMargin += (fragment.selectedBarSize - fragment.unselectedBarSize) / 2;
        }
        params.gravity = Gravity.CENTER_VERTICAL;
        colorBar.setLayoutParams(params);
    }
}
