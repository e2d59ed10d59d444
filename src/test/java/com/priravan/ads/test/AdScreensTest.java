/*
 * Robolectric test of two screens. It starts FirstActivity and checks that its ad layout is
 * hidden. Both buttons must start SecActivity. The intent from the second click is then used to
 * build SecActivity, whose first content child must show the expected string and be visible.
 */
package com.priravan.ads.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ad test screens. */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

    @Test
    public void firstScreenKeepsItsAdHiddenAndEachButtonOpensTheSecondScreen() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertEquals(View.GONE, first.findViewById(R.id.layout).getVisibility());

        // getNextStartedActivity takes the started intent off Robolectric's queue, so the check
        // after the second click sees only btn_0's intent.
        first.findViewById(R.id.btn_1).performClick();
        assertEquals(SecActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        first.findViewById(R.id.btn_0).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(SecActivity.class.getName(), next.getComponent().getClassName());

        // The screen is built from the captured intent, so it gets whatever extras FirstActivity
        // put on it.
        SecActivity sec = Robolectric.buildActivity(SecActivity.class, next).setup().get();
        // android.R.id.content is the frame that holds the activity's layout, so its child 0 is
        // the root view that was set.
        ViewGroup content = (ViewGroup) sec.findViewById(android.R.id.content);
        TextView text = (TextView) content.getChildAt(0);
        assertEquals(sec.getString(R.string.sec_activity_text), text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());
    }
}
