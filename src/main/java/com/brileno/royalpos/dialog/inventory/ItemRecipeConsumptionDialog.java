/*
 * Collects a quantity, date, note, unit and modifier choice for one dish and posts them through
 * the damage_item_receipe call of CuisineDishAPI. The constructor fills in defaults and builds one
 * checkbox column per modifier type from the dish's pre list. It shows the unit choice only for
 * items sold by weight. Checkbox listeners keep the selected modifier ids as a comma-terminated
 * string in llmodifier's tag, which the save click trims and hands to sendData. sendData runs only
 * when a connection is detected and dismisses the dialog only when the response reports success 1.
 */
package com.brileno.royalpos.dialog.inventory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBModifier;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Modifier_cat;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemRecipeConsumptionDialog extends Dialog implements View.OnClickListener {

    String TAG = "ItemRecipeConsumptionDialog";
    Context context;
    Boolean ismob;
    DishPojo model;
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    /**
     * One format serves for the default date text, for parsing the field back when the picker
     * opens, and for the date string that is sent.
     */
    SimpleDateFormat defaultfmt = dateTimeFormat.yyyyMMdd;
    ImageView ivclose, btnsve;
    EditText etqty, etdt, etcmt;
    LinearLayout llunit, llmodifier;
    RadioButton rbuse, rbpurchase;
    ScrollView sv;

    public ItemRecipeConsumptionDialog(Context c, Activity act, DishPojo m) {
        super(c);
        DimenHelper dimenHelper = new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_item_recipe_consumption);

        // Unlike the other inventory dialogs, the width always uses the helper's default and does
        // not switch to "max" in landscape.
        getWindow().setLayout(dimenHelper.getWidth(act, c), WindowManager.LayoutParams.WRAP_CONTENT);
        // Keeps the keyboard closed when the dialog opens even though the quantity field is
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ivclose = findViewById(R.id.ivclose);

        TextView tvhead = findViewById(R.id.tvheading);
        tvhead.setText(String.format("%s    %s", m.getDishname(), m.getPurchased_unit_name()));
        ismob = AppConst.isPortrait(c);
        context = c;
        model = m;

        etqty = findViewById(R.id.etqty);
        etqty.setTypeface(AppConst.font_regular(c));
        // The quantity starts at 1 with the cursor placed after it, so typing appends to the 1.
        etqty.setText("1");
        etqty.setSelection(etqty.getText().length());
        etdt = findViewById(R.id.etdate);
        etdt.setTypeface(AppConst.font_regular(c));
        // The date field starts at today's date in defaultfmt.
        etdt.setText(defaultfmt.format(new Date()));
        etdt.setSelection(etdt.getText().length());
        etcmt = findViewById(R.id.etcmt);
        etcmt.setTypeface(AppConst.font_regular(c));

        llunit = findViewById(R.id.llunit);
        rbuse = findViewById(R.id.rbuse);
        rbuse.setTypeface(AppConst.font_regular(c));
        rbpurchase = findViewById(R.id.rbpurchase);
        rbpurchase.setTypeface(AppConst.font_regular(c));

        sv = findViewById(R.id.svvar);
        // The modifier area stays hidden unless the dish has its pre flag set and a non-empty pre
        // list.
        sv.setVisibility(View.GONE);
        btnsve = findViewById(R.id.ivadd);
        btnsve.setVisibility(View.VISIBLE);

        llmodifier = findViewById(R.id.llmodifier);
        // The tag starts as "" so that the first checked box builds a string like "12," and not
        // one prefixed with "null".
        llmodifier.setTag("");
        if (m.getPreflag().equals("true")) {

            if (m.getPre() != null && !m.getPre().isEmpty()) {
                sv.setVisibility(View.VISIBLE);
                if (ismob)
                    llmodifier.setOrientation(LinearLayout.VERTICAL);
                else
                    llmodifier.setOrientation(LinearLayout.HORIZONTAL);
                // pretype and linearLayouts stay index-aligned, with entry i of each belonging to
                // the same modifier type. catModel only grows when the database lookup finds a
                // category, so it can be shorter than both.
                ArrayList<String> pretype = new ArrayList<>();
                ArrayList<Modifier_cat> catModel = new ArrayList<>();
                ArrayList<LinearLayout> linearLayouts = new ArrayList<>();
                for (PreModel pre : m.getPre()) {
                    // A column and its title are created only the first time a pretype appears.
                    // Later entries of the same type reuse that column.
                    if (!pretype.contains(pre.getPretype())) {
                        String catName = "";
                        pretype.add(pre.getPretype());
                        DBModifier dbModifier = new DBModifier(c);
                        Modifier_cat modifier_cat = dbModifier.getModifierName(pre.getPretype());
                        if (modifier_cat != null) {
                            // If no category is found, the column title stays as the empty
                            // catName.
                            catName = modifier_cat.getCat_name();
                            catModel.add(modifier_cat);
                        }
                        LinearLayout linearcat = new LinearLayout(c);
                        // In landscape each column gets width 0 and weight 1, so the columns share
                        // the row equally side by side. In portrait the parent is vertical and
                        // each column spans the full width.
                        if (!ismob)
                            linearcat.setLayoutParams(new LinearLayout.LayoutParams(0,
                                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        else
                            linearcat.setLayoutParams(new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        llmodifier.addView(linearcat);

                        TextView tvtitle = new TextView(c);
                        tvtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                c.getResources().getDimension(R.dimen.text_size));
                        tvtitle.setTextColor(c.getResources().getColor(R.color.primary_text));
                        tvtitle.setTypeface(AppConst.font_medium(c));
                        tvtitle.setText(catName);
                        linearcat.addView(tvtitle);

                        linearcat.setTag("0");
                        linearLayouts.add(linearcat);
                    }

                    //modifier checkbox add
                    final String preid = pre.getPreid().trim();
                    final String prenm = pre.getPrenm().trim();
                    Typeface font = AppConst.font_regular(c);

                    // Always true here, because the type was added above if it was missing. pos
                    // picks the column created for this type.
                    if (pretype.contains(pre.getPretype())) {
                        int pos = pretype.indexOf(pre.getPretype());
                        CheckBox checkBox = new CheckBox(c);
                        checkBox.setText(" " + prenm);
                        checkBox.setTag(preid);
                        checkBox.setTextColor(c.getResources().getColor(R.color.primary_text));
                        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                c.getResources().getDimension(R.dimen.text_size));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The margins are raw pixels, 7 above and 7 below each checkbox.
                        layoutParams.setMargins(0, 7, 0, 7);
                        checkBox.setLayoutParams(layoutParams);
                        checkBox.setTypeface(font);
                        checkBox.setHighlightColor(c.getResources().getColor(R.color.colorPrimary));

                        linearLayouts.get(pos).setOrientation(LinearLayout.VERTICAL);
                        linearLayouts.get(pos).addView(checkBox);
                        // The selection string lives in llmodifier's tag instead of a field, so it
                        // is shared by every checkbox across all columns.
                        checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                            String catId;
                            if (llmodifier.getTag() != null)
                                catId = llmodifier.getTag().toString();
                            else
                                catId = "";
                            // Checking appends "id,". For example, checking 12 and then 15 turns
                            // "" into "12," and then "12,15,".
                            if (b) {
                                catId += checkBox.getTag() + ",";
                            } else {
                                // A comma is prepended so the first id also matches the ",id,"
                                // pattern. For example, unchecking 12 from "12,15," gives
                                // ",12,15,", which becomes ",15," and then "15," once the leading
                                // comma is cut off.
                                catId = ("," + catId).replace("," + checkBox.getTag().toString() + ",", ",").substring(1);
                            }
                            llmodifier.setTag(catId);
                        });
                    }
                }
            }
        }

        // The unit chooser is only shown for items sold by weight. When the used and purchased
        // unit ids are equal, only the purchased option remains visible.
        if (m.getSold_by().equals("weight")) {
            llunit.setVisibility(View.VISIBLE);
        } else {
            llunit.setVisibility(View.GONE);
        }
        rbuse.setText(m.getUsed_unit_name());
        rbpurchase.setText(m.getPurchased_unit_name());
        if (m.getUsed_unit_id().equals(m.getPurchased_unit_id()))
            rbuse.setVisibility(View.GONE);

        etdt.setOnClickListener(this);
        ivclose.setOnClickListener(this);
        btnsve.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The picker calendar is preset to the date parsed from the field, or to now if the field
        // is empty.
        if (view == etdt) {
            Calendar cal = Calendar.getInstance();
            if (!etdt.getText().toString().isEmpty()) {
                cal.setTime(dateTimeFormat.convertStringToDate(etdt.getText().toString(), defaultfmt));
            }
            dateTimeFormat.openDateTimePicker(context, etdt, defaultfmt, null, new Date().getTime(), 0L, cal, false);
        } else if (view == ivclose) {
            dismiss();
        } else if (view == btnsve) {
            String txtqty = etqty.getText().toString();
            String date = etdt.getText().toString();
            String note = etcmt.getText().toString();
            String unitid = "0";
            String modifiers = "";
            // Weight items send a unit id and no modifiers. Any other item sends unit "0" and
            // sends modifiers only when its pre flag is "true". If the use option is not checked,
            // the purchased unit is chosen.
            if (model.getSold_by().equals("weight")) {
                if (rbuse.isChecked()) {
                    unitid = model.getUsed_unit_id();
                    model.getUsed_unit_name();
                } else {
                    unitid = model.getPurchased_unit_id();
                    model.getPurchased_unit_name();
                }
            } else {
                if (model.getPreflag().equals("true")) {
                    if (llmodifier.getTag() != null) {
                        modifiers = llmodifier.getTag().toString();
                        // Drops the trailing comma the listener leaves, so "12,15," becomes
                        // "12,15".
                        if (modifiers.endsWith(","))
                            modifiers = modifiers.substring(0, modifiers.length() - 1);
                    }
                }
            }
            // A quantity ending in a dot loses its dots, so "5." becomes "5", while "." becomes ""
            // and triggers the empty-quantity error below.
            if (txtqty.endsWith("."))
                txtqty = txtqty.replace(".", "");
            // An empty quantity shows an error on the field and sends nothing, which keeps the
            // dialog open.
            if (txtqty.length() == 0) {
                etqty.setError(context.getString(R.string.empty_qty));
            } else {
                sendData(date, model.getDishid(), txtqty, unitid, note, modifiers);
            }
        }
    }

    /**
     * With no connection it passes the no-internet string to M.showToast and the dialog stays
     * open. Otherwise it calls M.showLoadingDialog, enqueues the request asynchronously, and calls
     * M.hideLoadingDialog in both callbacks.
     */
    private void sendData(String date, String itemid, String qty, String unitid, String note, String modifiers) {
        ConnectionDetector cd = new ConnectionDetector(context);
        if (cd.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            CuisineDishAPI cuisineDishAPI = APIServiceHeader.createService(context, CuisineDishAPI.class);
            // The restaurant ids from M go first, followed by the form values in the order the
            // endpoint declares them.
            Call<SuccessPojo> callc = cuisineDishAPI.damage_item_receipe(M.getRestID(context), M.getRestUniqueID(context), date, itemid, qty, unitid, note, modifiers);
            callc.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    // A failed HTTP status or a null body only ends the loading state, with no
                    // message and the dialog left open for another try.
                    if (response.isSuccessful()) {
                        SuccessPojo model = response.body();
                        if (model != null) {
                            // Only success 1 dismisses the dialog. Any other value passes the
                            // server's message to M.showToast and keeps the form open.
                            if (model.getSuccess() == 1) {
                                M.showToast(context, context.getString(R.string.txt_add_success));
                                dismiss();
                            } else {
                                M.showToast(context, model.getMessage());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    // A network failure shows no message, and the dialog stays open with its
                    // values intact.
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }
}
