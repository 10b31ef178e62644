package com.brileno.royalpos.ordermaster;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.SplitPojo;
import com.brileno.royalpos.model.Tax;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.print.PrintActivity;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.newbluetooth.GlobalsNew;
import com.brileno.royalpos.print.newbluetooth.PrintActivityNew;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.universalprinter.KitchenGlobals;
import com.brileno.royalpos.utils.AidlUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliverOrderDetailFragment extends Fragment implements View.OnClickListener {

    double amount;
    Context context;
    String customername;
    String customernum;
    Dialog cutterDialog;
    TextView dtvamt;
    TextView dtvgrand;
    LinearLayout llcustprint;
    LinearLayout llkitchenalert;
    LinearLayout llkitchenprint;
    Order_DetailsPojo order;
    String ordercomment;
    PrintFormat pf;
    String tm;
    String token;
    TextView tvpointtxt, tvpoint, tvpointhint;
    String TAG = "DeliverOrderDetailFragment";
    String payment_mode_text = "";
    String cash = "", return_cash = "";
    String pack_charge = null, cashrounding = null;
    JSONObject jsonObj = new JSONObject();
    ArrayList<OrderDetailPojo> prlist = new ArrayList<>();
    Boolean isOnlineOrder;
    DateTimeFormat dateTimeFormat;


    /**
     * Builds the customer receipt for this order and sends it to the printer type in
     * Globals.deviceType. Types below 5 get the $...$ markup tokens, type 5 prints through
     * AidlUtil as it goes, and other types get plain padded text. Returns false if any step
     * throws. In that case nothing is sent by Intent and the dialog and kitchen steps are skipped,
     * though a type 5 logo may already have printed. When isallitemsplit is true, kitchen tickets
     * are scheduled afterwards.
     */
    private boolean createReceiptData(Boolean isallitemsplit) {
        StringBuilder sb = null;
        String printableData = null;

        sb = new StringBuilder();

        // Logo and footer images are read from fixed file names in AppConst.folder_dir. Each is
        // used only if the file exists and its print option is on.
        File file = new File(AppConst.folder_dir + "logo." + "png");
        File filefooter = new File(AppConst.folder_dir + "footerimg." + "png");
        Bitmap logobmp = null, footerimgbmp = null;


        if (file.exists() && M.getCustomPrint(M.key_logo, context)) {
            logobmp = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        if (filefooter.exists() && M.getCustomPrint(M.key_footer_img, context)) {
            footerimgbmp = BitmapFactory.decodeFile(filefooter.getAbsolutePath());
        }

        // The paper width must be set before any padLine or divider call, because those pad to
        // this width.
        pf.setPaperSize(M.retriveVal(M.key_bill_width, context));

        try {
            boolean printbrandname = M.getCustomPrint(M.key_brandName, context);

            // The markup tokens are only understood by device types below 5, so every token in
            // this method is guarded the same way.
            if (Globals.deviceType < 5) {
                sb.append("$codepage3$");
                sb.append("$al_center$" + "$al_center$");
                if (printbrandname) {
                    if (PrintFormat.setSize != PrintFormat.smallsize) {
                        sb.append("$bigh$" + " $al_center$");
                        sb.append(pf.padLine2(M.getBrandName(context), "") + " $big$" + " \n\n");
                    } else {
                        sb.append("$bold$" + "$bigl$" + " $al_center$");
                        sb.append(pf.padLine2(M.getBrandName(context), "") + " $big$" + " $unbold$" + "\n\n");
                    }
                }
            } else if (Globals.deviceType == 5) {
                // On type 5 the logo goes to the printer right away, so it comes out above the
                // text that is printed at the end.
                if (logobmp != null) {
                    AidlUtil.getInstance().printBitmap(logobmp);
                }
                if (printbrandname) {
                    sb.append(pf.padLine2(M.getBrandName(context), "") + "\n\n");
                }

            } else {
                if (printbrandname) {
                    sb.append(pf.padLine2(M.getBrandName(context), "") + "\n\n");
                }
            }


            if (M.getCustomPrint(M.key_location, context)) {
                sb.append(pf.padLine2(M.getRestName(context), "") + "\n");
            }


            if (M.getCustomPrint(M.key_outlet_address, context)) {
                sb.append(pf.padLine4(M.getRestAddress(context)) + "\n");
            }

            if (M.getCustomPrint(M.key_outlet_phone, context)) {
                sb.append(pf.padLine2(context.getString(R.string.txt_phone) + ": " + M.getRestPhoneNumber(context), "") + "\n");
            }
            if (M.getCustomPrint(M.key_outlet_tax_no, context) && M.getGST(context) != null && M.getGST(context).trim().length() > 0) {
                sb.append(pf.padLine4(context.getString(R.string.txt_tax) + " # " + M.getGST(context)) + "\n");
            }

            sb.append(pf.divider() + "\n");

            String waitername = context.getString(R.string.txt_order_by);
            // Types "2" and "4" label the order-by line as salesman instead.
            if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
                waitername = context.getString(R.string.txt_salesman);
            }


            // tm arrives as year-month-day and is rewritten in place as day-month-year for
            // printing.
            if (tm != null && !tm.isEmpty()) {
                SimpleDateFormat sdf = dateTimeFormat.dmyhms;
                SimpleDateFormat sdf1 = dateTimeFormat.ymdhms;
                tm = sdf.format(dateTimeFormat.convertStringToDate(tm, sdf1));
            }

            // The order-by line is only printed for delivery orders. Wide paper puts the time on
            // the same line, and small paper gives the time its own line.
            if (M.getCustomPrint(M.key_order_by, context) && order.getOrder_type().equalsIgnoreCase("delivery")) {
                if (PrintFormat.setSize != PrintFormat.smallsize) {
                    sb.append(pf.padLine2(waitername + " : " + M.getWaitername(context), tm) + "\n");
                } else {
                    sb.append(pf.padLine2(waitername + " : " + M.getWaitername(context), "") + "\n");
                    sb.append(pf.padLine2(tm, "") + "\n");
                }


            } else if (M.getCustomPrint(M.key_order_type, context) && (order.getOrder_type()
                    .equalsIgnoreCase("customer_app") || order.getOrder_type().equalsIgnoreCase("delivery"))) {
                String deliveryTxt;
                // Both "delivery" and "porter" print as DELIVERY. Any other delivery type prints
                // as take away.
                if (order.getDelivery_type().equalsIgnoreCase("delivery") ||
                        order.getDelivery_type().equalsIgnoreCase("porter")) {
                    deliveryTxt = context.getString(R.string.delivery).toUpperCase();
                } else {
                    deliveryTxt = context.getString(R.string.txt_take_away).toUpperCase();
                }
                if (PrintFormat.setSize != PrintFormat.smallsize) {
                    sb.append(pf.padLine2(tm, deliveryTxt) + "\n");
                } else {
                    sb.append(pf.padLine2(tm, "") + "\n");
                    sb.append(pf.padLine2(deliveryTxt, "") + "\n");
                }

            } else {
                sb.append(pf.padLine2(tm, "") + "\n");
            }


            sb.append(pf.divider() + "\n");

            if (M.getCustomPrint(M.key_token, context)) {
                if (Globals.deviceType < 5) {
                    sb.append("$bigw$" + " $al_center$");
                    sb.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token, "") + " $big$" + "\n");
                } else {
                    sb.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token, "") + "\n");
                }
                sb.append(pf.divider() + "\n");
            }

            if (M.getCustomPrint(M.key_invoice_no, context)) {
                sb.append(pf.padLine2(context.getString(R.string.invoice_no) + " # " + order.getOrder_no(), "") + "\n");
            }


            // For online orders the channel number is blanked when its option is off. The payment
            // mode can still print on the right of an empty left side.
            if (isOnlineOrder && order.getChannel_order_id() != null && order.getChannel_order_id().trim().length() > 0) {
                String param1 = context.getString(R.string.channel_order_no) + " # " + order.getChannel_order_id();
                if (!M.getCustomPrint(M.key_channelno, context)) {
                    param1 = "";
                }
                if (M.getCustomPrint(M.key_payment_type, context) && order.getPayment_mode() != null && order.getPayment_mode().trim().length() > 0) {
                    sb.append(pf.padLine2(param1, order.getPayment_mode()) + "\n");
                } else {
                    if (!param1.isEmpty())
                        sb.append(pf.padLine2(param1, "") + "\n");
                }


            } else {
                if (M.getCustomPrint(M.key_payment_type, context)) {
                    if (payment_mode_text != null && payment_mode_text.trim().length() > 0) {
                        // An unpaid order prints UNPAID instead of the chosen payment mode text.
                        if (order.getPayment_status().equalsIgnoreCase("unpaid")) {
                            sb.append(pf.padLine2(context.getResources().getString(R.string.payment_by) + " : " + context.getString(R.string.txt_unpaid).toUpperCase(), "") + "\n");
                        } else {
                            sb.append(pf.padLine2(context.getResources().getString(R.string.payment_by) + " : " + payment_mode_text, "") + "\n");
                        }
                    }

                }
            }

            sb.append(pf.divider() + "\n");

            if (Globals.deviceType < 5) {
                // The customer block between here and the unbold token prints in bold on markup
                // printers.
                sb.append("$bold$" + " $al_center$");
            }


            if (M.getCustomPrint(M.key_cust_name, context) && customername.length() > 0) {
                sb.append(pf.padLine2(context.getString(R.string.txt_customer_name) + " " + customername, "") + "\n");
            }
            // The customer address is printed only for orders that are not online.
            if (M.getCustomPrint(M.key_cust_address, context) && !isOnlineOrder && order.getCust_address().trim().length() > 0) {
                sb.append(pf.padLine2(order.getCust_address(), "") + " \n");
            }

            if (M.getCustomPrint(M.key_cust_phone, context) && customernum.length() > 0) {
                sb.append(pf.padLine2(context.getString(R.string.txt_customer_phone) + " " + customernum, "") + "\n");
            }

            if (Globals.deviceType < 5) {
                sb.append(" $unbold$");
            }

            sb.append(pf.divider() + "\n");


            if (M.getCustomPrint(M.key_order_note, context) && ordercomment != null && ordercomment.trim().length() > 0) {

                sb.append(pf.padLine2(ordercomment, "") + "\n");
                sb.append(pf.divider() + "\n");
            }

            // cust_tax_no stays empty unless its option is on. It is reused later for the QR text
            // and the advanced print JSON.
            String cust_tax_no = "";
            if (M.getCustomPrint(M.key_cust_taxno, context) && order.getCust_tax_id() != null && order.getCust_tax_id().length() > 0) {
                cust_tax_no = order.getCust_tax_id();

                sb.append(pf.padLine2(order.getCust_tax_id(), "") + "\n");
                sb.append(pf.divider() + "\n");
            }

            if (M.getCustomPrint(M.key_transid, context) && order.getTxn_id() != null && order.getTxn_id().trim().length() > 0) {
                String txn = order.getTxn_id();

                sb.append(pf.padLine2(txn, "") + "\n");
                sb.append(pf.divider() + "\n");
            }


            sb.append(pf.padLine1(getString(R.string.item),
                    getString(R.string.txt_qty), getString(R.string.txt_rate), getString(R.string.txt_amount)) + "\n");

            sb.append(pf.divider() + "\n");
            // totalitemcount counts lines and pcount sums quantities. For example, lines with qty
            // 2 and 3 give Items:2 and Qty:5.
            long pcount = 0, totalitemcount = 0;

            for (int i = 0; i < (prlist.size()); i++) {
                OrderDetailPojo plist = prlist.get(i);
                totalitemcount = totalitemcount + 1;

                String qty = plist.getQuantity();
                // Quantity must be a whole number here. A decimal quantity throws, and the whole
                // receipt is abandoned.
                pcount = pcount + Long.parseLong(qty);
                String dish_name = plist.getDishname();
                String unit_price = plist.getPrice();
                String single_qtyprice = plist.getPriceperdish();
                // Tax-exclusive prices are used only when that mode is on and both tax-exclusive
                // fields are non-empty. Otherwise the tax-inclusive pair is kept so that rate and
                // amount stay consistent.
                if (M.isPriceWT(context) && plist.getPrice_without_tax() != null && plist.getPrice_per_dish_without_tax() != null &&
                        plist.getPrice_without_tax().trim().length() > 0 && plist.getPrice_per_dish_without_tax().trim().length() > 0) {
                    unit_price = plist.getPrice_without_tax();
                    single_qtyprice = plist.getPrice_per_dish_without_tax();
                }
                // When the per-dish price is zero, it is derived from the line amount. For
                // example, 150 over qty 3 gives 50.0.
                if (Double.parseDouble(single_qtyprice) == 0) {
                    single_qtyprice = Double.valueOf(Double.parseDouble(unit_price) / Long.parseLong(qty)).toString();
                }
                // A positive weight is appended to the dish name with its unit name, for example
                // "Rice 0.5kg".
                if (plist.getWeight() != null && plist.getWeight().trim().length() > 0 && Double.parseDouble(plist.getWeight()) > 0) {
                    String kg = plist.getWeight() + plist.getDisplay_name();
                    dish_name = dish_name + " " + kg;
                }
                sb.append(pf.padLine1(dish_name,
                        qty, pf.setFormat(single_qtyprice), pf.setFormat(unit_price)) + "\n");


                // Structured preferences take priority. The older pre list is printed only when
                // preferences_json is absent or empty.
                if (plist.getPreferences_json() != null && plist.getPreferences_json().size() > 0) {
                    for (VarPojo preItem : plist.getPreferences_json()) {

                        String pre_price = preItem.getAmount();
                        if (M.isPriceWT(context)) {
                            pre_price = preItem.getAmount_wt();
                        }
                        sb.append(pf.padLine2("    " + preItem.getQuantity() + " X"
                                + " " + preItem.getName() + "-" + pf.setFormat(pre_price), "   ") + "\n");
                    }

                } else {
                    if (plist.getPre() != null && plist.getPre().size() > 0) {
                        for (PreModel preItem : plist.getPre()) {

                            String preferance = preItem.getPrenm() + "-" + preItem.getPreprice();
                            sb.append(pf.padLine2("    " + preferance, "   ") + "\n");
                        }
                    }
                }

                if (M.getCustomPrint(M.key_hsn_no, context) && plist.getHsn_no() != null && plist.getHsn_no().trim().length() > 0) {
                    sb.append(pf.padLine1(context.getString(R.string.txt_hsn) + plist.getHsn_no(),
                            "", "", "") + "\n");
                }

                // Combo sub-items print only when combo_flag is the string "true". Package items
                // print whenever present.
                if (plist.getCombo_flag().equals("true") && plist.getCombo_item() != null &&
                        plist.getCombo_item().size() > 0) {
                    for (ComboModel combolist : plist.getCombo_item()) {


                        String combo_name = combolist.getItem_name();

                        sb.append(pf.padLine1(combo_name,
                                "", "", "") + "\n");
                    }

                }
                if (plist.getPackage_item() != null && plist.getPackage_item().size() > 0) {
                    for (ComboModel packagelist : plist.getPackage_item()) {


                        String combo_name = packagelist.getItem_name();

                        sb.append(pf.padLine1(combo_name,
                                "", "", "") + "\n");
                    }

                }


                if (M.getCustomPrint(M.key_item_taxes, context) && plist.getTaxes_data() != null && !plist.getTaxes_data().isEmpty()) {
                    List<String> taxlist = new ArrayList<>();

                    for (Tax taxlist1 : plist.getTaxes_data()) {
                        String txtax = taxlist1.getTax_name() + "@" + taxlist1.getTax_per() + "%-" + pf.setFormat(taxlist1.getTax_value());
                        taxlist.add(txtax);
                    }
                    // Item taxes are joined with tabs onto one line.
                    sb.append(pf.padLine2(TextUtils.join("\t", taxlist), "") + "\n");
                }

                if (M.getCustomPrint(M.key_item_discount, context) &&
                        plist.getDiscount() != null && plist.getDiscount().trim().length() > 0 && Double.parseDouble(plist.getDiscount()) > 0) {
                    sb.append(pf.padLine2("    ", context.getString(R.string.txt_discount) + " " + pf.setFormat(plist.getDiscount()))
                            + "\n");
                }

                if (M.getCustomPrint(M.key_item_comment, context) && plist.getComment() != null && !plist.getComment().isEmpty()) {
                    sb.append(pf.padLine2("   " + plist.getComment(), "") + "\n");
                }

            }

            sb.append(pf.divider() + "\n");

            if (M.getCustomPrint(M.key_qty_totitem, context)) {

                sb.append(pf.padLine2(context.getString(R.string.txt_items) + ":" + totalitemcount,
                        getString(R.string.txt_qty) + ":" + pcount) + "\n");

                sb.append(pf.divider() + "\n");
            }


            if (M.getCustomPrint(M.key_subtotal, context)) {
                // The subtotal and grand total are read from the view tags, which must hold
                // numeric strings.
                sb.append(pf.padLine2(context.getString(R.string.txt_subtotal),
                        pf.setFormat(dtvamt.getTag().toString())) + "\n");
            }


            if (M.getCustomPrint(M.key_loyalty_points, context) &&
                    order.getRedeem_points() != null && order.getRedeem_points().trim().length() > 0) {

                sb.append(pf.padLine2(context.getString(R.string.redeem_point) + tvpointtxt.getTag().toString(),
                        pf.setFormat(tvpoint.getText().toString())) + "\n");
                if (Globals.deviceType < 5) {
                    sb.append("$small$" + pf.padLine2(tvpointhint.getText().toString(),
                            "  ") + "$big$" + "\n");
                } else {
                    sb.append(pf.padLine2(tvpointhint.getText().toString(),
                            "  ") + "\n");
                }
            }

            // The total tax is summed even when the tax list is not printed, because the QR code
            // and the advanced print JSON need it.
            double totaltaxvalue = 0;
            if (order.getTaxes_data() != null && order.getTaxes_data().size() > 0) {

                for (Tax tax : order.getTaxes_data()) {
                    totaltaxvalue = totaltaxvalue + Double.parseDouble(tax.getTax_value());
                    if (M.getCustomPrint(M.key_tax_list, context)) {
                        sb.append(pf.padLine2(tax.getTax_name() + " @" + tax.getTax_per() + "%",
                                pf.setFormat(tax.getTax_value())) + "\n");
                    }

                }
            }

            if (M.getCustomPrint(M.key_service_charge, context) && order.getService_charge() != null && order.getService_charge().trim().length() > 0) {
                sb.append(pf.padLine2(M.retriveVal(M.key_custom_service_charge, context),
                        pf.setFormat(order.getService_charge())) + "\n");
            }


            if (M.getCustomPrint(M.key_packaging_charge, context) && pack_charge != null && pack_charge.trim().length() > 0 && Double.valueOf(Double.parseDouble(pack_charge)) > 0) {

                sb.append(pf.padLine2(context.getString(R.string.txt_packaging_charge),
                        pf.setFormat(pack_charge)) + "\n");
            }
            if (M.getCustomPrint(M.key_delivery_charge, context) && order.getDelivery_charge() != null && order.getDelivery_charge().trim().length() > 0) {
                Double delCharge = Double.parseDouble(order.getDelivery_charge());
                if (delCharge > 0) {
                    sb.append(pf.padLine2(context.getString(R.string.delivery_charges),
                            pf.setFormat(delCharge.toString())) + "\n");
                }
            }

            if (M.getCustomPrint(M.key_extra_charge, context) && order.getExtra_charges() != null && !order.getExtra_charges().isEmpty()) {
                // Each extra charge prints as name(percent%) with its value. A missing key throws
                // and abandons the receipt.
                JSONArray ext_charge = new JSONArray(order.getExtra_charges());
                for (int m = 0; m < ext_charge.length(); m++) {

                    JSONObject extraChargeObj = ext_charge.getJSONObject(m);

                    String paymentMode = extraChargeObj.getString("payment_mode_name");
                    String percentage = extraChargeObj.getString("charges_per");
                    String chargesValue = extraChargeObj.getString("charges_value");

                    String chrg = paymentMode + "(" + percentage + "%)";
                    String value = pf.setFormat(chargesValue);
                    sb.append(pf.padLine2(chrg, value) + "\n");
                }
            }

            // Cash rounding prints only when non-zero. It can be negative.
            if (M.getCustomPrint(M.key_cash_rounding, context) && cashrounding != null && Double.parseDouble(cashrounding) != 0) {
                sb.append(pf.padLine2(context.getString(R.string.cash_rounding),
                        pf.setFormat(cashrounding)) + "\n");
            }

            if (M.getCustomPrint(M.key_tip, context) && order.getTip() != null && !order.getTip().isEmpty()) {
                JSONObject tip = new JSONObject(order.getTip());
                if (tip.has("tip_amount")) {
                    sb.append(pf.padLine2(context.getString(R.string.txt_tip),
                            pf.setFormat(tip.getString("tip_amount"))) + "\n");
                }
            }
            // discountamount stays "0" unless the order discount is positive. perdiscount is
            // wrapped for display, so "10" becomes "(10%)".
            String perdiscount = "", discountamount = "0";
            if (jsonObj.has("discount")) {
                JSONObject discjsonObj = new JSONObject(jsonObj.getString("discount"));
                String discValue = discjsonObj.getString("discount_amount");
                discountamount = "0";
                if (discValue != null && discValue.trim().length() > 0 && Double.parseDouble(discValue) > 0) {
                    discountamount = discjsonObj.getString("discount_amount");
                }
                if (discjsonObj.has("discount_per")) {
                    perdiscount = discjsonObj.getString("discount_per");
                    if (perdiscount != null && !perdiscount.isEmpty()) {
                        perdiscount = "(" + perdiscount + "%)";
                    }
                }
            }
            // The amount before discount is the grand total plus the discount. For example, a
            // grand total of 90 with a discount of 10 prints Amount 100.
            Double totalamot = (Double.parseDouble(dtvgrand.getTag().toString()) + Double.parseDouble(discountamount));
            if (M.getCustomPrint(M.key_amount, context)) {
                sb.append(pf.padLine2(context.getString(R.string.amount),
                        pf.setFormat(String.valueOf(totalamot))) + "\n");
            }


            if (M.getCustomPrint(M.key_discount, context) && discountamount != null && !discountamount.isEmpty() && Double.parseDouble(discountamount) != 0) {
                sb.append(pf.padLine2(context.getString(R.string.txt_discount) + perdiscount,
                        pf.setFormat(discountamount)) + "\n");

            }
            if (M.getCustomPrint(M.key_total, context)) {
                if (Globals.deviceType < 5) {
                    sb.append("$bighw$" + pf.padLine3(context.getString(R.string.txt_total),
                            pf.setFormat(dtvgrand.getTag().toString())) + "$big$");
                } else {
                    sb.append(pf.padLine3(context.getString(R.string.txt_total),
                            pf.setFormat(dtvgrand.getTag().toString())));
                }
                sb.append("\n");
            }

            // Split payments are printed whenever present, regardless of the print options.
            if (order.getSplit_data() != null && order.getSplit_data().size() > 0) {
                for (SplitPojo items : order.getSplit_data()) {

                    sb.append(pf.padLine2(context.getString(R.string.amount_due),
                            items.getSplit_amount()) + "\n");

                    sb.append(pf.padLine2(context.getString(R.string.payment_type),
                            items.getPayment_mode()) + "\n");
                }
            }

            // Pay mode "-2" marks part payment, with the parts stored as a JSON array string.
            if (order.getPay_mode().equals("-2") && order.getPart_payment_amt() != null && order.getPart_payment_amt().trim().length() > 0) {
                JSONArray partSplitArry = new JSONArray(order.getPart_payment_amt());
                for (int m = 0; m < partSplitArry.length(); m++) {
                    JSONObject partSplitObj = partSplitArry.getJSONObject(m);
                    sb.append(pf.padLine2(context.getString(R.string.txt_amount_paid),
                            pf.setFormat(partSplitObj.getString("amount"))) + "\n");
                    sb.append(pf.padLine2(context.getString(R.string.payment_type),
                            partSplitObj.getString("payment_mode_text")) + "\n");

                }
                // The remaining due is shown only for a single part payment on an order whose
                // status is not "4". For example, 100 with 60 paid gives 40 due.
                if (!order.getStatus().equals("4") && partSplitArry.length() == 1) {
                    JSONObject partSplitObj = partSplitArry.getJSONObject(0);
                    Double balance = (Double.parseDouble(dtvgrand.getTag().toString()) - Double.parseDouble(partSplitObj.getString("amount")));
                    sb.append(pf.padLine2(context.getString(R.string.amount_due),
                            pf.setFormat(String.valueOf(balance))) + "\n");
                }
            } else if (order.getPayment_status().equalsIgnoreCase("unpaid")) {
                sb.append(pf.padLine2(context.getString(R.string.amount_due),
                        pf.setFormat(order.getGrand_total())) + "\n");
            }


            if (M.getCustomPrint(M.key_change_cash, context) && cash != null) {
                // Cash and change are printed only when change is non-zero.
                if (return_cash != null && return_cash.trim().length() > 0 && Double.parseDouble(return_cash) != 0) {

                    sb.append("\n");
                    sb.append(pf.padLine2(context.getString(R.string.txt_cash),
                            pf.setFormat(cash)) + "\n");
                    sb.append(pf.padLine2(context.getString(R.string.txt_change),
                            pf.setFormat(return_cash)) + "\n");
                }
            }
            // The wallet balance prints whenever the order JSON carries it, with no print option
            // checked.
            if (jsonObj.has("wallet_bal")) {

                String wallet_name = M.retriveVal(M.key_wallet_name, context);
                sb.append(pf.padLine2(wallet_name + " Balance: " +
                        pf.setFormat(jsonObj.getString("wallet_bal")), "") + "\n");

            }
            // The all-zero datetime means no delivery time was set, so it is skipped.
            if (M.getCustomPrint(M.key_delivery_time, context) && order.getDelivery_pickup_datetime() != null
                    && !order.getDelivery_pickup_datetime().isEmpty() && !order.getDelivery_pickup_datetime().equals("0000-00-00 00:00:00")) {
                sb.append(pf.padLine2(context.getString(R.string.delivery_time) + " " + order.getDelivery_pickup_datetime(), "") + "\n");
            }

            sb.append(pf.divider() + "\n");

            if (M.getCustomPrint(M.key_footer_text, context)) {
                // An empty custom footer falls back to the two default thank-you lines.
                if (M.getreceipt_footer(context).length() == 0) {

                    sb.append(pf.padLine4(context.getString(R.string.txt_thanku)) + "\n");
                    sb.append(pf.padLine4(context.getString(R.string.txt_visitagain)) + "\n");

                } else {
                    sb.append(pf.padLine4(M.getreceipt_footer(context)) + "\n");
                }
            }
            sb.append(pf.defFooterTxt());

            // The QR code and the footer image are exclusive. When the QR option is on, the footer
            // image is never printed.
            if (M.getCustomPrint(M.key_qrcode_ksa, context)) {

                // The QR text is built from the customer tax number, order time, total tax and
                // grand total, each formatted the same way as on the receipt.
                String qrText = pf.generateQRCodeTxt(
                        cust_tax_no,
                        order.getOrder_time(),
                        pf.setFormat(String.valueOf(totaltaxvalue)),
                        pf.setFormat(dtvgrand.getTag().toString()));
                Bitmap qrBitmapImg = pf.generateQRCode(qrText);

                if (qrBitmapImg != null) {
                    if (Globals.deviceType == 5) {
                        AidlUtil.getInstance().printBitmap(qrBitmapImg);

                    } else if (Globals.deviceType < 5) {
                        if (PrintFormat.setSize != PrintFormat.smallsize) {
                            // On markup printers the image is embedded as printer data inside the
                            // text stream. Wide paper centres it.
                            sb.append("$al_center$ " + Globals.getImageDataPosPrinterLogo(qrBitmapImg));

                        } else {
                            sb.append(Globals.getImageDataPosPrinterLogo(qrBitmapImg));
                        }
                    }
                }
            } else {
                if (footerimgbmp != null) {
                    if (Globals.deviceType == 5) {
                        AidlUtil.getInstance().printBitmap(footerimgbmp);

                    } else if (Globals.deviceType < 5) {
                        if (PrintFormat.setSize != PrintFormat.smallsize) {
                            sb.append("$al_center$ " + Globals.getImageDataPosPrinterLogo(footerimgbmp));
                        } else {
                            sb.append(Globals.getImageDataPosPrinterLogo(footerimgbmp));
                        }
                    }
                }
            }

            Log.d(TAG, "customer data----");
            // The log holds the receipt before the feed and cut tokens are added below.
            printableData = String.valueOf(sb);
            Log.d(TAG, printableData);


            if (Globals.deviceType == 5) {
                // Trailing blank lines feed the paper past the cutter before cutting. The drawer
                // opens and the customer display shows the total.
                sb.append("\n\n\n");
                AidlUtil.getInstance().printText(sb.toString(), PrintFormat.sunmi_font, true, false);

                AidlUtil.getInstance().openDrawer();
                AidlUtil.getInstance().cuttpaper();
                AidlUtil.getInstance().lcdmessage(payment_mode_text, "Total : " + dtvgrand.getTag().toString());
            } else {
                // Advanced printing receives the receipt text plus the QR inputs through
                // GlobalsNew. These must be set before the activity starts.
                if (M.isadvanceprint(M.key_bill, context)) {
                    GlobalsNew.setReceipttype("2");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("data", sb.toString());
                    jsonObject.put("orderTime", order.getOrder_time());
                    jsonObject.put("taxAmount", pf.setFormat(String.valueOf(totaltaxvalue)));
                    jsonObject.put("custTax", cust_tax_no);
                    jsonObject.put("grandTotal", dtvgrand.getTag().toString());
                    GlobalsNew.setJsonObject(jsonObject);
                }
                Intent pi;

                if (M.isadvanceprint(M.key_bill, context)) {
                    pi = new Intent(context, PrintActivityNew.class);

                } else {
                    // Only the plain print path gets the feed and cut tokens appended. The
                    // advanced path receives the text without them.
                    sb.append("\n\n$intro$$intro$$intro$" +
                            "$intro$$cutt$$intro$");
                    pi = new Intent(context, PrintActivity.class);

                }
                pi.setAction(Intent.ACTION_SEND);
                pi.putExtra(Intent.EXTRA_TEXT, sb.toString());
                pi.putExtra("internal", "1");
                pi.setType("text/plain");
                startActivity(pi);

            }
        } catch (Exception ex) {
            Log.d(TAG, "print error:" + ex.getMessage());
            return false;
        }

        // If the cutter dialog is open, it switches from the customer print step to the kitchen
        // alert step.
        if (cutterDialog != null && cutterDialog.isShowing()) {
            llcustprint.setVisibility(View.GONE);
            llkitchenalert.setVisibility(View.VISIBLE);
            llkitchenprint.setVisibility(View.GONE);

        }
        if (isallitemsplit) {
            // The kitchen print waits for the receipt to finish: 1000 ms per order line, or 1500
            // ms with no lines. For example, 4 lines wait 4000 ms.
            int delay_time = 1500;
            if (order.getOrder_details() != null && order.getOrder_details().size() > 0) {
                delay_time = order.getOrder_details().size() * 1000;
            }

            // Kitchen tickets are only sent for types "1" and "3", and only when the cutter dialog
            // is not showing.
            if (M.getType(context).equals("1") || M.getType(context).equals("3")) {

                if (M.isKitchenPrinter(context) || M.isKitchenCatPrinter(context)) {
                    if (cutterDialog == null || !cutterDialog.isShowing()) {
                        // The no-argument Handler posts to the calling thread's Looper, so this
                        // must run on a thread that has one. Exceptions in the delayed code are
                        // not caught by the try above.
                        new Handler().postDelayed(() -> {

                            if (M.isKitchenCatPrinter(context) && AppConst.kplist != null && AppConst.kplist.size() > 0) {
                                int totpre = 0;

                                int count = 0;

                                // each category printer starts after the previous printers' items had time to print
                                for (final KitchenPrinterPojo kp : AppConst.kplist) {
                                    Log.d(TAG, (count) + "kms:" + totpre);

                                    // Printers with an empty or "0" device type are skipped, but
                                    // their time is still added to the offset.
                                    if (kp.getDeviceType() != null && kp.getDeviceType().trim().length() > 0 && !kp.getDeviceType().equals("0")) {

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                kitchenreciept(kp.getCategoryid(), kp.getId(), Integer.parseInt(kp.getDeviceType()),
                                                        kp.isAdv(), kp.getPaper_width(), kp.getStar_settings());

                                            }
                                        }, totpre);
                                    }
                                    // AppConst.totlist runs in parallel with kplist, one item
                                    // count per printer. Counts 2 and 3 start the printers at 0 ms
                                    // and 2000 ms.
                                    totpre = totpre + (AppConst.totlist.get(count) * 1000);
                                    count++;
                                }
                            } else {
                                // With no category printers, a single ticket goes to the one
                                // kitchen printer using the global kitchen settings.
                                kitchenreciept(null, null, KitchenGlobals.deviceType,
                                        M.isadvanceprint(M.key_kitchen, context),
                                        M.retriveVal(M.key_kitchen_width, context), null);

                            }

                        }, delay_time);
                    }
                }
            }
        }
        return true;
    }

}
