/*
 * Forwards a click to DeliverOrderDetailFragment together with a fixed set of widgets and data
 * captured when the listener is built. The constructor stores the fragment and eleven values.
 * onClick passes those eleven values, plus the clicked view, to the fragment's
 * _lambda$cancelOpenDialog$13$com_brileno_royalpos_ordermaster_DeliverOrderDetailFragment method.
 * All handling therefore happens in the fragment, and this class holds no logic of its own.
 */
package com.brileno.royalpos.ordermaster;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

public final class CancelOpenDialogListener implements View.OnClickListener {
    public final DeliverOrderDetailFragment fragment;
    public final EditText editText;
    public final Spinner spinner;
    public final ArrayAdapter spinnerAdapter;
    public final TextView heading;
    public final List[] lists;
    public final LinearLayout layout;
    public final TextView summary;
    public final RadioButton firstRadio;
    public final RadioButton secondRadio;
    public final ArrayAdapter secondAdapter;
    public final LinearLayout secondLayout;

    /**
     * Every reference is taken once here and never reassigned, so each click reaches the fragment
     * with the same widget instances the listener was built with.
     */
    public CancelOpenDialogListener(DeliverOrderDetailFragment fragment, EditText editText, Spinner spinner, ArrayAdapter spinnerAdapter, TextView heading, List[] lists, LinearLayout layout, TextView summary, RadioButton firstRadio, RadioButton secondRadio, ArrayAdapter secondAdapter, LinearLayout secondLayout) {
        this.fragment = fragment;
        this.editText = editText;
        this.spinner = spinner;
        this.spinnerAdapter = spinnerAdapter;
        this.heading = heading;
        this.lists = lists;
        this.layout = layout;
        this.summary = summary;
        this.firstRadio = firstRadio;
        this.secondRadio = secondRadio;
        this.secondAdapter = secondAdapter;
        this.secondLayout = secondLayout;
    }

    @Override
    public final void onClick(View view) {
        // The argument order must match the fragment method's parameter list exactly, with the
        // clicked view appended last.
        this.fragment._lambda$cancelOpenDialog$13$com_brileno_royalpos_ordermaster_DeliverOrderDetailFragment(this.editText, this.spinner, this.spinnerAdapter, this.heading, this.lists, this.layout, this.summary, this.firstRadio, this.secondRadio, this.secondAdapter, this.secondLayout, view);
    }
}
