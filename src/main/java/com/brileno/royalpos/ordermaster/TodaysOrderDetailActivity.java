package com.brileno.royalpos.ordermaster;

import androidx.fragment.app.Fragment;

import com.brileno.royalpos.R;

/**
 * One-pane host of TodaysOrderDetailFragment: the order opened from OrderListAdapter, CustOrderListAdapter and RItemSaleAdapter when its layout has no
 * detail container. The "item_id" extra is handed to the fragment as its argument.
 */
public class TodaysOrderDetailActivity extends DetailHostActivity {

    @Override
    protected String heading() {
        return getString(R.string.title_todaysorder_list);
    }

    @Override
    protected Fragment newFragment() {
        return withExtras(new TodaysOrderDetailFragment(), TodaysOrderDetailFragment.ARG_ITEM_ID);
    }
}
