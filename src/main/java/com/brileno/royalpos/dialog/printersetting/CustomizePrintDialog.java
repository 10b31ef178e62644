/*
 * Presents switch lists that turn individual printed elements on or off. Each switch reads and
 * writes a boolean through M.getCustomPrint and M.setCustomPrint, under the key paired with its
 * title. There are three lists: the bill list always gets rows, while the KOT and KOT label lists
 * are filled only when M.getType returns "1" or "3". The three header texts act as tabs: onClick
 * resets them all and hides every list, then highlights the tapped header and shows its list.
 * Closing saves nothing extra, because each switch tap writes its preference at once.
 */
package com.brileno.royalpos.dialog.printersetting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.M;

import java.util.ArrayList;

public class CustomizePrintDialog extends Dialog implements
        View.OnClickListener {
    /**
     * Title/key pairs for the bill list shown in lvcash; the order of adds is the order on screen.
     */
    ArrayList<PrefModel> list = new ArrayList<>();
    /**
     * Filled only for types "1" and "3"; otherwise it stays empty and lvkot gets no adapter.
     */
    ArrayList<PrefModel> kotList = new ArrayList<>();
    /**
     * Label options for the KOT tab, filled under the same type condition as kotList.
     */
    ArrayList<PrefModel> kotLabelList = new ArrayList<>();
    ImageView ivclose;
    Context context;
    String TAG = "CustomizePrintDialog";
    ListView lvcash, lvkot, lvkotlabel;
    TextView tvcash, tvkot, tvkotlabel;

    public CustomizePrintDialog(Context context, Activity activity) {
        super(context);
        DimenHelper dimenHelper = new DimenHelper();
        setContentView(R.layout.dialog_customize_print);
        // The dialog fills the screen height, with width from DimenHelper.
        getWindow().setLayout(dimenHelper.getWidth(activity, context),
                LinearLayout.LayoutParams.MATCH_PARENT);
        this.context = context;

        ((TextView) findViewById(R.id.tvheading)).setText(context
                .getString(R.string.customize_your_printer));
        ivclose = (ImageView) findViewById(R.id.ivclose);
        lvcash = (ListView) findViewById(R.id.lvcash);
        lvkot = (ListView) findViewById(R.id.lvkot);
        // Both KOT lists start hidden and appear only after their header is tapped; lvcash's
        // starting visibility is left to the layout.
        lvkot.setVisibility(View.GONE);

        lvkotlabel = (ListView) findViewById(R.id.lvkotlabel);
        lvkotlabel.setVisibility(View.GONE);

        tvkotlabel = (TextView) findViewById(R.id.tvkotlabel);
        tvkotlabel.setOnClickListener(this);

        tvcash = (TextView) findViewById(R.id.tvcash);
        tvcash.setOnClickListener(this);

        tvkot = (TextView) findViewById(R.id.tvkot);
        tvkot.setOnClickListener(this);
        ivclose.setOnClickListener(this);


        // Each title is paired with the preference key its switch controls; the adapter numbers
        // rows from 1, so this row shows as "1) " followed by the title.
        list.add(new PrefModel(context.getString(R.string.outlet_logo), M.key_logo));
        list.add(new PrefModel(context.getString(R.string.txt_brand_name), M.key_brandName));
        list.add(new PrefModel(context.getString(R.string.txt_location), M.key_location));
        list.add(new PrefModel(context.getString(R.string.location_address), M.key_outlet_address));
        list.add(new PrefModel(context.getString(R.string.location_phone), M.key_outlet_phone));
        list.add(new PrefModel(context.getString(R.string.location_taxno), M.key_outlet_tax_no));
        list.add(new PrefModel(context.getString(R.string.txt_token), M.key_token));
        list.add(new PrefModel(context.getString(R.string.invoice_no), M.key_invoice_no));
        list.add(new PrefModel(context.getString(R.string.duplicate_tag), M.key_print_duplicate));
        list.add(new PrefModel(context.getString(R.string.order_type), M.key_order_type));
        list.add(new PrefModel(context.getString(R.string.payment_by), M.key_payment_type));
        list.add(new PrefModel(context.getString(R.string.txt_order_by), M.key_order_by));
        list.add(new PrefModel(context.getString(R.string.txt_customer_name), M.key_cust_name));
        list.add(new PrefModel(context.getString(R.string.customer_address), M.key_cust_address));
        list.add(new PrefModel(context.getString(R.string.txt_customer_phone), M.key_cust_phone));
        list.add(new PrefModel(context.getString(R.string.customer_taxno), M.key_cust_taxno));
        list.add(new PrefModel(context.getString(R.string.membership_card_no), M.key_cust_cardno));
        list.add(new PrefModel(context.getString(R.string.channel_order_no), M.key_channelno));
        list.add(new PrefModel(context.getString(R.string.hsn_no), M.key_hsn_no));
        list.add(new PrefModel(context.getString(R.string.item_wise_tax), M.key_item_taxes));
        list.add(new PrefModel(context.getString(R.string.item_wise_rates), M.key_item_rates));
        list.add(new PrefModel(context.getString(R.string.item_wise_mrp), M.key_item_mrp));
        list.add(new PrefModel(context.getString(R.string.item_wise_saving_amount), M.key_item_saving));
        list.add(new PrefModel(context.getString(R.string.item_wise_discount), M.key_item_discount));
        list.add(new PrefModel(context.getString(R.string.item_wise_comment), M.key_item_comment));
        list.add(new PrefModel(context.getString(R.string.alt_phone), M.key_altPhone));
        list.add(new PrefModel(context.getString(R.string.transaction_id), M.key_transid));
        list.add(new PrefModel(context.getString(R.string.txt_sub_total), M.key_subtotal));
        list.add(new PrefModel(context.getString(R.string.qty_totalitem_row), M.key_qty_totitem));
        list.add(new PrefModel(context.getString(R.string.order_note), M.key_order_note));
        list.add(new PrefModel(context.getString(R.string.redeem_point), M.key_loyalty_points));
        list.add(new PrefModel(context.getString(R.string.tax_list), M.key_tax_list));
        list.add(new PrefModel(context.getString(R.string.service_charge), M.key_service_charge));
        list.add(new PrefModel(context.getString(R.string.txt_packaging_charge), M.key_packaging_charge));
        list.add(new PrefModel(context.getString(R.string.delivery_charges), M.key_delivery_charge));
        list.add(new PrefModel(context.getString(R.string.extra_charge), M.key_extra_charge));
        list.add(new PrefModel(context.getString(R.string.cash_rounding), M.key_cash_rounding));
        list.add(new PrefModel(context.getString(R.string.txt_tip), M.key_tip));
        list.add(new PrefModel(context.getString(R.string.amount), M.key_amount));
        list.add(new PrefModel(context.getString(R.string.txt_discount), M.key_discount));
        list.add(new PrefModel(context.getString(R.string.total_saving), M.key_total_saving));
        list.add(new PrefModel(context.getString(R.string.total), M.key_total));
        // Only the first ':' in the delivery time text is removed, so the title has no colon
        // before the row number formatting.
        list.add(new PrefModel(context.getString(R.string.delivery_time).replaceFirst(":", ""), M.key_delivery_time));
        list.add(new PrefModel(context.getString(R.string.txt_change), M.key_change_cash));
        list.add(new PrefModel(context.getString(R.string.footer_text), M.key_footer_text));
        list.add(new PrefModel(context.getString(R.string.footer_phone), M.key_footer_phone));
        list.add(new PrefModel(context.getString(R.string.footer_image), M.key_footer_img));
        list.add(new PrefModel(context.getString(R.string.qr_code_ksa), M.key_qrcode_ksa));
        list.add(new PrefModel(context.getString(R.string.dynamic_upi_qr), M.key_dynamic_upi_qr));
        list.add(new PrefModel(context.getString(R.string.txt_powered_by), M.key_default_footer_text));
        list.add(new PrefModel(context.getString(R.string.print_bill_bottom_blank_space), M.key_bill_bottom_space));
        list.add(new PrefModel(context.getString(R.string.order_timestamp_in_barcode), M.key_timestamp_barcode));

        PrefListAdapter adapter = new PrefListAdapter(context, list);
        lvcash.setAdapter(adapter);

        // For any other type, the two KOT lists get no adapter, so tapping their headers shows an
        // empty area.
        if (M.getType(context).equals("1") ||
                M.getType(context).equals("3")) {
            kotList.add(new PrefModel(context.getString(R.string.print_top_blank_space), M.key_top_space));
            kotList.add(new PrefModel(context.getString(R.string.print_bottom_blank_space), M.key_bottom_space));
            kotList.add(new PrefModel(context.getString(R.string.customer_name_in_kot), M.key_kot_custnm));
            kotList.add(new PrefModel(context.getString(R.string.customer_phone_in_kot), M.key_kot_custph));
            kotList.add(new PrefModel(context.getString(R.string.category_in_kot), M.key_kot_cuisine));
            kotList.add(new PrefModel(context.getString(R.string.item_name_kot), M.key_kot_itemname));
            kotList.add(new PrefModel(context.getString(R.string.other_item_name_kot), M.key_kot_other_itemname));
            kotList.add(new PrefModel(context.getString(R.string.kot_no), M.key_kot_no));


            kotLabelList.add(new PrefModel(context.getString(R.string.payment_type), M.key_kot_label_pt));
            kotLabelList.add(new PrefModel(context.getString(R.string.txt_date), M.key_kot_label_dt));
            kotLabelList.add(new PrefModel(context.getString(R.string.add_ons), M.key_kot_label_addons));


            PrefListAdapter adapter1 = new PrefListAdapter(context, kotList);
            lvkot.setAdapter(adapter1);

            PrefListAdapter adapter2 = new PrefListAdapter(context, kotLabelList);
            lvkotlabel.setAdapter(adapter2);
        }
    }

    @Override
    public void onClick(View view) {
        // The close icon only dismisses, because every switch has already saved its state.
        if (view == ivclose) {
            dismiss();
        } else {
            // Every header is first reset to the unselected colours and every list hidden, so
            // exactly one list is visible after a header tap.
            tvcash.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
            tvcash.setTextColor(ContextCompat.getColor(context, R.color.primary_text_light));
            tvkot.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
            tvkot.setTextColor(ContextCompat.getColor(context, R.color.primary_text_light));
            tvkotlabel.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
            tvkotlabel.setTextColor(ContextCompat.getColor(context, R.color.primary_text_light));
            lvcash.setVisibility(View.GONE);
            lvkot.setVisibility(View.GONE);
            lvkotlabel.setVisibility(View.GONE);

            if (view == tvcash) {
                tvcash.setBackgroundColor(ContextCompat.getColor(context, R.color.BTNBGCLR));
                tvcash.setTextColor(ContextCompat.getColor(context, R.color.BTNTXTCLR));
                // The chosen header is made unclickable so tapping it again does nothing, and the
                // other two are made clickable again.
                tvcash.setClickable(false);
                lvcash.setVisibility(View.VISIBLE);
                tvkotlabel.setClickable(true);
                tvkot.setClickable(true);
            } else if (view == tvkot) {
                tvkot.setBackgroundColor(ContextCompat.getColor(context, R.color.BTNBGCLR));
                tvkot.setTextColor(ContextCompat.getColor(context, R.color.BTNTXTCLR));
                tvkot.setClickable(false);
                lvkot.setVisibility(View.VISIBLE);
                tvcash.setClickable(true);
                tvkotlabel.setClickable(true);
            } else if (view == tvkotlabel) {
                tvkotlabel.setBackgroundColor(ContextCompat.getColor(context, R.color.BTNBGCLR));
                tvkotlabel.setTextColor(ContextCompat.getColor(context, R.color.BTNTXTCLR));
                tvkotlabel.setClickable(false);
                lvkotlabel.setVisibility(View.VISIBLE);
                tvcash.setClickable(true);
                tvkot.setClickable(true);
            }
        }
    }

    /**
     * Binds each PrefModel to a numbered title and a switch whose state always comes from
     * preferences, not from the model.
     */
    public class PrefListAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<PrefModel> items;

        public PrefListAdapter(Context context, ArrayList<PrefModel> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 1. Create inflater
            if (convertView == null) {
                // Inflates online_item_row only when no recycled row is supplied.
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                // 2. Get rowView from inflater

                convertView = inflater.inflate(R.layout.online_item_row, parent, false);

            }

            // 3. Get switch & title views from the rowView

            PrefModel item = items.get(position);

            SwitchCompat switchCompat = (SwitchCompat) convertView.findViewById(R.id.sw);
            TextView titleView = (TextView) convertView.findViewById(R.id.tvname);

            // Numbering is position plus one, so position 0 shows as "1) title".
            String pos = "" + (position + 1);
            titleView.setText(pos + ") " + item.getTitle());

            // The checked state is read from preferences on every bind, so a recycled row shows
            // the right state for its new item.
            switchCompat.setChecked(M.getCustomPrint(item.getKey(), context));
            // The listener is replaced on each bind, so it always acts on the item currently shown
            // in this row. It flips the stored value instead of reading the switch, which keeps
            // preferences and the visual toggle in step.
            switchCompat.setOnClickListener(view -> {
                boolean isChecked = M.getCustomPrint(item.getKey(), context);
                boolean finalChecked = !isChecked;
                Log.d("UPI---", "UPI---" + finalChecked);
                M.setCustomPrint(item.getKey(), finalChecked, context);
                // Matched by title text, not key: turning off the other item name switches the KOT
                // item name back on if it was off. For example, with item name off, turning other
                // name off sets item name to true.
                if (!finalChecked && item.getTitle().equals(context.getString(R.string.other_item_name_kot))) {
                    boolean isItemNameKotChecked = M.getCustomPrint(M.key_kot_itemname, context);
                    if (!isItemNameKotChecked)
                        M.setCustomPrint(M.key_kot_itemname, true, context);
                }
                // Redraws the rows so a forced change to the item name row appears at once.
                notifyDataSetChanged();
            });

            // 4. return rowView
            return convertView;
        }

    }

    /**
     * A display title paired with the preference key used by M.getCustomPrint and
     * M.setCustomPrint.
     */
    private class PrefModel {
        String title;
        String key;

        public PrefModel(String title, String key) {
            this.title = title;
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
