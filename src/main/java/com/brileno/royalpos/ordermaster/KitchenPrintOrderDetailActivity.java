package com.brileno.royalpos.ordermaster;

import androidx.fragment.app.Fragment;

import com.brileno.royalpos.R;

/**
 * One-pane host of KitchenPrintOrderDetailFragment: the kitchen order ticket opened from KitchenPrintOrderListActivity when its layout has no
 * detail container. The "orderid" extra is handed to the fragment as its argument.
 */
public class KitchenPrintOrderDetailActivity extends DetailHostActivity {

    @Override
    protected String heading() {
        return getString(R.string.item_kot);
    }

    @Override
    protected Fragment newFragment() {
        return withExtras(new KitchenPrintOrderDetailFragment(), KitchenPrintOrderDetailFragment.ARG_ITEM_ID);
    }
}
