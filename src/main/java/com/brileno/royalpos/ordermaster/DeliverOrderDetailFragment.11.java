package com.brileno.royalpos.ordermaster;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBKP;
import com.brileno.royalpos.database.DBPrinter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.print.KitchenPrintActivity;
import com.brileno.royalpos.print.PrintActivity;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.newbluetooth.AsyncNewPrintNew;
import com.brileno.royalpos.print.newbluetooth.KitchenGlobalsNew;
import com.brileno.royalpos.print.newbluetooth.KitchenPrintActivityNew;
import com.brileno.royalpos.universalprinter.KitchenGlobals;
import com.brileno.royalpos.utils.AidlUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliverOrderDetailFragment extends Fragment implements View.OnClickListener {
    String TAG = DeliverOrderDetailFragment.class.getSimpleName();
    String customername, customernum, ordercomment;
    Order_DetailsPojo order;
    PrintFormat pf;
    Context context;
    String payment_mode_text = "";
    String last4digit = "";
    ArrayList<OrderDetailPojo> prlist = new ArrayList<>();
    Dialog cutterDialog;
    String order_no, tm, token, ordertype;
    Boolean mBound,isOnlineOrder;
    private final ServiceConnection mConnection;

    /**
     * Builds the kitchen ticket twice, as tagged text and as JSON. pos below 5 adds $...$ layout
     * tags and sends it through a print activity, pos 5 prints plain text through AidlUtil, and
     * any higher pos only builds and stores it.
     */
    private boolean kitchenreciept(String cusineid, String printerid, int pos, boolean isAdv, String printersize, String menutype) {
        String customername1 = "";
        StringBuilder receipt = new StringBuilder();
        String qty, weight, dish_comment, dishname;
        if (pos < 5) {
            receipt.append("$al_center$" + "$al_center$");
        }
        JSONObject jsonObjectrecipt = new JSONObject();
        // Set before the layout calls below so they pad for this printer's paper size.
        pf.setPaperSize(printersize);
        try {
            if (M.getCustomPrint(M.key_top_space, context)) {
                receipt.append(System.lineSeparator());
                receipt.append(System.lineSeparator());
                receipt.append(System.lineSeparator());
            }
            String cuisine = "";
            if (cusineid != null && !cusineid.isEmpty() && M.getCustomPrint(M.key_kot_cuisine, context)) {
                // Only the first id of a comma list names the header cuisine, while the item
                // filter below matches every id. For example, "3, 7" prints cuisine 3's name but
                // includes items from both 3 and 7.
                if (cusineid.contains(",")) cuisine = cusineid.split(",")[0];
                else cuisine = cusineid;
                if (cuisine != null && !cuisine.isEmpty()) {
                    String cusine_name = new DBCusines(context).getCategorynm(cuisine);
                    receipt.append(pf.padLine2(cusine_name, "") + "\n");
                }
            }
            if (pos < 5) {
                receipt.append("$bigw$" + " $al_center$");
                if (last4digit.length() > 0) {
                    receipt.append(pf.padLine2(order.getPayment_mode().toUpperCase() + " # " + last4digit, "") + " $big$" + "\n");
                }
                receipt.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token, "") + " $big$" + "\n");
            } else {
                receipt.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token, "") + "\n");

            }
            // Keyed on the global device type rather than pos, so this tag can be added even when
            // pos is 5 or more.
            if (KitchenGlobals.deviceType < 5) {
                receipt.append("$smallw$" + " $al_center$");
            }
            receipt.append(pf.padLine2(M.getRestName(context), "") + "\n");

            jsonObjectrecipt.put("restname", M.getRestName(context));
            receipt.append(pf.deliverydivider() + "\n");
            String orderby= context.getString(R.string.txt_order_by);

            // With the order-by option off, only the time is shown. With it on, delivery orders
            // also show the waiter, and small paper puts the time on its own line.
            if(!M.getCustomPrint(M.key_order_by,context)){
                receipt.append(pf.padLine2(tm, "") + "\n");
            }else{
                if(order.getOrder_type().equalsIgnoreCase("delivery")){
                    if(PrintFormat.setSize!=PrintFormat.smallsize) {
                        receipt.append(pf.padLine2(orderby + " : " + M.getWaitername(context), tm) + "\n");
                    }else{
                        receipt.append(pf.padLine2(orderby + " : " + M.getWaitername(context), "") + "\n");
                        receipt.append(pf.padLine2(tm, "") + "\n");
                    }
                }else{
                    receipt.append(pf.padLine2(tm, "") + "\n");
                }
            }
            jsonObjectrecipt.put("orderby", M.getWaitername(context));
            jsonObjectrecipt.put("time", tm);

            receipt.append(pf.padLine2(context.getString(R.string.invoice_no) + " # " + order_no, "") + "\n");



                // Online orders with a channel id show that id and the payment mode; all others
                // show the payment text, or just the order type when there is none.
                if(isOnlineOrder && order.getChannel_order_id()!=null&& order.getChannel_order_id().trim().length()>0) {
                    receipt.append(pf.padLine2(context.getString(R.string.channel_order_no) + " # " + order.getChannel_order_id(), order.getPayment_mode()) + "\n");
                    jsonObjectrecipt.put("paymentmode", order.getPayment_mode());
                    jsonObjectrecipt.put("channelorderid", order.getChannel_order_id());
                }else {
                    if (payment_mode_text != null &&!payment_mode_text.isEmpty()) {
                        receipt.append(pf.padLine2(context.getString(R.string.payment_by) + " : " + payment_mode_text, ordertype) + "\n");
                        jsonObjectrecipt.put("paymentmode", payment_mode_text);
                    } else {
                        receipt.append(pf.padLine2("", ordertype) + "\n");
                    }
                }

            receipt.append(pf.deliverydivider() + "\n");
            jsonObjectrecipt.put("token", token);
            jsonObjectrecipt.put("ordertype", ordertype);

            if (M.getCustomPrint(M.key_kot_custnm, context) && customername != null && customername.length() > 0) {
                customername1 = customername;
            }
            // The phone is appended after a tab even when the name is off, giving "\t5551234". The
            // trim check below still prints it, but two blank values print neither the line nor
            // its divider.
            if (M.getCustomPrint(M.key_kot_custph, context) && customernum != null && customernum.length() > 0) {
                customername1 = customername1 + "\t" + customernum;
            }
            if (customername1 != null && customername1.trim().length() > 0) {
                receipt.append(pf.padLine2(context.getString(R.string.customer) + "\t" + customername1, "") + " \n");
                receipt.append(pf.deliverydivider() + "\n");
            }
            // The JSON always carries name and phone, whatever the print settings.
            jsonObjectrecipt.put("custph", customernum);
            jsonObjectrecipt.put("custnm", customername);

            if (ordercomment != null && ordercomment.length() > 0) {
                receipt.append(pf.padLine2(context.getString(R.string.order_cmt) + " \t" + ordercomment, "") + "\n");
                jsonObjectrecipt.put("ordercmt", context.getString(R.string.order_cmt) + " \t" + ordercomment);
                receipt.append(pf.deliverydivider() + "\n");
            }
            boolean largeFont = M.isCustomAllow(M.key_large_font, context);
            // The wide font opened here is closed by the $big$ at the end of the item list; both
            // use the same condition, so they always pair up.
            if (largeFont && pos < 5) {
                receipt.append("$bigw$");
            }
            JSONObject jsObj2;
            JSONArray jsArray = new JSONArray();
            for (int i = 0; i < prlist.size(); i++) {
                OrderDetailPojo detailPojo = prlist.get(i);
                jsObj2 = new JSONObject();
                Boolean cusinefound = false;
                // A null or blank cuisine id means no filter, so every item is printed.
                if (cusineid != null && cusineid.trim().length() > 0)
                    cusinefound = Arrays.asList(cusineid.split("\\s*,\\s*")).contains(detailPojo.getCusineid());
                else cusinefound = true;
                if (cusinefound) {
                     qty = detailPojo.getQuantity();
                     dishname="";
                     if(M.getCustomPrint(M.key_kot_itemname,context))
                     {
                     dishname=detailPojo.getDishname();
                     }
                    // The second name goes above the main name. If item names are turned off, only
                    // the second name is used.
                    if (M.getCustomPrint(M.key_kot_other_itemname,context)&&detailPojo.getSecond_dish_name()!=null&&!detailPojo.getSecond_dish_name().isEmpty()) {
                        if(dishname.isEmpty()){
                            dishname= detailPojo.getSecond_dish_name();
                        }else {
                            dishname = detailPojo.getSecond_dish_name() + "\n" + dishname;
                        }
                    }
                     weight = "";
                    jsObj2.put("qty", qty);
                    jsObj2.put("name", dishname);
                    jsObj2.put("cusineid", detailPojo.getCusineid());
                    // A weight that is not numeric makes parseDouble throw, which aborts the whole
                    // ticket through the generic catch; nothing is stored or printed and the
                    // method returns false.
                    if (detailPojo.getWeight() != null && detailPojo.getWeight().trim().length() > 0 && Double.parseDouble(detailPojo.getWeight()) > 0) {
                        weight = detailPojo.getWeight() + detailPojo.getDisplay_name();
                        jsObj2.put("weight", weight);
                    }
                    if (pos < 5) {
                        receipt.append("$bold$");
                    }
                    receipt.append(pf.padLine2(qty + " X " + dishname + " " + weight, "   ") + "\n");
                    if (pos < 5) {
                        receipt.append("$unbold$");
                    }
                    // Preferences_json takes priority; the older pre list is used only when it is
                    // empty.
                    if (detailPojo.getPreferences_json() != null && detailPojo.getPreferences_json().size() > 0) {

                        String subname1;
                        List<String> list=new ArrayList<>();
                        for (VarPojo vpojo : detailPojo.getPreferences_json()) {
                            subname1=vpojo.getQuantity() + " X " + vpojo.getName();
                            receipt.append(pf.padLine2("    "+subname1, "  ") + "\n");
                            list.add(subname1);
                        }
                        jsObj2.put("prenm",TextUtils.join("\n", list));
                    } else if (detailPojo.getPre()!=null&& detailPojo.getPre().size()>0) {
                        String subname = "";
                        for (PreModel submodeladd : detailPojo.getPre()) {
                            if (subname.trim().length() > 0) {
                                subname = subname + submodeladd.getPrenm();
                            } else {
                                subname = submodeladd.getPrenm();
                            }
                            // Rewritten on each pass, so it ends holding the full joined string.
                            jsObj2.put("prenm", subname);
                        }
                        if (subname != null && subname.length() > 0) {
                                    receipt.append(pf.padLine3("    " + subname, "") + "\n");
                        }
                    }
                    if (detailPojo.getComment() != null && detailPojo.getComment().length() > 0) {
                        dish_comment = detailPojo.getComment();
                        receipt.append(pf.padLine3("  " + dish_comment, " ") + "\n");
                        jsObj2.put("dish_comment", dish_comment);
                    }
                    // Each combo part prints on its own line, but the JSON gets one comma-joined
                    // string, for example "2 X Fries,1 X Cola".
                    if (detailPojo.getCombo_flag().equals("true") && (detailPojo.getCombo_item() != null && detailPojo.getCombo_item().size() > 0)) {
                        String subname = "";
                        String subname1;
                        for (ComboModel submodeladd : detailPojo.getCombo_item()) {
                            subname1 = submodeladd.getQty() + " X " + submodeladd.getItem_name();
                            receipt.append(pf.padLine2("   " + subname1, "  ") + "\n");
                            if (subname.trim().isEmpty()) {
                                subname = subname1;
                            } else {
                                subname += "," + subname1;
                            }
                        }
                        jsObj2.put("combo", subname);
                    }
                    jsArray.put(jsObj2);
                }
            }
            jsonObjectrecipt.put("item", jsArray);

            if (largeFont && pos < 5) {
                receipt.append(" "+"$big$");
            }
            receipt.append(pf.divider() + "\n");
            if (M.getCustomPrint(M.key_bottom_space,context)) {
                receipt.append(System.lineSeparator());
                receipt.append(System.lineSeparator());
                receipt.append(System.lineSeparator());
            }
            if (pos < 5) {
                // Feed lines and a cut tag, only for paths that interpret tags.
                receipt.append("$intro$" + "$intro$" + "$intro$" + "$intro$" + "$cutt$" + "$intro$");
            }
            // The JSON ticket is saved to DBKP before any printing is attempted, so it is stored
            // even when no kitchen printer is enabled or the print path later fails.
            new DBKP(context).addData(order_no, tm, String.valueOf(jsonObjectrecipt));

            Log.d(TAG, "kitchen ");
            Log.d(TAG, receipt + "");

            // Printing needs a kitchen printer with a non-zero device type, or category printers.
            if ((M.isKitchenPrinter(context) && KitchenGlobals.deviceType != 0) || M.isKitchenCatPrinter(context)) {
                if (pos < 5) {
                    if (printerid != null) {
                        new DBPrinter(context).getPrintersData(printerid);
                    }

                    Intent intent = null;
                    // When the kitchen shares the main printer, the text goes to PrintActivity
                    // with the static kitchen flag set.
                    if (M.isSamePrinter(context)) {
                        AppConst.iskitchenprint = true;
                        intent = new Intent(context, PrintActivity.class);
                        intent.putExtra(Intent.EXTRA_TEXT, "" + receipt);
                    } else {
                        // Static flag and JSON holder are set before the activity starts so it can
                        // read them.
                        AsyncNewPrintNew.isKitchenAdv = isAdv;
                        if(isAdv) {
                            KitchenGlobalsNew.setJsonObject(jsonObjectrecipt);
                            intent = new Intent(context, KitchenPrintActivityNew.class);
                            intent.putExtra(Intent.EXTRA_TEXT, jsonObjectrecipt + "");
                        }
                        else {
                            intent = new Intent(context, KitchenPrintActivity.class);
                            intent.putExtra(Intent.EXTRA_TEXT, "" + receipt);
                        }
                    }
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra("printerid", printerid);
                    intent.putExtra("internal","1");
                    intent.setType("text/plain");
                    startActivity(intent);
                } else if (pos == 5) {
                    // Two extra line feeds before printing and cutting on the AidlUtil printer.
                    AidlUtil.getInstance().printText(receipt.append("\n\n").toString(), PrintFormat.sunmi_font, true, false);
                    AidlUtil.getInstance().cuttpaper();
                }
            }
        } catch (JSONException e) {
        } catch (Exception ex) {
            Log.d(TAG, "error:" + ex.getMessage());
            return false;
        }
        // Also reached after a JSONException, which is swallowed, so that case still dismisses the
        // dialog and returns true; only other exceptions return false.
        if (cutterDialog != null && cutterDialog.isShowing())
            cutterDialog.dismiss();

        return true;
    }
    @Override
    public void onDestroy() {
        // mBound is a Boolean and may be null, so it is checked before unboxing.
        if (mBound != null && mConnection != null && mBound) {
            context.unbindService(mConnection);
        }
        if (M.pDialog!=null&&M.pDialog.isShowing())
            M.hideLoadingDialog();
        if (cutterDialog != null && cutterDialog.isShowing())
            cutterDialog.dismiss();

        super.onDestroy();
    }
}
