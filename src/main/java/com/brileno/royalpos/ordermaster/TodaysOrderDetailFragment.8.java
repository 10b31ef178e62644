package com.brileno.royalpos.ordermaster;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.brileno.royalpos.utils.AidlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodaysOrderDetailFragment extends Fragment implements View.OnClickListener {
    String TAG = "TodaysOrderDetailFrag", order_no, payment_mode, return_cash, cash, customername, customernum, ordertype,
            ordercomment;
    Context context;


    String display_token = "";
    Dialog cutterDialog;


    JSONObject jsonObj = new JSONObject();

    /**
     * Static and shared: it must be set before this method runs, and every read here assumes it is
     * non-null.
     */
    public static Order_DetailsPojo order;

    String tm;
    double amount;

    PrintFormat pf;
    TextView dtvamt, dtvgrand, tvpoint, tvpointtxt, tvpointhint;
    LinearLayout llcustprint, llkitchenalert, llkitchenprint;
    String cashrounding = null;

    String token;

    private ArrayList<OrderDetailPojo> prlist = new ArrayList<>();


    DateTimeFormat dateTimeFormat = new DateTimeFormat();


    // Builds the receipt text and sends it to the printer or to the print activity
    private boolean createReceiptData() {

        // Returns false as soon as any step throws, and true otherwise. The text is built whole
        // before it is sent, so a failure part-way sends no text. On the deviceType 5 path,
        // though, the logo has already gone out through AidlUtil by then.
        StringBuilder printData = new StringBuilder();

        File imgFile = new File(AppConst.folder_dir + "logo.png");
        File imgfooterFile = new File(AppConst.folder_dir + "footerimg.png");
        Bitmap myBitmap = null, footerImg = null;
        // Each image is decoded only when its file exists and its key is enabled. The header logo
        // is printed only on the deviceType 5 path. The footer image is used only when the QR
        // block is off.
        if (imgFile.exists() && M.getCustomPrint(M.key_logo, context)) {
            myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }
        if (imgfooterFile.exists() && M.getCustomPrint(M.key_footer_img, context)) {
            footerImg = BitmapFactory.decodeFile(imgfooterFile.getAbsolutePath());
        }
        try {
            pf.setPaperSize(M.retriveVal(M.key_bill_width, context));
            if (Globals.deviceType < 5) {
                printData.append("$codepage3$");
                printData.append("$al_center$$al_center$");
                if (M.getCustomPrint(M.key_brandName, context)) {
                    if (pf.setSize != pf.smallsize) {
                        printData.append("$bigh$ $al_center$");
                        printData.append(pf.padLine2(M.getBrandName(context), "") + " $big$ \n\n");
                    } else {
                        printData.append("$bold$$bigl$ $al_center$");
                        printData.append(pf.padLine2(M.getBrandName(context), "") + " $big$ $unbold$\n\n");
                    }
                }
            } else if (Globals.deviceType == 5) {
                if (myBitmap != null) {
                    AidlUtil.getInstance().printBitmap(myBitmap);
                }
                if (M.getCustomPrint(M.key_brandName, context)) {
                    printData.append(pf.padLine2(M.getBrandName(context), "") + "\n\n");
                }
            } else {// other printer types
                if (M.getCustomPrint(M.key_brandName, context)) {
                    printData.append(pf.padLine2(M.getBrandName(context), "") + "\n\n");
                }
            }
            // location
            if (M.getCustomPrint(M.key_location, context)) {
                printData.append(pf.padLine2(M.getRestName(context), "") + "\n");
            }
            // address
            if (M.getCustomPrint(M.key_outlet_address, context))
                printData.append(pf.padLine4(M.getRestAddress(context)) + "\n");
            // phone
            if (M.getCustomPrint(M.key_outlet_phone, context))
                printData.append(pf.padLine2(context.getString(R.string.txt_phone) + ": " + M.getRestPhoneNumber(context), "") + "\n");
            // gst
            if (M.getCustomPrint(M.key_outlet_tax_no, context) && M.getGST(context) != null && !M.getGST(context).trim().isEmpty()) {
                printData.append(pf.padLine4(M.getGST(context)) + "\n");
            }

            printData.append(pf.divider() + "\n");

            String ordertypename = getString(R.string.txt_order_by);
            // Types "2" and "4" relabel the name line as salesman; all other types keep the
            // order-by label.
            if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
                ordertypename = getString(R.string.txt_salesman);
            }
            if (tm != null && !tm.isEmpty()) {
                // tm is overwritten with the dmyhms text, so it must hold ymdhms text each time
                // this method starts.
                tm = dateTimeFormat.dmyhms.format(dateTimeFormat.convertStringToDate(tm, dateTimeFormat.ymdhms));
            }
            // Placement of the time: alone when key_order_by is off; on the same line as the name
            // when pf.setSize differs from pf.smallsize; otherwise on its own line under the name.
            if (!M.getCustomPrint(M.key_order_by, context)) {
                printData.append(pf.padLine2(tm, "") + "\n");
            } else if (pf.setSize != pf.smallsize) {
                printData.append(pf.padLine2(ordertypename + " : " + M.getWaitername(context), tm) + "\n");
            } else {
                printData.append(pf.padLine2(ordertypename + " : " + M.getWaitername(context), "") + "\n");//waitername
                printData.append(pf.padLine2(tm, "") + "\n");//time
            }

            // Nothing is printed here when pay mode is "0", even if payment_mode has text.
            if (M.getCustomPrint(M.key_payment_type, context) && !order.getPay_mode().equals("0")) {
                if (payment_mode != null && !payment_mode.trim().isEmpty())
                    printData.append(pf.padLine2(context.getString(R.string.payment_by) + " : " + payment_mode, "") + "\n");//payment mode
            }

            String temptoken = "";
            // A non-blank display_token wins whenever M.isAllowDT is true, even if key_token is
            // off. Otherwise token is used only when key_token is on.
            if (!(M.isAllowDT(context) && display_token != null && !display_token.trim().isEmpty())) {
                if (M.getCustomPrint(M.key_token, context))
                    temptoken = token;
            } else {
                temptoken = display_token;
            }
            if (temptoken != null && !temptoken.trim().isEmpty()) {
                if (Globals.deviceType < 5) {
                    printData.append("$al_center$$bigw$");
                    printData.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + temptoken, "") + " $big$\n");
                } else {
                    printData.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + temptoken, "") + "\n");
                }
                printData.append(pf.divider() + "\n");
            }//token


            String invoiceno = context.getString(R.string.invoice_no) + " # " + order_no;
            // Blanking only the invoice text still leaves the right-hand column (table, sitting or
            // order type) on the line.
            if (!M.getCustomPrint(M.key_invoice_no, context)) {
                invoiceno = "";
            }

            // Priority: table name first, then sitting when table id is "0", then the three
            // channel types with an empty right side, otherwise the ordertype text.
            if (order.getTable_name() != null && !order.getTable_name().trim().isEmpty()) {// dine in table
                printData.append(pf.padLine2(invoiceno, getString(R.string.table).toUpperCase() + " #" + order.getTable_name()) + "\n");//tableno
            } else if (order.getTable_id() != null && order.getTable_id().trim().equals("0") && order.getSitting() != null && !order.getSitting().isEmpty()) {
                printData.append(pf.padLine2(invoiceno, " #" + order.getSitting()) + "\n");//sitting
            } else if (ordertype.equals("barcode_payment") || ordertype.equals("urban_piper") || ordertype.equals("werafood")) {
                printData.append(pf.padLine2(invoiceno, "") + "\n");
            } else {
                printData.append(pf.padLine2(invoiceno, ordertype) + "\n");//ordertype
            }

            if (M.getCustomPrint(M.key_print_duplicate, context)) {
                printData.append(pf.padLine4(getString(R.string.duplicate)) + "\n");//duplicate print
            }

            printData.append(pf.divider() + "\n");
            // channel order number
            if (ordertype.equals("urban_piper") || ordertype.equals("werafood")) {
                if (order.getChannel_order_id() != null && !order.getChannel_order_id().trim().isEmpty()) {
                    String channel_order_id = "";
                    // With key_channelno off, the left side is blank but the payment mode is still
                    // printed on this line.
                    if (!M.getCustomPrint(M.key_channelno, context)) {
                        channel_order_id = "";
                    } else {
                        channel_order_id = context.getString(R.string.channel_order_no) + " # " + order.getChannel_order_id();
                    }
                    printData.append(pf.padLine2(channel_order_id, order.getPayment_mode()) + "\n");
                    printData.append(pf.divider() + "\n");

                }
            }
            // customer details
            if (!customername.isEmpty()) {
                // customer name
                if (M.getCustomPrint(M.key_cust_name, context))
                    printData.append(pf.padLine2(context.getString(R.string.txt_customer_name) + " " + customername, "") + "\n");
                //cust address
                if (M.getCustomPrint(M.key_cust_address, context) && order.getCust_address() != null && !order.getCust_address().isEmpty()) {
                    printData.append(pf.padLine2(order.getCust_address(), "") + "\n");//cust_address
                }
                // customernum
                if (M.getCustomPrint(M.key_cust_phone, context) && !customernum.isEmpty())
                    printData.append(pf.padLine2(context.getString(R.string.txt_customer_phone) + " " + customernum, "") + "\n");
                printData.append(pf.divider() + "\n");
            }
            //order comment
            if (M.getCustomPrint(M.key_order_note, context) && ordercomment != null && !ordercomment.isEmpty()) {
                printData.append(pf.padLine2(ordercomment, "") + "\n");
                printData.append(pf.divider() + "\n");
            }

            // customer tax number
            String taxno = "";//cust taxno
            // taxno is filled only when this line prints. With key_cust_taxno off, the QR text and
            // the custTax field get an empty string.
            if (M.getCustomPrint(M.key_cust_taxno, context) && order.getCust_tax_id() != null && !order.getCust_tax_id().isEmpty()) {
                taxno = order.getCust_tax_id();
                printData.append(pf.padLine2(order.getCust_tax_id(), "") + "\n");
                printData.append(pf.divider() + "\n");
            }
            if (order.getCustomer_data() != null && !order.getCustomer_data().isEmpty()) {
                // customer_data must be a JSON object string; a parse error aborts the whole
                // receipt.
                JSONObject jsonObject = new JSONObject(order.getCustomer_data());
                // customer card no
                if (M.getCustomPrint(M.key_cust_cardno, context) && jsonObject.has("card_no")) {
                    printData.append(pf.padLine2(jsonObject.getString("card_no"), "") + "\n");
                    printData.append(pf.divider() + "\n");
                }
            }
            if (M.getCustomPrint(M.key_transid, context)) {
                if (order.getTxn_id() != null && !order.getTxn_id().trim().isEmpty()) {
                    String txnid = order.getTxn_id();
                    printData.append(pf.padLine2(txnid, "") + "\n");
                    printData.append(pf.divider() + "\n");
                }
            }

            //item details

            printData.append(pf.padLine1(context.getString(R.string.item), getString(R.string.txt_qty), getString(R.string.txt_rate), getString(R.string.txt_amount)) + "\n");
            printData.append(pf.divider() + "\n");


            // totalItem counts printed lines; totalquantity sums their quantities. Each quantity
            // must be an integer string, or Integer.parseInt throws and printing stops.
            int totalquantity = 0, totalItem = 0;
            double total_saving = 0.0;
            for (int i = 0; i < prlist.size(); i++) {
                OrderDetailPojo pasrdata = prlist.get(i);
                // Lines whose status is "3" are left out unless the order status is "4".
                if (order.getStatus().equals("4") || order.getStatus().equals("4") || !pasrdata.getStatus().equals("3")) {
                    totalItem++;
                    String qty = pasrdata.getQuantity();
                    totalquantity = Integer.parseInt(qty) + totalquantity;
                    String dish = pasrdata.getDishname();

                    String amount = pasrdata.getPrice();
                    String unitPrice = pasrdata.getPriceperdish();

                    // With price-without-tax on, both columns switch to the tax-free fields;
                    // modifiers below follow the same setting.
                    if (M.isPriceWT(context)) {
                        amount = pasrdata.getPrice_without_tax();
                        unitPrice = pasrdata.getPrice_per_dish_without_tax();
                    }

                    // A zero unit price is derived from the line amount, e.g. amount "120" and qty
                    // "3" give "40.0".
                    if (Double.parseDouble(unitPrice) == 0) {
                        unitPrice = (Double.parseDouble(amount) / Long.parseLong(qty)) + "";
                    }
                    // The weight is appended only when it parses above zero, e.g. "0.5" plus
                    // display name "kg" gives "Dish 0.5kg".
                    if (pasrdata.getWeight() != null && !pasrdata.getWeight().trim().isEmpty() && Double.parseDouble(pasrdata.getWeight()) > 0) {
                        String weight = pasrdata.getWeight() + pasrdata.getDisplay_name();
                        dish = dish + " " + weight;
                    }
                    printData.append(pf.padLine1(dish, qty, pf.setFormat(unitPrice), pf.setFormat(amount)) + "\n");// items

                    String mrpdiscount = "";
                    String saving = "";
                    // total_saving adds up every non-zero saving even when key_item_saving is off,
                    // so the total-saving line can be non-zero while item savings are hidden.
                    if (pasrdata.getSaving_amt() != null && !pasrdata.getSaving_amt().isEmpty() && Double.parseDouble(pasrdata.getSaving_amt()) != 0.0) {
                        total_saving += Double.parseDouble(pasrdata.getSaving_amt());
                        if (M.getCustomPrint(M.key_item_saving, context)) {
                            saving = "SAVING " + pf.setFormat(pasrdata.getSaving_amt());
                            // The MRP is shown only when the item saving is also shown.
                            if (M.getCustomPrint(M.key_item_mrp, context) && pasrdata.getMrp() != null && !pasrdata.getMrp().isEmpty())
                                mrpdiscount = "MRP." + pf.setFormat(pasrdata.getMrp());
                        }
                    }
                    if (!mrpdiscount.isEmpty() || !saving.isEmpty())
                        printData.append(pf.padLine2(mrpdiscount, saving) + "\n");

                    // preferences_json takes precedence; the pre list is printed only when
                    // preferences_json is null or empty.
                    if (pasrdata.getPreferences_json() != null && !pasrdata.getPreferences_json().isEmpty()) {
                        for (VarPojo preModel : pasrdata.getPreferences_json()) {
                            String amt = preModel.getAmount();
                            if (M.isPriceWT(context)) {
                                amt = preModel.getAmount_wt();
                            }
                            printData.append(pf.padLine2("    " + preModel.getQuantity() + " X " + preModel.getName() + "-" + pf.setFormat(amt), "   ") + "\n");// item modifiers
                        }
                    } else if (pasrdata.getPre() != null && !pasrdata.getPre().isEmpty()) {
                        for (PreModel preModel : pasrdata.getPre()) {
                            String premodifiers = preModel.getPrenm() + "-" + pf.setFormat(preModel.getPreprice());
                            printData.append(pf.padLine1("    " + premodifiers, "", "", "") + "\n");// item modifiers
                        }
                    }
                    // hsn number
                    if (M.getCustomPrint(M.key_hsn_no, context) && pasrdata.getHsn_no() != null && !pasrdata.getHsn_no().trim().isEmpty()) {
                        printData.append(pf.padLine1(context.getString(R.string.txt_hsn) + pasrdata.getHsn_no(), "", "", "") + "\n");
                    }

                    // combo_flag must be non-null; only the exact text "true" prints the combo
                    // items.
                    if (pasrdata.getCombo_flag().equals("true") && pasrdata.getCombo_item() != null && !pasrdata.getCombo_item().isEmpty()) {
                        for (ComboModel comboModel : pasrdata.getCombo_item()) {
                            dish = comboModel.getItem_name();
                            printData.append(pf.padLine1(dish, "", "", "") + "\n");// combo items
                        }
                    }

                    if (pasrdata.getPackage_item() != null && !pasrdata.getPackage_item().isEmpty()) {
                        for (ComboModel comboModel : pasrdata.getPackage_item()) {
                            dish = comboModel.getItem_name();
                            printData.append(pf.padLine1(dish, "", "", "") + "\n");// package items
                        }
                    }

                    if (M.getCustomPrint(M.key_item_taxes, context)) {
                        if (pasrdata.getTaxes_data() != null && !pasrdata.getTaxes_data().isEmpty()) {
                            List<String> tax = new ArrayList<>();
                            for (Tax taxModel : pasrdata.getTaxes_data()) {
                                tax.add(taxModel.getTax_name() + "@" + taxModel.getTax_per() + "%" + "-" + pf.setFormat(taxModel.getTax_value()));
                            }
                            // All taxes of one item share a single tab-joined line, e.g.
                            // "GST@5%-2.50\tCESS@1%-0.50".
                            String phrase = TextUtils.join("\t", tax);
                            printData.append(pf.padLine2(phrase, "") + "\n");//item taxes
                        }
                    }
                    // discount
                    if (M.getCustomPrint(M.key_item_discount, context) && pasrdata.getDiscount() != null && !pasrdata.getDiscount().trim().isEmpty() && Double.parseDouble(pasrdata.getDiscount()) > 0) {
                        printData.append(pf.padLine2("  ", context.getString(R.string.txt_discount) + " " + pf.setFormat(pasrdata.getDiscount())) + "\n");// item discount
                    }
                    //item notes
                    if (M.getCustomPrint(M.key_item_comment, context) && pasrdata.getComment() != null && !pasrdata.getComment().isEmpty()) {
                        printData.append(pf.padLine2("   " + pasrdata.getComment(), "") + "\n");
                    }
                }
            }// line
            printData.append(pf.divider() + "\n");

            //total items and total quantity
            if (M.getCustomPrint(M.key_qty_totitem, context)) {
                printData.append(pf.padLine2(context.getString(R.string.txt_items) + ":" + totalItem, getString(R.string.txt_qty) + ":" + totalquantity) + "\n");
                printData.append(pf.divider() + "\n");
            }
            // subtotal
            if (M.getCustomPrint(M.key_subtotal, context)) {
                // dtvamt's tag must already hold the subtotal text; a null tag throws and the
                // method returns false.
                String subtotal = dtvamt.getTag().toString();
                printData.append(pf.padLine2(context.getString(R.string.txt_subtotal), pf.setFormat(subtotal)) + "\n");// sub total
            }
            //---------redeem point///
            if (M.getCustomPrint(M.key_loyalty_points, context)) {
                if (order.getRedeem_points() != null && !order.getRedeem_points().trim().isEmpty()) {
                    // The redeem label reads tvpointtxt's tag; the points and hint come from the
                    // text of tvpoint and tvpointhint.
                    String reedeem_txt = context.getString(R.string.redeem_point) + tvpointtxt.getTag().toString();// input redeem point
                    printData.append(pf.padLine2(reedeem_txt, pf.setFormat(tvpoint.getText().toString())) + "\n");//redeem points

                    if (Globals.deviceType < 5) {
                        printData.append(" $small$ " + (pf.padLine2((tvpointhint.getText().toString()), "  ")) + "$big$ \n");//point to amount
                    } else {
                        printData.append(pf.padLine2(tvpointhint.getText().toString(), "  ") + "\n");//point to amount
                    }
                }
            }
            // taxvalue sums every order tax even when key_tax_list hides the list. It feeds the QR
            // text and the taxAmount field.
            double taxvalue = 0.0;
            // tax data
            if (order.getTaxes_data() != null && !order.getTaxes_data().isEmpty()) {

                for (Tax taxModel : order.getTaxes_data()) {
                    taxvalue += Double.parseDouble(taxModel.getTax_value());
                    if (M.getCustomPrint(M.key_tax_list, context))
                        printData.append(pf.padLine2(taxModel.getTax_name() + " @" + taxModel.getTax_per() + "%", pf.setFormat(taxModel.getTax_value())) + "\n");// order taxes
                }
            }

            // service charge
            if (M.getCustomPrint(M.key_service_charge, context) && order.getService_charge() != null && !order.getService_charge().trim().isEmpty()) {
                String servicecharge = M.retriveVal(M.key_custom_service_charge, context);
                printData.append(pf.padLine2(servicecharge, pf.setFormat(order.getService_charge())) + "\n");// service charge
            }
            // packing charge
            if (M.getCustomPrint(M.key_packaging_charge, context) && order.getPackaging_charge() != null && !order.getPackaging_charge().trim().isEmpty() && Double.valueOf(Double.parseDouble(order.getPackaging_charge())) > 0) {
                printData.append(pf.padLine2(context.getString(R.string.txt_packaging_charge), order.getPackaging_charge()) + "\n");// packaging charge
            }
            // delivery charge
            if (M.getCustomPrint(M.key_delivery_charge, context) && order.getDelivery_charge() != null && !order.getDelivery_charge().trim().isEmpty() && Double.valueOf(Double.parseDouble(order.getDelivery_charge())) > 0) {
                printData.append(pf.padLine2(context.getString(R.string.delivery_charges), pf.setFormat(order.getDelivery_charge())) + "\n");// delivery charge
            }
            // extra charge
            if (M.getCustomPrint(M.key_extra_charge, context) && order.getExtra_charges() != null && !order.getExtra_charges().isEmpty()) {
                // Each element needs payment_mode_name, charges_per and charges_value, e.g. "Card"
                // and "2" give the label "Card(2%)".
                JSONArray jsonArrayCharges = new JSONArray(order.getExtra_charges());
                for (int i = 0; i < jsonArrayCharges.length(); i++) {
                    JSONObject jsonObject = jsonArrayCharges.getJSONObject(i);
                    String unitName = jsonObject.getString("payment_mode_name") + "(" + jsonObject.getString("charges_per") + "%)";
                    String unitPrice = pf.setFormat(jsonObject.getString("charges_value"));
                    printData.append(pf.padLine2(unitName, unitPrice) + "\n");
                }
            }

            // A non-null cashrounding must parse as a number.
            if (M.getCustomPrint(M.key_cash_rounding, context) && cashrounding != null && Double.parseDouble(cashrounding) != 0) {
                printData.append(pf.padLine2(context.getString(R.string.cash_rounding), pf.setFormat(cashrounding)) + "\n");
            }
            // tip
            if (M.getCustomPrint(M.key_tip, context) && order.getTip() != null && !order.getTip().isEmpty()) {
                JSONObject jsonObject = new JSONObject(order.getTip());
                if (jsonObject.has("tip_amount")) {
                    printData.append(pf.padLine2(context.getString(R.string.txt_tip), pf.setFormat(jsonObject.getString("tip_amount"))) + "\n");// tip
                }
            }
            double amt = 0;
            String discount_amount = "0", disc_per = "";
            // jsonObj's "discount" value is itself a JSON string; it must contain discount_amount,
            // while discount_per is optional.
            if (jsonObj.has("discount")) {
                JSONObject jsonobject = new JSONObject(jsonObj.getString("discount"));
                discount_amount = jsonobject.getString("discount_amount");
                if (jsonobject.has("discount_per")) {
                    disc_per = jsonobject.getString("discount_per");
                    if (disc_per != null && !disc_per.isEmpty()) {
                        // A percentage "10" becomes "(10%)" after the discount label; a missing or
                        // empty one adds nothing.
                        disc_per = "(" + disc_per + "%)";
                    }
                }
            }

            // The discount is added back to the grand total, e.g. grand total 450 and discount 50
            // print Amount as 500.
            amt = Double.parseDouble(dtvgrand.getTag().toString()) + Double.parseDouble(discount_amount);// grand total without discount
            if (M.getCustomPrint(M.key_amount, context)) {
                printData.append(pf.padLine2(context.getString(R.string.amount), pf.setFormat(String.valueOf(amt))) + "\n");// amount
            }

            if (M.getCustomPrint(M.key_discount, context) && discount_amount != null && !discount_amount.isEmpty() && Double.parseDouble(discount_amount) != 0.0) {
                printData.append(pf.padLine2(context.getString(R.string.txt_discount) + disc_per, pf.setFormat(discount_amount)) + "\n");// total discount
            }

            if (M.getCustomPrint(M.key_total_saving, context)) {
                printData.append(pf.padLine2(context.getString(R.string.total_saving), pf.setFormat(String.valueOf(total_saving))) + "\n");// total saving
            }

            if (M.getCustomPrint(M.key_total, context)) {
                if (Globals.deviceType < 5) {
                    printData.append("$al_center$ $bighw$" + (pf.padLine3(getString(R.string.txt_total), pf.setFormat(dtvgrand.getTag().toString()))) + "$big$");// grand total
                } else {
                    printData.append(pf.padLine3(getString(R.string.txt_total), pf.setFormat(dtvgrand.getTag().toString())));
                }
                printData.append("\n\n");
            }


            // Status "4" adds the refund heading after the totals.
            if (order.getStatus().equals("4")) {
                if (Globals.deviceType < 5) {
                    printData.append("$bighw$" + (pf.padLine3(getString(R.string.refund), "")) + "$big$\n\n");// refund
                } else {
                    printData.append(pf.padLine3(getString(R.string.refund), "") + "\n\n");// refund
                }
            }

            if (order.getSplit_data() != null && !order.getSplit_data().isEmpty()) {
                for (SplitPojo splitPojo : order.getSplit_data()) {
                    printData.append(pf.padLine2(context.getString(R.string.txt_amount_paid), pf.setFormat(splitPojo.getSplit_amount())) + "\n");// amount paid
                    printData.append(pf.padLine2(context.getString(R.string.payment_type), splitPojo.getPayment_mode()) + "\n");// payment type
                }
            }
            // Pay mode "-2" reads part_payment_amt as a JSON array of objects with amount and
            // payment_mode_text.
            if (order.getPay_mode().equals("-2") && order.getPart_payment_amt() != null && !order.getPart_payment_amt().trim().isEmpty()) {
                JSONArray partArray = new JSONArray(order.getPart_payment_amt());
                for (int i = 0; i < partArray.length(); i++) {
                    JSONObject jsonObject = partArray.getJSONObject(i);
                    printData.append(pf.padLine2(context.getString(R.string.txt_amount_paid), pf.setFormat(jsonObject.getString("amount"))) + "\n");// amount paid
                    printData.append(pf.padLine2(context.getString(R.string.payment_type), jsonObject.getString("payment_mode_text")) + "\n");
                }
                // Amount due is shown only for exactly one part and status other than "4", e.g.
                // grand total 500 less a part of 200 prints 300.
                if (!order.getStatus().equals("4") && partArray.length() == 1) {
                    JSONObject jsonObject = partArray.getJSONObject(0);
                    Double paybal = Double.parseDouble(dtvgrand.getTag().toString()) - Double.parseDouble(jsonObject.getString("amount"));
                    printData.append(pf.padLine2(context.getString(R.string.amount_due), pf.setFormat(String.valueOf(paybal))) + "\n");
                }
            }

            // return cash
            if (M.getCustomPrint(M.key_change_cash, context) && cash != null && return_cash != null && !return_cash.trim().isEmpty() && Double.parseDouble(return_cash) != 0) {
                printData.append("\n");
                printData.append(pf.padLine2(context.getString(R.string.txt_cash), pf.setFormat(cash)) + "\n");//cash amount

                printData.append(pf.padLine2(context.getString(R.string.txt_change), pf.setFormat(return_cash)) + "\n");//return cash
            }
            // Delivery address is skipped for channel orders. For the rest, cust_address must be
            // non-null here, since it is trimmed without a null check.
            if (order.getOrder_type() != null && !order.getOrder_type().equals("urban_piper") && !order.getOrder_type().equals("werafood")) {
                if (!order.getCust_address().trim().isEmpty() && order.getDelivery_type() != null && !order.getDelivery_type().trim().isEmpty() && order.getDelivery_type().equalsIgnoreCase("delivery")) {
                    printData.append(pf.padLine2(context.getString(R.string.delivery_address), "") + "\n");
                    printData.append(pf.padLine2(order.getCust_address(), "") + "\n");
                }
            }
            printData.append(pf.divider() + "\n");

            if (M.getCustomPrint(M.key_footer_text, context)) {
                // An empty custom footer falls back to the two stock lines.
                if (M.getreceipt_footer(context).isEmpty()) {
                    printData.append(pf.padLine4(context.getString(R.string.txt_thanku)) + "\n");
                    printData.append(pf.padLine4(context.getString(R.string.txt_visitagain)) + "\n");
                } else {
                    printData.append(pf.padLine4(M.getreceipt_footer(context)) + "\n");
                }
            }
            if (Globals.deviceType < 5) {
                printData.append("$al_center$");
            }
            printData.append(pf.defFooterTxt());

            // The QR code and the footer image exclude each other. With key_qrcode_ksa on, the
            // footer image is never printed, even if the QR bitmap is null.
            if (M.getCustomPrint(M.key_qrcode_ksa, context)) {
                // The QR inputs (tax number, order time, tax total, grand total) are the same
                // values later put in the advance-print JSON.
                Bitmap bm = pf.generateQRCode(pf.generateQRCodeTxt(taxno, order.getOrder_time(), pf.setFormat(String.valueOf(taxvalue)), pf.setFormat(dtvgrand.getTag().toString())));
                if (bm != null) {
                    if (Globals.deviceType == 5) {
                        AidlUtil.getInstance().printBitmap(bm);
                    } else if (Globals.deviceType < 5) {
                        if (pf.setSize != pf.smallsize) {
                            printData.append("$al_center$ " + Globals.getImageDataPosPrinterLogo(bm));
                        } else {
                            printData.append(Globals.getImageDataPosPrinterLogo(bm));
                        }
                    }
                }

            } else {
                if (footerImg != null) {
                    if (Globals.deviceType == 5) {
                        AidlUtil.getInstance().printBitmap(footerImg);
                    } else if (Globals.deviceType < 5) {
                        if (pf.setSize != pf.smallsize) {
                            printData.append("$al_center$ " + Globals.getImageDataPosPrinterLogo(footerImg));
                        } else {
                            printData.append(Globals.getImageDataPosPrinterLogo(footerImg));
                        }
                    }
                }
            }

            if (Globals.deviceType < 5) {
                // The feed and cut markers are added only for deviceType below 5. On the
                // deviceType 5 path the cut is done through AidlUtil.
                printData.append("\n\n$intro$$intro$$intro$$intro$$cutt$$intro$");
            }

            Log.d(TAG, "customer data----");
            Log.d(TAG, String.valueOf(printData));


            if (Globals.deviceType < 5 || Globals.deviceType == 11) {
                // The JSON must be stored before startActivity so PrintActivityNew is opened after
                // it is in place. It carries the raw text plus the QR inputs.
                if (M.isadvanceprint(M.key_bill, context)) {
                    GlobalsNew.setReceipttype("2");
                    JSONObject mainObject = new JSONObject();
                    mainObject.put("data", printData.toString());
                    mainObject.put("orderTime", order.getOrder_time());
                    mainObject.put("taxAmount", pf.setFormat(String.valueOf(taxvalue)));
                    mainObject.put("custTax", taxno);
                    mainObject.put("grandTotal", pf.setFormat(dtvgrand.getTag().toString()));
                    GlobalsNew.setJsonObject(mainObject);
                }
                Intent intent = null;
                // The same M.isadvanceprint check picks the activity, so the stored JSON and
                // PrintActivityNew always go together.
                if (M.isadvanceprint(M.key_bill, context)) {
                    intent = new Intent(getActivity(), PrintActivityNew.class);
                } else {
                    intent = new Intent(getActivity(), PrintActivity.class);
                }
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, printData.toString());
                intent.putExtra("internal", "1");
                intent.setType("text/plain");
                startActivity(intent);
            } else if (Globals.deviceType == 5) {

                // On this path every print also cuts, opens the drawer and shows payment_mode with
                // the grand total on the display.
                printData.append("\n\n\n");
                AidlUtil.getInstance().printText(printData.toString(), pf.sunmi_font, true, false);
                AidlUtil.getInstance().cuttpaper();
                AidlUtil.getInstance().openDrawer();
                AidlUtil.getInstance().lcdmessage(payment_mode, "Total : " + dtvgrand.getTag().toString());
            }
        } catch (Exception e) {
            Log.d(TAG, "print error:" + e.getMessage());
            return false;
        }

        // Only after a print without errors, and only while cutterDialog is showing, the
        // customer-print row is hidden and the kitchen-alert row is shown.
        if (cutterDialog != null) {
            if (cutterDialog.isShowing()) {
                llcustprint.setVisibility(View.GONE);
                llkitchenalert.setVisibility(View.VISIBLE);
                llkitchenprint.setVisibility(View.GONE);
            }
        }
        return true;

    }


}
