package com.brileno.royalpos.ordermaster;

import androidx.fragment.app.Fragment;

import com.brileno.royalpos.R;

/**
 * One-pane host of LocalOrderDetailFragment: the order saved on this device opened from LocalOrderListAdapter when its layout has no
 * detail container. The "orderid" extra is handed to the fragment as its argument.
 */
public class LocalOrderDetailActivity extends DetailHostActivity {

    @Override
    protected String heading() {
        return getString(R.string.title_localorder_list);
    }

    @Override
    protected Fragment newFragment() {
        return withExtras(new LocalOrderDetailFragment(), "orderid");
    }
}
