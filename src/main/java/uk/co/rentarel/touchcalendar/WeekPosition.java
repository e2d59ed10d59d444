/*
 * Maps between calendar days and the cells of a seven-column week grid anchored at one date. The
 * anchor's Julian day, its weekday relative to the first day of the week, and the row it sits in
 * (weekIndex) give gridOffset. From that, dayIndexOf turns a time into a flat cell index, weekOf
 * and columnOf split the index, and timeForCell goes back from a row and column to a date.
 * initAnchor must run before any mapping, and the constructor calls it. The other members just
 * hold scale, selection, totals and saved scroll state.
 */
package uk.co.rentarel.touchcalendar;

import android.text.format.Time;

import java.util.TimeZone;

/** Positioning information for the week grid (anchor day, offsets, sizes, etc.) */
public class WeekPosition {
    private int weekIndex;
    private int gridOffset;
    private int startOffset;
    private int columnCount;
    private Time anchorTime;
    private int anchorJulianDay;
    private int selectedWeek;
    private double scale;
    private int totalWeeks;
    private int totalDays;
    // the grid's saved view: row height in px at the saved zoom level, and the scroll position
    private int savedRowHeight;
    private int savedScrollX;
    private int savedScrollY;
    
    public WeekPosition (int weekIndex, Time anchorTime, int columnCount, int firstDayOfWeek) {
        super();
        this.weekIndex = weekIndex;
        this.columnCount = columnCount;
        
        initAnchor (anchorTime.monthDay, anchorTime.month, anchorTime.year, firstDayOfWeek);
    }

    private int toJulianDay (long timeMillis) {
        // Passes the default zone's offset at that instant, in seconds, so day boundaries fall at
        // local midnight, including any daylight saving in force then.
        return Time.getJulianDay(timeMillis, TimeZone.getDefault().getOffset(timeMillis) / 1000);
    }
    
    public int getSelectedWeek() {
        return selectedWeek;
    }

    public int dayIndexOf (long timeMillis) {
        // Example: anchor Julian day 100, weekIndex 2 and startOffset 3 give gridOffset 17. Julian
        // day 102 then maps to 102 - 100 + 17 = 19, which is row 2, column 5. Days before the
        // grid's first cell give negative indices.
        return toJulianDay (timeMillis) - anchorJulianDay + gridOffset;
    }
    
    public Time timeForCell (int week, int column) {
        Time newTime = new Time (anchorTime);
        // Inverse of dayIndexOf, for a week row. Example: weekIndex 2, startOffset 2, row
        // 3, column 0 gives anchor plus 5 days.
        newTime.monthDay += (week - weekIndex) * 7 + column - startOffset;
        // normalize(true) carries an out-of-range monthDay into the correct month and year,
        // ignoring the daylight saving flag.
        newTime.normalize(true);
        return newTime;
    }
    
    public void setScale(double scale) {
        this.scale = scale;
    }
    
    public void updateStartOffset(int firstDayOfWeek){        
        // Example: an anchor on weekDay 3 with weeks starting on day 5 gives (3 - 5 + 7) % 7 = 5.
        // The + 7 keeps the left operand non-negative. Call this after the first-day setting
        // changes; the anchor date itself is kept.
        this.startOffset = (anchorTime.weekDay - firstDayOfWeek + 7) % 7;
        this.gridOffset = weekIndex * 7 + startOffset;
    }
    
    public void initAnchor (int day, int month, int year, int firstDayOfWeek) {
        anchorTime = new Time();
        // Time.set takes a zero-based month, the same as Time.month. normalize then fills in
        // weekDay, which the offset below needs.
        anchorTime.set (day, month, year);
        anchorTime.normalize(true);
        anchorJulianDay = toJulianDay (anchorTime.toMillis(false));
        startOffset = (anchorTime.weekDay - firstDayOfWeek + 7) % 7;
        gridOffset = weekIndex * 7 + startOffset;
    }

    public int getTotalWeeks() {
        return totalWeeks;
    }

    public void shiftAnchorDays (int days) {
        // Moves the anchor date and its Julian day together but leaves startOffset and gridOffset
        // alone. A shift by a multiple of 7 keeps the grid aligned; other shifts need
        // updateStartOffset afterwards.
        anchorTime.monthDay += days;
        anchorTime.normalize(true);
        anchorJulianDay += days;
    }
    
    public int getTotalDays() {
        return totalDays;
    }
    
    public int weekOf (int gridIndex) {
        // Example: index 19 gives row 2. Rows here are always seven cells wide, whatever
        // columnCount holds.
        return gridIndex / 7;
    }
    
    public double getScale() {
        return scale;
    }
    
    public int columnOf (int gridIndex) {
        return gridIndex % 7;
    }
    
    public int getColumnCount() {
        return columnCount;
    }

    public void setSelectedWeek(int selectedWeek) {
        this.selectedWeek = selectedWeek;
    }

    public void setTotalWeeks(int totalWeeks) {
        this.totalWeeks = totalWeeks;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    public int getSavedRowHeight() {
        return savedRowHeight;
    }

    public void setSavedRowHeight(int savedRowHeight) {
        this.savedRowHeight = savedRowHeight;
    }

    public int getSavedScrollX() {
        return savedScrollX;
    }

    public void setSavedScrollX(int savedScrollX) {
        this.savedScrollX = savedScrollX;
    }

    public int getSavedScrollY() {
        return savedScrollY;
    }

    public void setSavedScrollY(int savedScrollY) {
        this.savedScrollY = savedScrollY;
    }
}
