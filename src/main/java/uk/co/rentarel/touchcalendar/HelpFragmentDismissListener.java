package uk.co.rentarel.touchcalendar;

import android.view.View;

class HelpFragmentDismissListener implements View.OnClickListener {
    final HelpFragment fragment;

    /**
     * Holds the fragment so a click can run the fragment's i() call chain, passing the fragment
     * itself in.
     */
    HelpFragmentDismissListener(HelpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View arg0) {
        fragment.i().f().a().a(fragment).a();
    }
}
