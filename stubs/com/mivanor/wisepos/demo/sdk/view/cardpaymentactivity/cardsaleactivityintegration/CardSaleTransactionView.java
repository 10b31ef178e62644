// Stand-in for the mSwipe card-sale screen (card terminal). No card reader is connected here, so
// every sale is declined: the screen returns status false with the reason, and no transaction.
package com.mivanor.wisepos.demo.sdk.view.cardpaymentactivity.cardsaleactivityintegration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CardSaleTransactionView extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("status", false);
        result.putExtra("transaction", "");
        result.putExtra("reason", "No card reader connected");
        setResult(RESULT_OK, result);
        finish();
    }
}
