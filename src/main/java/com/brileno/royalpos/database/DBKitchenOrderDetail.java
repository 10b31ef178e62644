package com.brileno.royalpos.database;

import android.content.Context;

/**
 * The single-kitchen screen's local order items: the rows of DBMultiKitchenOrderDetail
 * (tblmulti_kdsdetail) under the name the single-kitchen adapter uses; serverItem marks one item
 * served.
 */
public class DBKitchenOrderDetail extends DBMultiKitchenOrderDetail {

    public DBKitchenOrderDetail(Context context) {
        super(context);
    }
}
