/*
 * Shows one saved kitchen order and reprints it as kitchen tickets. The order arrives through the
 * static kdata field, which the list screen sets before this fragment is created. onCreateView
 * parses the order's JSON to fill the item rows. For each distinct cuisine it looks up the
 * assigned kitchen printer, building kplist and the parallel totlist of cuisine counts. Pressing
 * print calls kitchenreciept once per such printer on a staggered delay, or once for the single
 * kitchen printer when per-cuisine printing is off or found no printer. kitchenreciept formats the
 * ticket with PrintFormat and sends it to a print activity or the AIDL printer service, depending
 * on device type.
 */
package com.brileno.royalpos.ordermaster;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.epson.epos2.printer.Printer;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBPrinter;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.KOPojo;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.KitchenPrintActivity;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.newbluetooth.AsyncNewPrintNew;
import com.brileno.royalpos.print.newbluetooth.KitchenGlobalsNew;
import com.brileno.royalpos.print.newbluetooth.KitchenPrintActivityNew;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.universalprinter.KitchenGlobals;
import com.brileno.royalpos.utils.AidlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a single Order detail screen.
 * This fragment is either contained in a {@link KitchenPrintOrderListActivity}
 * in two-pane mode or a {@link KitchenPrintOrderDetailActivity}.
 */
public class KitchenPrintOrderDetailFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle key for the order id; the list screen stores the order's id converted to a string
     * under it.
     */
    public static final String ARG_ITEM_ID = "orderid";
    String TAG = KitchenPrintOrderDetailFragment.class.getSimpleName();
    String orderid;
    TextView tvorderno, tvtime, tvstatus;
    LinearLayout llitem;
    Context context;
    Button btnprint;
    /**
     * Order being shown, shared through a static field: the list adapter assigns it just before
     * creating this fragment or the detail activity, and both onCreateView and kitchenreciept read
     * it, so it must be set before the view is built.
     */
    public static KOPojo kdata;
    /**
     * kplist and totlist are parallel: totlist.get(i) counts the distinct cuisines of this order
     * routed to kplist.get(i), and onClick uses that count to space the print jobs.
     */
    ArrayList<KitchenPrinterPojo> kplist = new ArrayList<>();
    ArrayList<Integer> totlist = new ArrayList<>();
    /**
     * One formatter reused for every ticket; kitchenreciept resets its paper size for each printer
     * before padding lines.
     */
    PrintFormat pf;
    private SharedPreferences sharedPrefs = null;
    private Printer kitchenPrinter = null;

    Boolean sBound = false;

    public KitchenPrintOrderDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is stored and the collapsing toolbar titled only when the argument is present;
        // findViewById returns null when the host layout has no such toolbar, and the title is
        // then skipped.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            orderid = (getArguments().getString(ARG_ITEM_ID));

            CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout) getActivity().findViewById(R.id.toolbar_layout);
            if (appBarLayout != null) {
                appBarLayout.setTitle("Detail");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.kitchenprintorderactivity_detail, container, false);
        context = getActivity();
        pf = new PrintFormat(context);

        tvorderno = (TextView) rootView.findViewById(R.id.tvorderno);
        tvtime = (TextView) rootView.findViewById(R.id.tvtime);
        tvstatus = (TextView) rootView.findViewById(R.id.tvstatus);

        llitem = (LinearLayout) rootView.findViewById(R.id.llitem);

        btnprint = (Button) rootView.findViewById(R.id.btnprint);
        btnprint.setTypeface(AppConst.font_regular(context));

        if (kplist == null) {
            kplist = new ArrayList<>();
        }
        // onCreateView can run again on the same instance, and reparsing would otherwise append
        // the same printers and counts a second time.
        kplist.clear();
        totlist.clear();

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Printer settings are loaded into the static Globals and KitchenGlobals; onClick later
        // reads KitchenGlobals.deviceType on the single-printer path.
        Globals.loadPreferences(sharedPrefs);
        KitchenGlobals.loadPreferences(sharedPrefs);

        // Binds the AIDL printer service up front so it is connected when kitchenreciept prints
        // with device type 5.
        AidlUtil.getInstance().connectPrinterService(context);


        kitchenprintermodel = M.getKitchenPrinterModel(context);
        kitchenprintertarget = M.getKitchenPrinterIP(context);

        // Without an order there is nothing to print, so the print button is hidden in the else
        // branch.
        if (kdata != null) {
            btnprint.setVisibility(View.VISIBLE);
            tvorderno.setText(kdata.getToken());
            tvtime.setText(kdata.getOrder_time());

            ArrayList<String> cuisinelist = new ArrayList<>();
            ArrayList<String> kplist_f = new ArrayList<>();
            try {
                // A parse error here is only logged, which can leave the item rows and printer
                // lists partly filled.
                JSONObject jsob = new JSONObject(kdata.getData());

                DBPrinter dbPrinter = new DBPrinter(context);

                // Order-level status is shown only when the key is present.
                if (jsob.has("status")) {
                    tvstatus.setText(jsob.getString("status"));
                    tvstatus.setVisibility(View.VISIBLE);
                } else {
                    tvstatus.setVisibility(View.GONE);
                }

                if (jsob.has("item")) {
                    JSONArray jsonArray = jsob.getJSONArray("item");
                    Log.d(TAG, "items count:" + jsonArray.length());
                    llitem.removeAllViews();

                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(k);
                        View view = LayoutInflater.from(context).inflate(R.layout.ko_row, null);
                        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
                        ll.setId(k);

                        TextView tvnm = (TextView) view.findViewById(R.id.tvnm);
                        TextView tvqty = (TextView) view.findViewById(R.id.tvqty);
                        TextView tvpre = (TextView) view.findViewById(R.id.tvpre);
                        TextView tvupdate = (TextView) view.findViewById(R.id.tvupdate);
                        // An item's status is appended to its name, e.g. name "Soup" with status
                        // "Cancel" shows "Soup Cancel".
                        if (jsonObject.has("status")) {
                            tvnm.setText(jsonObject.getString("name") + " " + jsonObject.getString("status"));
                        } else {
                            tvnm.setText(jsonObject.getString("name"));
                        }
                        tvqty.setText(jsonObject.getString("qty"));
                        if (jsonObject.has("prenm")) {
                            tvpre.setText(jsonObject.getString("prenm"));
                        }
                        if (jsonObject.has("updateStatus")) {
                            tvupdate.setVisibility(View.VISIBLE);
                            tvupdate.setText(jsonObject.getString("updateStatus"));
                        }

                        llitem.addView(ll);


                        // Printer lookup runs once per distinct cuisine id, so repeated cuisines
                        // add no count. Example: items with cuisines A, B, A, C, where A and C map
                        // to printer P1 and B to P2, give kplist [P1, P2] and totlist [2, 1].
                        // Cuisines with no printer are skipped, and items without cusineid are
                        // shown but not routed.
                        if (jsonObject.has("cusineid")) {
                            String catid = jsonObject.getString("cusineid");
                            if (!cuisinelist.contains(catid)) {
                                cuisinelist.add(catid);

                                KitchenPrinterPojo kp = dbPrinter.getCatPrinters(catid);
                                if (kp != null) {
                                    // kplist_f holds printer ids in the same order as kplist, so
                                    // its index finds the matching totlist slot.
                                    if (!kplist_f.contains(kp.getId())) {
                                        kplist_f.add(kp.getId());

                                        kplist.add(kp);
                                        totlist.add(1);
                                    } else {
                                        int indx = kplist_f.indexOf(kp.getId());
                                        int tot = totlist.get(indx);
                                        tot++;
                                        totlist.set(indx, tot);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            btnprint.setVisibility(View.GONE);
        }

        btnprint.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v == btnprint) {
            // Per-cuisine printing runs only when it is enabled and at least one printer was
            // found; otherwise the single kitchen printer from KitchenGlobals is used.
            if (M.isKitchenCatPrinter(context) && kplist != null && (kplist.size() > 0)) {
                // one print job per kitchen printer, spaced by the number of cuisines it handles
                int timer = 0;
                int i = 0;
                for (KitchenPrinterPojo kp : kplist) {

                    // Printers with a blank device type or "0" get no job, but timer still
                    // advances for them below.
                    if (!(kp.getDeviceType() == null || kp.getDeviceType().trim().length() <= 0) && !kp.getDeviceType().equals("0")) {

                        // Each job is posted to a Handler on the thread running onClick, with its
                        // cumulative delay in milliseconds.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                kitchenreciept(kp.getCategoryid(), kp.getId(), Integer.parseInt(kp.getDeviceType()), kp.isAdv(), kp.getPaper_width(), kp.getStar_settings());
                            }
                        }, timer);
                    }

                    // Example: totlist [2, 1, 3] posts the three jobs at 0, 2000 and 3000 ms.
                    timer += (totlist.get(i) * 1000);
                    i++;
                }
            } else {
                if (M.isKitchenPrinter(context)) {
                    // The single-printer path passes a null cuisine and printer id, so
                    // kitchenreciept prints every item, using the kitchen advanced-print flag and
                    // paper width from saved settings; a deviceType of 0 prints nothing.
                    if (KitchenGlobals.deviceType != 0) {
                        kitchenreciept(null, null, KitchenGlobals.deviceType, M.isadvanceprint(M.key_kitchen, context), M.retriveVal(M.key_kitchen_width, context), null);
                    }
                }
            }
        }
    }

    /**
     * Builds one kitchen ticket for the cuisine ids in ct (comma-separated, or null for all items)
     * and sends it to the printer given by printerid and devicetype. Types below 5 get inline
     * $...$ tags and go through a print activity, type 5 goes as text to the AIDL service, and
     * higher types are formatted but not sent. Returns false only on a non-JSON exception; JSON
     * errors are logged and still return true.
     */
    private boolean kitchenreciept(String ct, String printerid, int devicetype, boolean isadv, String printersize, String starsetting) {
        StringBuilder strrecieptFinal = new StringBuilder();
        String deptName;
        // Set before any padLine2 or divider call so line widths match this printer's paper.
        pf.setPaperSize(printersize);
        try {
            JSONObject jsob = new JSONObject(kdata.getData());
            String token;
            String temp;
            // The display token replaces the order token only when allowed and non-blank.
            if (M.isAllowDT(context) && (jsob.has("display_token") && jsob.getString("display_token") != null && jsob.getString("display_token").trim().length() > 0)) {
                token = jsob.getString("display_token");
            } else {
                token = jsob.getString("token");
            }

            // The heading is table, else sitting, else the localized token label, joined to the
            // token by "#"; e.g. table "T4" with token "17" gives "T4#17".
            if (jsob.has("table")) {
                temp = jsob.getString("table") + "#" + token;
            } else if (jsob.has("sitting")) {
                temp = jsob.getString("sitting") + "#" + token;
            } else {
                temp = context.getString(R.string.txt_token) + "#" + token;
            }

            if (M.getCustomPrint(M.key_top_space, context))
                strrecieptFinal.append("\n\n\n");

            // The department heading uses only the first cuisine of a comma list, e.g. "3,7"
            // prints the name of cuisine "3".
            if (ct != null && !ct.isEmpty() && M.getCustomPrint(M.key_kot_cuisine, context)) {
                String firstCuisine = ct;
                if (ct.contains(",")) {
                    firstCuisine = ct.split(",")[0];
                }

                if (firstCuisine != null && !firstCuisine.isEmpty()) {
                    DBCusines dbCusines = new DBCusines(context);
                    deptName = dbCusines.getCategorynm(firstCuisine);
                    strrecieptFinal.append(pf.padLine2(deptName, "") + "\n");
                }
            }


            // Tagged devices (type below 5) get the status and heading wrapped in size and
            // alignment tags; other types get the same lines untagged.
            if (devicetype < 5) {
                strrecieptFinal.append("$al_center$$al_center$");
                strrecieptFinal.append("$bigw$ $al_center$");

                if (jsob.has("status")) {
                    strrecieptFinal.append(pf.padLine2(jsob.getString("status"), "") + "\n");
                }
                strrecieptFinal.append(pf.padLine2(temp, "") + " $big$" + "\n");
            } else {
                if (jsob.has("status")) {
                    strrecieptFinal.append(pf.padLine2(jsob.getString("status"), "") + "\n");
                }
                strrecieptFinal.append(pf.padLine2(temp, "") + "\n");
            }

            if (devicetype < 5) {
                strrecieptFinal.append("$smallw$ $al_center$");
            }

            strrecieptFinal.append(pf.padLine2(M.getRestName(context), "") + "\n");
            strrecieptFinal.append(pf.divider() + "\n");

            if (jsob.has("order_no")) {
                strrecieptFinal.append(pf.padLine2(jsob.getString("order_no"), "") + "\n");
                strrecieptFinal.append(pf.divider() + "\n");
            }


            // The label reads salesman instead of order-by when the app type is "2" or "4".
            String salesman = getString(R.string.txt_order_by);
            if (M.getType(context).equals("2") || M.getType(context).equals("4"))
                salesman = getString(R.string.txt_salesman);

            // With order-by off only the time is printed; with it on, small paper puts the name
            // and the time on separate lines instead of one padded line.
            if (!M.getCustomPrint(M.key_order_by, context)) {
                strrecieptFinal.append(pf.padLine2(kdata.getOrder_time(), "") + "\n");
            } else {
                if (PrintFormat.setSize != PrintFormat.smallsize) {
                    strrecieptFinal.append(pf.padLine2(salesman + " : " + M.getWaitername(context), kdata.getOrder_time()) + "\n");
                } else {
                    strrecieptFinal.append(pf.padLine2(salesman + " : " + M.getWaitername(context), "") + "\n");
                    strrecieptFinal.append(pf.padLine2(kdata.getOrder_time(), "") + "\n");
                }
            }

            // Only the first matching case prints: channel order id with payment mode, else
            // payment mode with order type, else order type alone on the right.
            if (jsob.has("channelorderid") && jsob.has("paymentmode")) {
                strrecieptFinal.append(pf.padLine2(getString(R.string.channel_order_no) + " # " + jsob.getString("channelorderid"), jsob.getString("paymentmode")) + "\n");
            } else if (jsob.has("ordertype") && jsob.has("paymentmode")) {
                strrecieptFinal.append(pf.padLine2(context.getString(R.string.payment_by) + " : " + jsob.getString("paymentmode"), jsob.getString("ordertype")) + "\n");
            } else if (jsob.has("ordertype")) {
                strrecieptFinal.append(pf.padLine2("   ", jsob.getString("ordertype")) + "\n");
            }

            strrecieptFinal.append(pf.divider() + "\n");

            String custnm = null;
            String custph = null;
            if (jsob.has("custnm")) {
                custnm = jsob.getString("custnm");
            }

            if (jsob.has("custph")) {
                custph = jsob.getString("custph");
            }

            String custdetail = "";
            // Name and phone each depend on their own setting; with only the phone enabled the
            // text starts with a tab, which the trim check below still accepts.
            if (M.getCustomPrint(M.key_kot_custnm, context)) {
                if (custnm != null && custnm.length() > 0) {
                    custdetail += custnm;
                }
            }

            if (M.getCustomPrint(M.key_kot_custph, context)) {
                if (custph != null && custph.length() > 0) {
                    custdetail += ("\t" + custph);
                }
            }

            if (custdetail != null && custdetail.trim().length() > 0) {
                strrecieptFinal.append(pf.padLine2(getString(R.string.customer) + "\t" + custdetail, "") + " \n");
                strrecieptFinal.append(pf.divider() + "\n");
            }

            // With the large-font setting on a tagged device, the tag wraps the whole item block
            // and is closed after the final divider.
            boolean isbig_kot_font = M.isCustomAllow(M.key_large_font, context);
            if (isbig_kot_font && devicetype < 5) {
                strrecieptFinal.append("$bigw$");
            }

            // getJSONArray throws if "item" is missing, which ends formatting in the JSONException
            // handler, so nothing is sent.
            JSONArray jsonArray = jsob.getJSONArray("item");
            for (int k = 0; k < jsonArray.length(); k++) {
                JSONObject jsonObject = jsonArray.getJSONObject(k);
                Log.d(TAG, "item:" + jsonObject);
                Boolean istrue = false;
                // only items of this printer's cuisines, or all items when no cuisine is given
                if (ct != null && ct.trim().length() > 0 && jsonObject.has("cusineid")) {
                    // The split tolerates spaces around commas, so "3, 7" matches cuisine ids "3"
                    // and "7".
                    List<String> catlist = Arrays.asList(ct.split("\\s*,\\s*"));
                    istrue = catlist.contains(jsonObject.getString("cusineid"));
                } else {
                    istrue = true;
                }

                // Empty item objects are skipped even when their cuisine matches.
                if (istrue && !jsonObject.toString().equals("{}")) {
                    String orderweight;
                    String qnty = jsonObject.getString("qty");
                    String name = jsonObject.getString("name");
                    if (jsonObject.has("weight")) {
                        orderweight = jsonObject.getString("weight");
                    } else {
                        orderweight = "";
                    }

                    // e.g. qty 2, name "Soup" and weight "500g" give "2 X Soup 500g" on the left,
                    // with the status or three spaces on the right.
                    String strlength = qnty + " X " + name + " " + orderweight;

                    String status = "   ";
                    if (jsonObject.has("status")) {
                        status = jsonObject.getString("status");
                    }

                    if (devicetype < 5) {
                        strrecieptFinal.append("$bold$");
                    }
                    strrecieptFinal.append(pf.padLine2(strlength, status) + "\n");
                    if (devicetype < 5) {
                        strrecieptFinal.append("$unbold$");
                    }

                    if (jsonObject.has("prenm")) {
                        String modifier = jsonObject.getString("prenm");
                        // Multi-line modifiers print as one indented line each.
                        if (!modifier.isEmpty() && modifier.contains("\n")) {
                            String[] mods = modifier.split("\n");
                            for (String mod : mods) {

                                strrecieptFinal.append(pf.padLine2("    " + mod, " ") + "\n");
                            }
                        } else {
                            if (modifier != null && modifier.length() > 0) {
                                strrecieptFinal.append(pf.padLine2("    " + modifier, " ") + "\n");
                            }
                        }
                    }
                    // Dish comment and combo each add an indented line only when non-empty.
                    if (jsonObject.has("dish_comment") && jsonObject.getString("dish_comment").length() > 0) {
                        String note = jsonObject.getString("dish_comment");
                        strrecieptFinal.append(pf.padLine2("    " + note, " ") + "\n");
                    }
                    if (jsonObject.has("combo") && !jsonObject.getString("combo").isEmpty()) {
                        String combo = jsonObject.getString("combo");
                        strrecieptFinal.append(pf.padLine2("   " + combo, "") + "\n");
                    }

                }
            }

            strrecieptFinal.append(pf.divider() + "\n");

            if (isbig_kot_font && devicetype < 5) {
                strrecieptFinal.append(" $big$");
            }


            if (M.getCustomPrint(M.key_bottom_space, context))
                strrecieptFinal.append("\n\n\n");
            Log.d(TAG, "Kitchen Data:" + printerid);
            Log.d(TAG, String.valueOf(strrecieptFinal));
            // Types below 5 go through a print activity; the advanced path passes the raw order
            // JSON to KitchenPrintActivityNew, so the text built above is not sent on that path.
            if (devicetype < 5) {
                DBPrinter dbPrinter = new DBPrinter(context);
                if (printerid != null) {
                    dbPrinter.getPrintersData(printerid);
                }

                // Static flag shared with AsyncNewPrintNew, set before the activity starts.
                AsyncNewPrintNew.isKitchenAdv = isadv;

                Intent intent;
                if (!isadv) {
                    // The text path appends trailing tags after the ticket before passing it as
                    // EXTRA_TEXT.
                    strrecieptFinal.append("$intro$$intro$$intro$$intro$$cutt$$intro$");
                    intent = new Intent(context, KitchenPrintActivity.class);
                    intent.putExtra(Intent.EXTRA_TEXT, strrecieptFinal.toString());
                } else {
                    KitchenGlobalsNew.setJsonObject(jsob);
                    intent = new Intent(context, KitchenPrintActivityNew.class);
                    intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(jsob));
                }

                intent.setAction(Intent.ACTION_SEND);
                // printerid is null on the single-printer path.
                intent.putExtra("printerid", printerid);
                intent.putExtra("internal", "1");
                intent.setType("text/plain");
                startActivity(intent);
            } else if (devicetype == 5) {
                // Type 5 prints the text directly through the service bound in onCreateView.
                AidlUtil.getInstance().printText(strrecieptFinal.toString(), PrintFormat.sunmi_font, true, false);
            }
        } catch (JSONException e) {
            Log.d(TAG, "error:" + e.getMessage());
        } catch (Exception e) {
            Log.d("Exception printer----", e.getMessage());
            return false;
        }

        return true;
    }

    String kitchenprintermodel;
    String kitchenprintertarget;

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
