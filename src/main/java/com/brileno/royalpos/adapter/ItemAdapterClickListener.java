/*
 * Acts as a click listener that carries a fixed set of dialog views, order values and a row
 * position, and forwards all of them, with the clicked view, to the adapter's
 * onDisplayDetailClick. All values are captured when the listener is built. Strings such as
 * orderType and orderNote, and the position, stay as they were then. Views are held by reference,
 * so the adapter reads their current contents when it handles the click.
 */
package com.brileno.royalpos.adapter;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.database.DBItemComment;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.DishPojo;

public final class ItemAdapterClickListener implements View.OnClickListener {
    /**
     * Receives every click; the listener does no work of its own.
     */
    public final ItemAdapter adapter;
    public final EditText amountField;
    public final LinearLayout buttonRow;
    public final String[] options;
    public final ToggleButton toggle;
    public final TextView discountLabel;
    public final String orderNote;
    public final EditText quantityField;
    public final String orderType;
    public final int position;
    public final EditText noteField;
    public final EditText priceField;
    public final EditText discountField;
    public final EditText codeField;
    public final LinearLayout rowLayout;
    public final EditText extraField;
    public final DishPojo dish;
    public final DBItemComment itemComment;
    public final TextInputLayout inputLayout;
    public final EditText nameField;
    public final Dialog dialog;
    public final DishOrderPojo dishOrder;
    public final LinearLayout container;
    public final TextView totalView;
    public final TextView extraLabel;

    /**
     * The parameter order here differs from the field declaration order. onClick passes values in
     * this constructor order, so adding or moving a parameter means changing this list, the call
     * below and the adapter method's signature together.
     */
    public ItemAdapterClickListener(ItemAdapter adapter, DishPojo dish, EditText quantityField, DishOrderPojo dishOrder, EditText priceField, String orderType, String orderNote, TextView totalView, EditText noteField, DBItemComment itemComment, EditText extraField, TextView extraLabel, EditText discountField, TextView discountLabel, LinearLayout container, ToggleButton toggle, LinearLayout rowLayout, LinearLayout buttonRow, String[] options, EditText nameField, EditText codeField, TextInputLayout inputLayout, EditText amountField, int position, Dialog dialog) {
        this.adapter = adapter;
        this.dish = dish;
        this.quantityField = quantityField;
        this.dishOrder = dishOrder;
        this.priceField = priceField;
        this.orderType = orderType;
        this.orderNote = orderNote;
        this.totalView = totalView;
        this.noteField = noteField;
        this.itemComment = itemComment;
        this.extraField = extraField;
        this.extraLabel = extraLabel;
        this.discountField = discountField;
        this.discountLabel = discountLabel;
        this.container = container;
        this.toggle = toggle;
        this.rowLayout = rowLayout;
        this.buttonRow = buttonRow;
        this.options = options;
        this.nameField = nameField;
        this.codeField = codeField;
        this.inputLayout = inputLayout;
        this.amountField = amountField;
        this.position = position;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The clicked view is appended as the final argument, after the captured values. Nothing
        // is checked for null here; the adapter receives exactly what was captured.
        this.adapter.onDisplayDetailClick(this.dish, this.quantityField, this.dishOrder, this.priceField, this.orderType, this.orderNote, this.totalView, this.noteField, this.itemComment, this.extraField, this.extraLabel, this.discountField, this.discountLabel, this.container, this.toggle, this.rowLayout, this.buttonRow, this.options, this.nameField, this.codeField, this.inputLayout, this.amountField, this.position, this.dialog, view);
    }
}
