package com.brileno.royalpos.ordermaster;

import androidx.fragment.app.Fragment;

import com.brileno.royalpos.R;

/**
 * One-pane host of FOCOrderDetailFragment: the FOC order opened from FOCOrderListAdapter when its layout has no
 * detail container. The "item_id" extra is handed to the fragment as its argument.
 */
public class FOCOrderDetailActivity extends DetailHostActivity {

    @Override
    protected String heading() {
        return getString(R.string.item_foc_order);
    }

    @Override
    protected Fragment newFragment() {
        return withExtras(new FOCOrderDetailFragment(), FOCOrderDetailFragment.ARG_ITEM_ID);
    }
}
