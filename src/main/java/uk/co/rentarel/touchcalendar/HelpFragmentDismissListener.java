package uk.co.rentarel.touchcalendar;

import android.view.View;

class HelpFragmentDismissListener implements View.OnClickListener {
    final HelpFragment fragment;

    /**
     * Holds the fragment so a click can remove it from its activity's fragment manager, passing the fragment
     * itself in.
     */
    HelpFragmentDismissListener(HelpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View arg0) {
        fragment.getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
