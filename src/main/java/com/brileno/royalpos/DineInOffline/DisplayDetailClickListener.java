/*
 * A click listener that holds a dish, its order, an item-comment store, a set of dialog widgets,
 * an option array, a row position and a dialog, all captured once at construction. When clicked,
 * it hands every captured value, plus the clicked view, to a single method on the TableItemAdapter
 * that created it. It has no logic of its own, so whatever the click does is decided entirely by
 * that adapter method.
 */
package com.brileno.royalpos.DineInOffline;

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

/**
 * Every field is final and set only in the constructor, so the values a click sees are fixed when
 * the listener is created; to reflect newer data, the adapter must build a new listener.
 */
public final class DisplayDetailClickListener implements View.OnClickListener {
    public final TableItemAdapter adapter;
    public final DishPojo dish;
    public final EditText editText;
    public final DishOrderPojo dishOrder;
    public final EditText editText2;
    public final String value;
    public final String value2;
    public final TextView textView;
    public final EditText editText3;
    public final DBItemComment itemComment;
    public final EditText editText4;
    public final TextView textView2;
    public final EditText editText5;
    public final TextView textView3;
    public final LinearLayout layout;
    public final ToggleButton toggle;
    public final LinearLayout layout2;
    public final LinearLayout layout3;
    public final String[] options;
    public final EditText editText6;
    public final EditText editText7;
    public final TextInputLayout inputLayout;
    public final EditText editText8;
    public final int position;
    public final Dialog dialog;

    /**
     * The parameter order is the same as the argument order used in onClick, so adding or moving a
     * captured value means changing the field list, this constructor and the forwarded call
     * together.
     */
    public DisplayDetailClickListener(TableItemAdapter adapter, DishPojo dishPojo, EditText editText, DishOrderPojo order, EditText editText2, String value, String value2, TextView textView, EditText editText3, DBItemComment itemComment, EditText editText4, TextView textView2, EditText editText5, TextView textView3, LinearLayout layout, ToggleButton toggle, LinearLayout layout2, LinearLayout layout3, String[] options, EditText editText6, EditText editText7, TextInputLayout inputLayout, EditText editText8, int position, Dialog dialog) {
        this.adapter = adapter;
        this.dish = dishPojo;
        this.editText = editText;
        this.dishOrder = order;
        this.editText2 = editText2;
        this.value = value;
        this.value2 = value2;
        this.textView = textView;
        this.editText3 = editText3;
        this.itemComment = itemComment;
        this.editText4 = editText4;
        this.textView2 = textView2;
        this.editText5 = editText5;
        this.textView3 = textView3;
        this.layout = layout;
        this.toggle = toggle;
        this.layout2 = layout2;
        this.layout3 = layout3;
        this.options = options;
        this.editText6 = editText6;
        this.editText7 = editText7;
        this.inputLayout = inputLayout;
        this.editText8 = editText8;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Passes the fields in constructor order and appends the clicked view last; the adapter
        // method receives exactly what was captured plus the view.
        this.adapter._lambda$displayDetail$22$com_brileno_royalpos_DineInOffline_TableItemAdapter(this.dish, this.editText, this.dishOrder, this.editText2, this.value, this.value2, this.textView, this.editText3, this.itemComment, this.editText4, this.textView2, this.editText5, this.textView3, this.layout, this.toggle, this.layout2, this.layout3, this.options, this.editText6, this.editText7, this.inputLayout, this.editText8, this.position, this.dialog, view);
    }
}
