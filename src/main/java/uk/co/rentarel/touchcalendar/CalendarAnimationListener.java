/*
 * Defers work until an animation ends: the end callback posts a CalendarPaddingRunnable with the
 * target position to the activity's content layout, so it runs on a later UI-thread pass rather
 * than inside the animation callback.
 */
package uk.co.rentarel.touchcalendar;

import android.view.animation.Animation;

class CalendarAnimationListener implements Animation.AnimationListener {
    final CalendarActivity activity;

    private final int targetPosition;
    
    CalendarAnimationListener (CalendarActivity activity, int targetPos) {
        this.activity = activity;
        this.targetPosition = targetPos;
    }
    
    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.contentLayout.post(new CalendarPaddingRunnable(this, targetPosition));
    }
}
