/*
 * Click listener that hands a click on a split row control to PlaceOrder.addSplitRowClicked, with
 * the widgets it was built with.
 */
package com.brileno.royalpos;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public final class PlaceOrderSplitRowClickListener implements View.OnClickListener {

    /**
     * All fields are final and set once in the constructor, so every click passes the same three
     * inputs, label, spinner and row.
     */
    public final PlaceOrder order;
    public final EditText firstInput;
    public final TextView label;
    public final EditText secondInput;
    public final EditText thirdInput;
    public final Spinner spinner;
    public final View row;

    public PlaceOrderSplitRowClickListener(PlaceOrder order,
                                    EditText firstInput,
                                    TextView label,
                                    EditText secondInput,
                                    EditText thirdInput,
                                    Spinner spinner,
                                    View row) {
        this.order = order;
        this.firstInput = firstInput;
        this.label = label;
        this.secondInput = secondInput;
        this.thirdInput = thirdInput;
        this.spinner = spinner;
        this.row = row;
    }

    @Override
    public void onClick(View view) {
        // The clicked view goes last, after the stored widgets.
        order.addSplitRowClicked(firstInput, label, secondInput, thirdInput, spinner, row, view);
    }
}
