package com.brileno.royalpos.inventory;

import androidx.fragment.app.Fragment;

import com.brileno.royalpos.R;
import com.brileno.royalpos.ordermaster.DetailHostActivity;

/**
 * One-pane host of PODetailFragment: POAdapter opens it on a phone, where POListActivity has no
 * po_detail_container. The extras "orderid" and "action" go to the fragment as its arguments.
 */
public class PODetailActivity extends DetailHostActivity {

    @Override
    protected int layout() {
        return R.layout.activity_po_detail;
    }

    @Override
    protected int container() {
        return R.id.po_detail_container;
    }

    @Override
    protected String heading() {
        if ("history".equals(getIntent().getStringExtra("action")))
            return getString(R.string.stock_request_history);
        return getString(R.string.stock_accept);
    }

    @Override
    protected Fragment newFragment() {
        return withExtras(new PODetailFragment(), "orderid", "action");
    }
}
