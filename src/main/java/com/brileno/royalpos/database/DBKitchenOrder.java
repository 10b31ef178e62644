package com.brileno.royalpos.database;

import android.content.Context;

/**
 * The single-kitchen screen's local order headers. They are the same rows the multi-kitchen
 * display keeps (tblmulti_kds), so this helper is DBMultiKitchenOrder under the name the
 * single-kitchen adapter uses; serverItem marks an order and all its items served.
 */
public class DBKitchenOrder extends DBMultiKitchenOrder {

    public DBKitchenOrder(Context context) {
        super(context);
    }
}
