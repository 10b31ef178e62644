/*
 * Click listener that hands a click to PlaceOrder.tipDialogClicked, with the tip widgets and
 * amount it was built with.
 */
package com.brileno.royalpos;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

public final class PlaceOrderTipClickListener implements View.OnClickListener {

    public final PlaceOrder order;
    public final TextInputLayout layout;
    public final LinearLayout container;
    public final EditText input;
    /**
     * A boxed Double, so it may be null; it is passed on as it is and never read here.
     */
    public final Double amount;

    public PlaceOrderTipClickListener(PlaceOrder order,
                               TextInputLayout layout,
                               LinearLayout container,
                               EditText input,
                               Double amount) {
        this.order = order;
        this.layout = layout;
        this.container = container;
        this.input = input;
        this.amount = amount;
    }

    @Override
    public void onClick(View view) {
        // The clicked view goes last, after the stored values.
        order.tipDialogClicked(layout, container, input, amount, view);
    }
}
