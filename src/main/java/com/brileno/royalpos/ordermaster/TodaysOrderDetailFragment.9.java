package com.brileno.royalpos.ordermaster;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBKP;
import com.brileno.royalpos.database.DBPrinter;
import com.brileno.royalpos.dialog.placeorder.SendPhoneDialog;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.print.KitchenPrintActivity;
import com.brileno.royalpos.print.OtherPrintReceipt;
import com.brileno.royalpos.print.PrintActivity;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.newbluetooth.AsyncNewPrintNew;
import com.brileno.royalpos.print.newbluetooth.KitchenGlobalsNew;
import com.brileno.royalpos.print.newbluetooth.KitchenPrintActivityNew;
import com.brileno.royalpos.universalprinter.KitchenGlobals;
import com.brileno.royalpos.utils.AidlUtil;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodaysOrderDetailFragment extends Fragment implements View.OnClickListener {

    String TAG = "TodaysOrderDetailFrag";
    public static Order_DetailsPojo order;
    private ArrayList<OrderDetailPojo> prlist = new ArrayList<>();
    String tm, customername, customernum, token, order_no, ordercomment, ordertype, payment_mode;
    Context context;
    PrintFormat pf;
    BottomSheetDialog dialog = null;
    SendPhoneDialog sendPhoneDialog;
    Dialog cancelDialog;
    String display_token = "";
    JSONObject jsonObj = new JSONObject();
    boolean isCancel = false;
    Dialog cutterDialog;

    /**
     * Builds one kitchen ticket in two forms: marked-up text in billcontent for the text printers,
     * and a JSON object that is stored in DBKP and sent to the advance kitchen printer. Returns
     * false only when a non-JSON exception stops it partway.
     */
    private boolean kitchenreciept(String cuisinename, String printername, int printType, boolean isAdvance, String paperE) {

        StringBuilder billcontent = new StringBuilder();
        // The $...$ tags are added only for printType below 5. Other types get plain padded lines.
        if (printType < 5) {
            billcontent.append("$al_center$$al_center$");
        }
        JSONObject object = new JSONObject();
        pf.setPaperSize(paperE);
        try {
            // The display token replaces the order token only when the setting allows it and the
            // value is not blank.
            String Str_token = (M.isAllowDT(context) && display_token != null && !display_token.trim().isEmpty()) ? display_token : token;

            if (M.getCustomPrint(M.key_top_space, context)) {
                billcontent.append("\n\n\n");
            }

            if (cuisinename != null && !cuisinename.isEmpty() &&
                    M.getCustomPrint(M.key_kot_cuisine, context)) {
                String catID = "";
                // For a list of cuisine ids such as "3,7", only the first id ("3") is used for the
                // heading line.
                if (cuisinename.contains(",")) {
                    catID = cuisinename.split(",")[0];
                } else {
                    catID = cuisinename;
                }
                if (catID != null && !catID.isEmpty()) {
                    String cat = new DBCusines(context).getCategorynm(catID);
                    billcontent.append(pf.padLine2(cat, "") + "\n");
                }
            }

            // The label before "#" is the table name, else the sitting, else the token text.
            String stringEL = context.getResources().getString(R.string.txt_token);
            if (order.getTable_name() != null && !order.getTable_name().trim().isEmpty()) {
                stringEL = order.getTable_name();
            } else if (order.getSitting() != null && !order.getSitting().isEmpty()) {
                stringEL = order.getSitting();
            }

            if (printType < 5) {
                billcontent.append("$al_center$$bigw$");
                // Status "4" or isCancel marks the whole ticket as cancelled.
                if (order.getStatus().equals("4") || isCancel) {
                    object.put("status", "CANCELLED");
                    billcontent.append(pf.padLine2("CANCELLED", "") + "\n");
                }
                billcontent.append(pf.padLine2(stringEL + " # " + Str_token, "") + "$big$\n");
            } else {
                if (order.getStatus().equals("4") || isCancel) {
                    object.put("status", "CANCELLED");
                    billcontent.append(pf.padLine2("CANCELLED", "") + "\n");
                }
                billcontent.append(pf.padLine2(stringEL + " # " + Str_token, "") + "\n");
            }

            String title = M.getRestName(context);
            billcontent.append(pf.padLine2(title, "") + "\n");
            object.put("restname", title);

            billcontent.append(pf.divider() + "\n");
            String order_string = getString(R.string.invoice_no);
            billcontent.append(pf.padLine2(order_string + " # " + order_no, "") + "\n");
            billcontent.append(pf.divider() + "\n");

            String time_tm = getString(R.string.txt_order_by);
            if (!M.getCustomPrint(M.key_order_by, context)) {
                billcontent.append(pf.padLine2(tm, "") + "\n");
            } else {
                // On small paper the waiter and the time are printed on separate lines because
                // they do not fit on one padded line.
                if (PrintFormat.setSize != PrintFormat.smallsize) {
                    billcontent.append(pf.padLine2(time_tm + " : " + M.getWaitername(context), tm) + "\n");
                } else {
                    billcontent.append(pf.padLine2(time_tm + " : " + M.getWaitername(context), "") + "\n");
                    billcontent.append(pf.padLine2(tm, "") + "\n");
                }
            }
            object.put("orderby", M.getWaitername(context));
            object.put("time", tm);

            // Urban Piper and Werafood orders with a non-blank channel id print that id and the
            // channel's payment mode. They skip the table, sitting and payment lines.
            if (order.getOrder_type() != null && (order.getOrder_type().equals("urban_piper") || order.getOrder_type().equals("werafood"))
                    && order.getChannel_order_id() != null && !order.getChannel_order_id().trim().isEmpty()) {
                String orderid = context.getString(R.string.channel_order_no) + " # " + order.getChannel_order_id();

                billcontent.append(pf.padLine2(orderid, order.getPayment_mode()) + "\n");
                object.put("paymentmode", order.getPayment_mode());
                object.put("channelorderid", order.getChannel_order_id());
            } else {
                if (order.getTable_name() != null && !order.getTable_name().trim().isEmpty()) {
                    object.put("table", order.getTable_name());
                } else if (order.getSitting() != null && !order.getSitting().isEmpty()) {
                    object.put("sitting", order.getSitting());
                } else {
                    // The payment line is printed only when pay_mode is not "0" and payment_mode
                    // is not blank. Otherwise only the order type is printed, right-aligned.
                    if (!order.getPay_mode().equals("0") && payment_mode != null && !payment_mode.trim().isEmpty()) {
                        object.put("paymentmode", payment_mode);
                        billcontent.append(pf.padLine2(context.getString(R.string.payment_by) + " : " + payment_mode, ordertype) + "\n");
                    } else {
                        billcontent.append(pf.padLine2("", ordertype) + "\n");
                    }
                }
            }

            object.put("token", Str_token);
            object.put("order_no", getString(R.string.invoice_no) + " # " + order_no);
            object.put("ordertype", ordertype);

            billcontent.append(pf.divider() + "\n");
            String customerdetais = "";
            if (M.getCustomPrint(M.key_kot_custnm, context) && customername != null && !customername.isEmpty()) {
                customerdetais = customername;
            }
            if (M.getCustomPrint(M.key_kot_custph, context) && customernum != null && !customernum.isEmpty()) {
                // When the name is hidden or empty, the details still start with a tab before the
                // phone number.
                customerdetais = customerdetais + "\t" + customernum;
            }
            if (customerdetais != null && !customerdetais.trim().isEmpty()) {
                billcontent.append(pf.padLine2(getString(R.string.customer) + "\t" + customerdetais, "") + " \n");
                billcontent.append(pf.divider() + "\n");
            }
            // The phone and name always go into the JSON, whatever the print settings.
            object.put("custph", customernum);
            object.put("custnm", customername);

            if (ordercomment != null && !ordercomment.isEmpty()) {
                billcontent.append(pf.padLine2(context.getString(R.string.order_cmt) + " \t" + ordercomment, "") + "\n");
                object.put("ordercmt", getString(R.string.order_cmt) + " \t" + ordercomment);
                billcontent.append(pf.divider() + "\n");
            }

            boolean islargefont = M.isCustomAllow(M.key_large_font, context);
            if (islargefont && printType < 5) {
                billcontent.append("$bigw$");
            }

            JSONArray itemarray = new JSONArray();
            for (int i = 0; i < prlist.size(); i++) {
                OrderDetailPojo name = prlist.get(i);
                JSONObject object1 = new JSONObject();
                Boolean same = false;
                // An empty cuisinename prints every item. Otherwise the list is split on commas
                // with the spaces around them removed, so "3, 7" gives ["3","7"]. An item is
                // printed only if its cuisine id matches one of these exactly.
                if (cuisinename == null || cuisinename.trim().isEmpty()) {
                    same = true;
                } else {
                    List<String> data = Arrays.asList(cuisinename.split("\\s*,\\s*"));
                    same = data.contains(name.getCusineid());
                }
                if (same) {

                    String quantityText = name.getQuantity();
                    String dish_nm = "";
                    if (M.getCustomPrint(M.key_kot_itemname, context)) {
                        dish_nm = name.getDishname();
                    }

                    if (M.getCustomPrint(M.key_kot_other_itemname, context) && name.getSecond_dish_name() != null
                            && !name.getSecond_dish_name().isEmpty()) {
                        // When both names are printed, the second name goes on the line above the
                        // main name.
                        if (dish_nm.isEmpty()) {
                            dish_nm = name.getSecond_dish_name();
                        } else {
                            dish_nm = name.getSecond_dish_name() + "\n" + dish_nm;
                        }
                    }

                    object1.put("qty", quantityText);
                    object1.put("name", dish_nm);
                    object1.put("cusineid", name.getCusineid());
                    String weightitem = "";
                    // The weight is shown only if it parses to a value above 0. A non-numeric
                    // weight throws and reaches the generic catch, so the method returns false and
                    // nothing is printed.
                    if (name.getWeight() != null && !name.getWeight().trim().isEmpty() && Double.parseDouble(name.getWeight()) > 0) {
                        weightitem = name.getWeight() + name.getDisplay_name();
                        object1.put("weight", weightitem);
                    }
                    String itemDetails = quantityText + " X " + dish_nm + " " + weightitem;

                    // The per-item CANCELLED tag is added only when the whole order is not already
                    // marked cancelled, so the word is not repeated.
                    if (!order.getStatus().equals("4") && !isCancel && name.getStatus().equals("3")) {
                        object1.put("status", "CANCELLED");
                        itemDetails = itemDetails + " CANCELLED";
                    }

                    if (printType < 5) {
                        billcontent.append("$bold$");
                    }
                    String allitem = itemDetails;
                    billcontent.append(pf.padLine2(allitem, "   ") + "\n");
                    if (printType < 5) {
                        billcontent.append("$unbold$");
                    }

                    if (name.getPreferences_json() != null && !name.getPreferences_json().isEmpty()) {
                        List<String> prevar = new ArrayList<>();
                        String pre_nm = "";
                        for (VarPojo model : name.getPreferences_json()) {
                            pre_nm = model.getQuantity() + " X " + model.getName();
                            billcontent.append(pf.padLine2("    " + pre_nm, "  ") + "\n");
                        }
                        object1.put("prenm", TextUtils.join("\n", prevar));
                    } else if (name.getPre() != null && !name.getPre().isEmpty()) {
                        String pre_nm = "";
                        for (PreModel model : name.getPre()) {
                            if (!pre_nm.trim().isEmpty()) {
                                pre_nm = pre_nm + model.getPrenm();
                            } else {
                                pre_nm = model.getPrenm();
                            }
                            object1.put("prenm", pre_nm);

                        }
                        billcontent.append(pf.padLine2("    " + pre_nm, "") + "\n");
                    }

                    if (name.getComment() != null && !name.getComment().isEmpty()) {
                        String comment = name.getComment();
                        billcontent.append(pf.padLine2("    " + comment, " ") + "\n");
                        object1.put("dish_comment", comment);
                    }


                    // combo_flag is compared as the string "true".
                    if (name.getCombo_flag().equals("true") && name.getCombo_item() != null && !name.getCombo_item().isEmpty()) {
                        String pre_nm = "";
                        for (ComboModel model : name.getCombo_item()) {
                            String combo_nm;
                            combo_nm = model.getQty() + " X " + model.getItem_name();
                            billcontent.append(pf.padLine2("   " + combo_nm, "  ") + "\n");
                            if (pre_nm.trim().isEmpty()) {
                                pre_nm = combo_nm;
                            } else {
                                // Combo parts are printed one per line but joined with commas in
                                // the JSON.
                                pre_nm = pre_nm + "," + combo_nm;
                            }
                        }
                        object1.put("combo", pre_nm);
                    }
                    itemarray.put(object1);
                }

            }
            object.put("item", itemarray);

            // This is the pair of the $bigw$ added before the items, under the same condition.
            if (islargefont && printType < 5) {
                billcontent.append("$big$");
            }

            billcontent.append(pf.divider() + "\n");

            if (M.getCustomPrint(M.key_bottom_space, context)) {
                billcontent.append("\n\n\n");
            }

            if (printType < 5) {
                // Extra feed lines come before the cut so the last line clears the cutter.
                billcontent.append("$big$" + "$intro$" + "$intro$"
                        + "$intro$" + "$intro$" + "$cutt$" + "$intro$");
            }
            // The ticket is saved before printer checks, so it is stored even when nothing is
            // printed.
            new DBKP(context).addData(order_no, tm, String.valueOf(object));
            // Printing happens only with a kitchen printer of non-zero deviceType or with category
            // printers enabled.
            if ((M.isKitchenPrinter(context) && KitchenGlobals.deviceType != 0) || M.isKitchenCatPrinter(context)) {
                // Types below 5 and type 11 print through an activity. Type 5 prints directly
                // through the AIDL printer. Any other type is only stored.
                if (printType < 5 || printType == 11) {
                    Intent intent = null;
                    if (printername != null) {
                        DBPrinter dbPrinter = new DBPrinter(context);
                        dbPrinter.getPrintersData(printername);
                    }
                    // When the kitchen printer is the same as the bill printer, the text goes to
                    // PrintActivity. Otherwise the advance mode sends the JSON and the other mode
                    // sends the text.
                    if (M.isSamePrinter(context)) {
                        intent = new Intent(context, PrintActivity.class);
                        intent.putExtra(Intent.EXTRA_TEXT, billcontent.toString());

                    } else {
                        // This static flag is set on every call before the activity starts, so it
                        // matches this ticket.
                        AsyncNewPrintNew.isKitchenAdv = isAdvance;
                        if (isAdvance) {
                            KitchenGlobalsNew.setJsonObject(object);
                            intent = new Intent(context, KitchenPrintActivityNew.class);
                            intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(object));
                        } else {
                            intent = new Intent(context, KitchenPrintActivity.class);
                            intent.putExtra(Intent.EXTRA_TEXT, billcontent.toString());
                        }
                    }
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra("printerid", printername);
                    intent.putExtra("internal", "1");
                    intent.setType("text/plain");
                    startActivity(intent);
                } else if (printType == 5) {
                    // Two extra newlines are added before the cut on the AIDL printer.
                    AidlUtil.getInstance().printText(billcontent.append("\n\n").toString(), PrintFormat.sunmi_font, true, false);
                    AidlUtil.getInstance().cuttpaper();
                }
            }

        } catch (JSONException je) {

        } catch (Exception ex) {
            Log.d(TAG, "error:" + ex.getMessage());
            return false;
        }
        // This is also reached after a JSONException, which ends the method with true.
        if (cutterDialog != null && cutterDialog.isShowing()) {
            cutterDialog.dismiss();
        }
        return true;
    }

    /**
     * Asks for a phone number and sends the receipt. isSMS true sends an SMS; false shares on
     * WhatsApp. The number is the country code followed by the trimmed input. An empty input shows
     * an error and keeps the dialog open.
     */
    void sendwhatsapp(Boolean isSMS) {
        sendPhoneDialog = new SendPhoneDialog(context, getActivity(), view -> {
            sendPhoneDialog.til1.setError("");
            if (sendPhoneDialog.etphone.getText().toString().trim().isEmpty()) {
                sendPhoneDialog.til1.setError(context.getString(R.string.empty_phone));
            } else {
                String phoneno = M.getcountrycode(context) + sendPhoneDialog.etphone.getText().toString().trim();
                if (isSMS) {
                    // This writes the number into the static order that is shared with the rest of
                    // the screen.
                    order.setCust_phone(phoneno);

                    OtherPrintReceipt sendReceiptAsEmailTask = new OtherPrintReceipt(context, jsonObj);
                    sendReceiptAsEmailTask.sendSMS(order);
                } else {
                    OtherPrintReceipt sendReceiptAsEmailTask = new OtherPrintReceipt(context, jsonObj);
                    sendReceiptAsEmailTask.shareonwhatsapp(phoneno);
                }

                sendPhoneDialog.dismiss();
            }
        });
        if (isSMS) {
            sendPhoneDialog.setAsSMS();
        }
        sendPhoneDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the result of the payment request 702. The outcome is read from the query
        // parameters of the returned deeplink.
        if (requestCode == 702 && resultCode == Activity.RESULT_OK) {
            final String paymentUrl = data.getStringExtra("deeplink");
            Uri uri = Uri.parse(paymentUrl);
            Log.d("Paytm----", "Paytm---" + uri);
            uri.getQueryParameter("amount");
            String orderId = uri.getQueryParameter("orderId");
            String status = uri.getQueryParameter("status");
            String errormsg = uri.getQueryParameter("errorMsg");
            uri.getQueryParameter("txnId");
            Log.d("here---", "Paytm---");
            // Only SUCCESS, FAIL and NO_TXN show a toast; any other status is ignored without a
            // message.
            if (status != null && status.equals("SUCCESS")) {
                M.showToast(context, "Payment SUCCESS ---" + orderId);
            } else if (status != null && (status.equals("FAIL") || status.equals("NO_TXN"))) {
                M.showToast(context, "Payment failed---" + errormsg);
            }
        }

    }

    @Override
    public void onDestroy() {
        // Open dialogs are dismissed before the fragment goes away, so no window outlives its
        // host.
        if (cutterDialog != null && cutterDialog.isShowing()) {
            cutterDialog.dismiss();
        }

        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }

        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The registration check keeps unregister from running when this fragment never
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
