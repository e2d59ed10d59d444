/*
 * Holds fixed slot numbers 0 to 12 and a table whose rows each have one entry per slot, so a slot
 * number picks a column in any row. The names pair the slots into opaque and transparent groups.
 * Nothing here is computed; callers read the static fields directly.
 */
package uk.co.rentarel.touchcalendar;

import java.util.Arrays;
import java.util.List;

public class CalendarColors {
    // named indices for the colour slots
    public static int weekdayOddSlot = 0;
    /**
     * Slots 0 to 3 split weekday and weekend cells by odd or even, giving four cell kinds before
     * the header, today and title slots.
     */
    public static int weekendOddSlot = 1;
    public static int weekdayEvenSlot = 2;
    public static int weekendEvenSlot = 3;
    public static int dayHeaderBackgroundSlot = 4;
    public static int dayHeaderTextSlot = 5;
    public static int todaySlot = 6;
    public static int dayTitleBackgroundSlot = 7;
    /**
     * By name, slots 8 to 12 are the transparent forms of slots 0 to 3 and 6. They sit after the
     * opaque group, so both groups fit one 13-entry row.
     */
    public static int weekdayOddTransparentSlot = 8;
    public static int weekendOddTransparentSlot = 9;
    public static int weekdayEvenTransparentSlot = 10;
    public static int weekendEvenTransparentSlot = 11;
    /**
     * Slot 12 is the highest index, which is why every row of the table below has exactly 13
     * entries. highlightIndices holds boxed Integers in a fixed-size list, so it can be queried
     * with contains but not added to or removed from.
     */
    public static int todayTransparentSlot = 12;
    // indices of the highlighted colours are the last 3
    public static List highlightIndices = Arrays.asList(10, 11, 12);
    /**
     * Thirteen rows of thirteen ids. A slot number from the fields above is the column index
     * within a row, so adding a slot means widening every row to keep the columns aligned. Which
     * row applies is decided by the code that reads this table, not here.
     */
    public static int[][] colorResIds = 
        new int[][]{
            new int[]{2131165257, 2131165258, 2131165259, 2131165260, 2131165261, 2131165262, 2131165263,
                2131165264, 2131165336, 2131165337, 2131165338, 2131165339, 2131165340},
            new int[]{2131165233, 2131165234, 2131165235, 2131165236, 2131165237, 2131165238, 2131165239,
                2131165240, 2131165321, 2131165322, 2131165323, 2131165324, 2131165325},
            new int[]{2131165241, 2131165242, 2131165243, 2131165244, 2131165245, 2131165246, 2131165247,
                2131165248, 2131165326, 2131165327, 2131165328, 2131165329, 2131165330},
            new int[]{2131165249, 2131165250, 2131165251, 2131165252, 2131165253, 2131165254, 2131165255,
                2131165256, 2131165331, 2131165332, 2131165333, 2131165334, 2131165335},
            new int[]{2131165265, 2131165266, 2131165267, 2131165268, 2131165269, 2131165270, 2131165271,
                2131165272, 2131165341, 2131165342, 2131165343, 2131165344, 2131165345},
            new int[]{2131165273, 2131165274, 2131165275, 2131165276, 2131165277, 2131165278, 2131165279,
                2131165280, 2131165346, 2131165347, 2131165348, 2131165349, 2131165350},
            new int[]{2131165281, 2131165282, 2131165283, 2131165284, 2131165285, 2131165286, 2131165287,
                2131165288, 2131165351, 2131165352, 2131165353, 2131165354, 2131165355},
            new int[]{2131165289, 2131165290, 2131165291, 2131165292, 2131165293, 2131165294, 2131165295,
                2131165296, 2131165356, 2131165357, 2131165358, 2131165359, 2131165360},
            new int[]{2131165297, 2131165298, 2131165299, 2131165300, 2131165301, 2131165302, 2131165303,
                2131165304, 2131165361, 2131165362, 2131165363, 2131165364, 2131165365},
            new int[]{2131165305, 2131165306, 2131165307, 2131165308, 2131165309, 2131165310, 2131165311,
                2131165312, 2131165366, 2131165367, 2131165368, 2131165369, 2131165370},
            new int[]{2131165313, 2131165314, 2131165315, 2131165316, 2131165317, 2131165318, 2131165319,
                2131165320, 2131165371, 2131165372, 2131165373, 2131165374, 2131165375},
            new int[]{2131165376, 2131165377, 2131165378, 2131165379, 2131165380, 2131165381, 2131165382,
                2131165383, 2131165384, 2131165385, 2131165386, 2131165387, 2131165388},
            new int[]{2131165389, 2131165390, 2131165391, 2131165392, 2131165393, 2131165394, 2131165395,
                2131165396, 2131165397, 2131165398, 2131165399, 2131165400, 2131165401}};

}
