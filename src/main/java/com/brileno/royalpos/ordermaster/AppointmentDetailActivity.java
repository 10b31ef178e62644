package com.brileno.royalpos.ordermaster;

import androidx.fragment.app.Fragment;

import com.brileno.royalpos.R;

/**
 * One-pane host of AppointmentDetailFragment: the appointment opened from AppointmentListAdapter (for result 401, which reloads the list) when its layout has no
 * detail container. The "item_id" extra is handed to the fragment as its argument.
 */
public class AppointmentDetailActivity extends DetailHostActivity {

    @Override
    protected String heading() {
        return getString(R.string.txt_appointments);
    }

    @Override
    protected Fragment newFragment() {
        return withExtras(new AppointmentDetailFragment(), AppointmentDetailFragment.ARG_ITEM_ID);
    }
}
