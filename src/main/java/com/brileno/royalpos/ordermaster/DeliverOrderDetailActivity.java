package com.brileno.royalpos.ordermaster;

import androidx.fragment.app.Fragment;

import com.brileno.royalpos.R;

/**
 * One-pane host of DeliverOrderDetailFragment: the delivery order tapped in DeliverOrderListAdapter
 * when the list layout has no detail container. The fragment reads the tapped order from
 * DeliverOrderListAdapter.order.
 */
public class DeliverOrderDetailActivity extends DetailHostActivity {

    @Override
    protected String heading() {
        return getString(R.string.delivery);
    }

    @Override
    protected Fragment newFragment() {
        return new DeliverOrderDetailFragment();
    }
}
