package com.brileno.royalpos.ordermaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.brileno.royalpos.PlaceOrder;
import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.CustWalletDialog;
import com.brileno.royalpos.dialog.CustomerDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.RoundHelper;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.ui.chips.ChipListener;
import com.brileno.royalpos.ui.chips.FlowLayout;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliverOrderDetailFragment extends Fragment implements View.OnClickListener {
    ChipCloud chipCloud,chip_cloud_preset;
    Context context;
    LinearLayout llamount,llcal,llrounding;
    Dialog paydialog;
    EditText editText;
    Order_DetailsPojo order;
    CustomerPojo walletCustomer;
    TextView tvpay,tvgrand,dtvgrand,tvrounding,txtreturnamt;
    double finalprice;
    Button btncancel;
    String payment_mode;
    String payment_mode_text="";
    PrintFormat pf;
    RoundHelper roundHelper;
    ArrayList<PaymentModePojo> plist = new ArrayList<>();
    CustWalletDialog custWalletDialog;
    CustomerDialog customerDialog;
    String wallet_bal;

    /**
     * Builds the payment mode chips from plist. The wallet mode is appended only when both the
     * wallet and wallet setting values are "enable". Amount presets are built only when the cancel
     * button's tag is "0".
     */
    public void setchips() {
        ArrayList<String> paymentid = new ArrayList<>();
        ArrayList<String> paymenttype = new ArrayList<>();
        String wallet = M.retriveVal(M.key_wallet,context);
        String wallet_setting = M.retriveVal(M.key_wallet_setting,context);
        if (wallet != null && wallet.equals("enable")) {
            if (wallet_setting != null && wallet_setting.equals("enable")) {
                PaymentModePojo paymentmode = new PaymentModePojo();
                paymentmode.setId("-6");
                paymentmode.setType(M.retriveVal(M.key_wallet_name,context));
                paymentmode.setIs_rounding_on("off");
                // This appends to the plist field, and each chip index is used directly as an
                // index into plist.
                plist.add(paymentmode);
            }
        }

        if (plist.size() > 0) {
            for (PaymentModePojo p : plist) {
                String id = p.getId();
                String type = p.getType();
                paymentid.add(id);
                paymenttype.add(type);
            }

            // Labels keep plist's order, so chip index i and plist.get(i) always refer to the same
            // mode.
            final String[] labels = new String[paymenttype.size()];
            for (int i = 0; i < paymenttype.size(); i++)
                labels[i] = paymenttype.get(i);

            // With tag "1", a selection only stores the mode id on chipCloud's tag, with no
            // rounding or amount handling.
            if (btncancel.getTag().toString().equals("1")) {
                new ChipCloud.Configure()
                        .chipCloud(chipCloud)
                        .selectedFontColor(getResources().getColor(R.color.white))
                        .deselectedFontColor(getResources().getColor(R.color.medium_grey))
                        .selectTransitionMS(500)
                        .deselectTransitionMS(250)
                        .mode(ChipCloud.Mode.SINGLE)
                        .labels(labels)
                        .typeface(AppConst.font_medium(context))
                        .allCaps(false)
                        .gravity(FlowLayout.Gravity.LEFT)
                        .textSize(getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                        .verticalSpacing(getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                        .minHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                        .chipListener(new ChipListener() {
                            @Override
                            public void chipSelected(int i) {
                                // The tag holds the selected id and becomes "" on deselection.
                                chipCloud.setTag(plist.get(i).getId());
                            }

                            @Override
                            public void chipDeselected(int i) {
                                chipCloud.setTag("");
                            }
                        })
                        .build();
            } else {
                new ChipCloud.Configure()
                        .chipCloud(chipCloud)
                        .selectedFontColor(getResources().getColor(R.color.white))
                        .deselectedFontColor(getResources().getColor(R.color.medium_grey))
                        .selectTransitionMS(500)
                        .deselectTransitionMS(250)
                        .mode(ChipCloud.Mode.SINGLE)
                        .labels(labels)
                        .typeface(AppConst.font_medium(context))
                        .allCaps(false)
                        .gravity(FlowLayout.Gravity.LEFT)
                        .textSize(getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                        .verticalSpacing(getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                        .minHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                        .chipListener(new ChipListener() {
                            @Override
                            public void chipSelected(int i) {
                                payment_mode = plist.get(i).getId();
                                payment_mode_text = plist.get(i).getType();
                                String is_rounding_on = plist.get(i).getIs_rounding_on();
                                if (M.getRoundFormat(context)) {
                                    // The grand and pay tags may already include rounding from an
                                    // earlier mode, so the last rounding amount is subtracted
                                    // first. Switching modes then never stacks one rounding on
                                    // another.
                                    Double grand = Double.parseDouble(tvgrand.getTag().toString()) - Double.parseDouble(tvrounding.getTag().toString());
                                    Double payprice = Double.parseDouble(tvpay.getTag().toString()) - Double.parseDouble(tvrounding.getTag().toString());
                                    if (is_rounding_on != null && is_rounding_on.equals("on")) {
                                        llrounding.setVisibility(View.VISIBLE);
                                        String round_grand_tot = roundHelper.applyRoundFormat(grand);
                                        tvgrand.setText(AppConst.currency + " " + round_grand_tot);
                                        tvgrand.setTag(round_grand_tot);
                                        String roundpayprice = roundHelper.applyRoundFormat(payprice);
                                        tvpay.setText(AppConst.currency + roundpayprice);
                                        tvpay.setTag(roundpayprice);

                                        // The rounding shown is the rounded total minus the
                                        // unrounded base. For example, a base of 99.60 rounded to
                                        // 100 gives about 0.40.
                                        Double price = Double.parseDouble(round_grand_tot) - grand;
                                        tvrounding.setText(":" + AppConst.currency + pf.setFormat(String.valueOf(price)));
                                        tvrounding.setTag(String.valueOf(price));
                                    } else {
                                        tvgrand.setText(AppConst.currency + pf.setFormat(String.valueOf(grand)));
                                        tvgrand.setTag(pf.setFormat(String.valueOf(grand)));
                                        tvpay.setText(AppConst.currency + pf.setFormat(String.valueOf(payprice)));
                                        tvpay.setTag(pf.setFormat(String.valueOf(payprice)));
                                        llrounding.setVisibility(View.INVISIBLE);
                                        // The rounding tag is reset to "0" so the next mode switch
                                        // subtracts nothing from the totals.
                                        tvrounding.setTag("0");
                                    }
                                } else {
                                    // When the round format is off, the totals are left alone and
                                    // no rounding is recorded.
                                    llrounding.setVisibility(View.INVISIBLE);
                                    tvrounding.setTag("0");
                                }
                                if (payment_mode_text.equalsIgnoreCase("cash")) {
                                    chip_cloud_preset.setVisibility(View.VISIBLE);
                                    llamount.setVisibility(View.VISIBLE);
                                } else {
                                    // The id "-6" is the wallet mode added in setchips. Choosing
                                    // it opens the wallet dialog for the order's customer with the
                                    // amount from dtvgrand.
                                    if (payment_mode.equals("-6")) {
                                        // The balance is cleared before the dialog opens. It is
                                        // set again only when a wallet customer is accepted.
                                        wallet_bal=null;
                                        CustomerPojo customerPojo = new CustomerPojo();
                                        customerPojo.setName(order.getCust_name());
                                        customerPojo.setPhone_no(order.getCust_phone());
                                        custWalletDialog = new CustWalletDialog(context,getActivity(),
                                                Double.parseDouble(dtvgrand.getTag().toString()), customerPojo, view -> {
                                            // A "credit" tag needs a yes in the confirmation
                                            // before the customer and balance are taken. Pressing
                                            // no keeps the wallet dialog open.
                                            if (view.getTag().toString().equals("credit")) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                                                builder.setTitle(R.string.txt_are_sure);
                                                builder.setMessage(R.string.wallet_credit_alert_msg);
                                                builder.setNegativeButton(android.R.string.no, null);
                                                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                        walletCustomer = custWalletDialog.walletCust;
                                                        wallet_bal=String.valueOf(custWalletDialog.ava_bal);
                                                        custWalletDialog.dismiss();
                                                    }
                                                });
                                                AlertDialog dialog_btn = builder.create();
                                                dialog_btn.show();
                                            } else {
                                                walletCustomer = custWalletDialog.walletCust;
                                                wallet_bal=String.valueOf(custWalletDialog.ava_bal);
                                                custWalletDialog.dismiss();
                                            }
                                        });
                                        // If the dialog closes with no wallet customer chosen,
                                        // chip 0 is selected and then deselected instead of
                                        // leaving the wallet chip in place.
                                        custWalletDialog.setOnDismissListener(dialog -> {
                                            if (walletCustomer == null) {
                                                chipCloud.chipSelected(0);
                                                chipCloud.chipDeselected(0);
                                            }
                                        });
                                        custWalletDialog.show();
                                    } else {
                                        // Modes other than cash and wallet hide the tendered
                                        // amount and the preset chips, and reset the change to
                                        // zero.
                                        chip_cloud_preset.setVisibility(View.INVISIBLE);
                                        llamount.setVisibility(View.GONE);
                                        txtreturnamt.setText(AppConst.currency+" 0.0");
                                    }
                                }
                            }

                            @Override
                            public void chipDeselected(int i) {
                                payment_mode = "";
                                payment_mode_text = "";
                            }
                        })
                        .build();
                // The first mode starts out selected.
                chipCloud.setSelectedChip(0);
            }
        }
        // Preset amounts are based on finalprice, not on the rounded total shown in tvgrand.
        if (btncancel.getTag().equals("0")) {
            setAmountChip(chip_cloud_preset, finalprice);
        }
    }

    /**
     * Replaces chipcloud's chips with suggested tendered amounts for i, followed by a custom
     * entry.
     */
    void setAmountChip(ChipCloud chipcloud, Double i) {
        txtreturnamt.setText(AppConst.currency+" 0.0");
        double fin10, fin25, fin50, fin100;
        DecimalFormat df = new DecimalFormat();
        df.setDecimalSeparatorAlwaysShown(false);
        ArrayList<String> ddd = new ArrayList<>();

        // The chips offer the exact amount plus the next multiples of 10, 25, 50 and 100. For
        // 437.5 they give 438, 440, 450, 500 and 500.
        ddd.add(String.valueOf(Math.round(i)));
        // Rounding (i + 5) / 10 always gives the next multiple of ten strictly above i. For 440
        // that is 450.
        fin10 = Math.round((i + 5) / 10.0);
        fin25 = Math.round((i + 24) / 25.0);
        fin50 = Math.round((i + 49) / 50.0);
        fin100 = Math.round((i + 99) / 100.0);
        fin10 = fin10 * 10;
        fin25 = fin25 * 25;
        fin50 = fin50 * 50;
        fin100 = fin100 * 100;
        ddd.add(df.format(fin10));
        ddd.add(df.format(fin25));
        ddd.add(df.format(fin50));
        ddd.add(df.format(fin100));

        // Fixed note values are offered only when they are above the bill. For 437.5 these are
        // 500, 1000, 1500 and 2000.
        if (i < 200.00)
            ddd.add(String.valueOf(200));
        if (i < 500.00)
            ddd.add(String.valueOf(500));
        if (i < 1000.00)
            ddd.add(String.valueOf(1000));
        if (i < 1500.00)
            ddd.add(String.valueOf(1500));
        if (i < 2000.00)
            ddd.add(String.valueOf(2000));

        if (ddd.size() == 0)
            ddd.add("100");

        int count = ddd.size();
        double[] array12 = new double[count];

        for (int h = 0; h < ddd.size(); h++) {
            String a = ddd.get(h);
            // DecimalFormat follows the default locale, so it can give Arabic digits, grouping
            // commas, spaces or U+066C. These are turned into or stripped to plain digits so that
            // parseDouble accepts the text.
            a = AppConst.arabicToEng(a);
            a = a.replaceAll(",", "");
            a = a.replaceAll(" ", "");
            a = a.replaceAll("\u066c", "");
            // A trailing decimal point is dropped before parsing.
            if (a.endsWith("."))
                a = a.substring(0, a.length() - 1);

            array12[h] = Double.parseDouble(a);
        }

        boolean repeat = false;
        double last = array12[0];
        for (int j = 0; j < count; j++) {
            double current = array12[j];
            if (last == current && !repeat) {
                repeat = true;
            } else if (last != current) {
                repeat = false;
                last = current;
            }
        }
        // The list is sorted and duplicates are removed, so 437.5 ends up as 438, 440, 450, 500,
        // 1000, 1500, 2000. Labels come out as "440.0" and so on.
        Arrays.sort(array12);
        array12 = PlaceOrder.removeDuplicates(array12);
        List<String> dddd = new ArrayList<>();
        for (int j = 0; j < array12.length; j++) {
            dddd.add(String.valueOf(array12[j]));
        }
        // The custom chip is always last, and the listener finds it by comparing its label text.
        dddd.add(context.getString(R.string.custom));
        final String[] labels = dddd.toArray(new String[0]);

        new ChipCloud.Configure()
                .chipCloud(chipcloud)
                .selectedFontColor(getResources().getColor(R.color.white))
                .deselectedFontColor(getResources().getColor(R.color.medium_grey))
                .selectTransitionMS(500)
                .deselectTransitionMS(250)
                .mode(ChipCloud.Mode.SINGLE)
                .labels(labels)
                .typeface(AppConst.font_medium(context))
                .allCaps(true)
                .gravity(FlowLayout.Gravity.LEFT)
                .textSize(getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                .verticalSpacing(getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                .minHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                .chipListener(new ChipListener() {
                    @Override
                    public void chipSelected(int i) {
                        // With custom, the calculator row is shown and the field is cleared. In
                        // both branches the field stays disabled with the keyboard hidden, so
                        // amounts come only from chips or the calculator.
                        if (labels[i].equalsIgnoreCase(context.getString(R.string.custom))) {
                            llcal.setVisibility(View.VISIBLE);
                            editText.setEnabled(false);
                            paydialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            editText.setText("");
                        } else {
                            llcal.setVisibility(View.GONE);
                            String str = labels[i];
                            paydialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            editText.setEnabled(false);
                            editText.setText(str);
                        }
                        // Keeps the cursor at the end of whatever text was just set.
                        editText.setSelection(editText.getText().length());
                    }

                    @Override
                    public void chipDeselected(int i) {
                        // Deselecting an amount resets the change shown to zero.
                        txtreturnamt.setText(AppConst.currency+" 0.0");
                    }
                })
                .build();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A wallet activity returning OK reruns the customer search in the open wallet dialog.
        if (requestCode == PlaceOrder.WALLET_INTENT && resultCode == Activity.RESULT_OK) {
            custWalletDialog.search_cust();
        } else if (requestCode == PlaceOrder.PLACE_AUTOCOMPLETE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Fills the address field from the picked place and stores the location data as a JSON
            // tag on that field.
            Place place = Autocomplete.getPlaceFromIntent(data);
            customerDialog.etaddress.setText(place.getFormattedAddress());
            String lat = "" + place.getLocation().latitude;
            String lon = "" + place.getLocation().longitude;
            // The English locale makes the geocoder return city and state names in English.
            Geocoder geocoder = new Geocoder(context, new Locale("en"));
            try {
                JSONObject address = new JSONObject();
                address.put("latitude", lat);
                address.put("longitude", lon);
                address.put("address", place.getFormattedAddress());
                address.put("id", place.getId());

                List<Address> addresses = geocoder.getFromLocation(
                        place.getLocation().latitude,
                        place.getLocation().longitude, 1);
                // Zip code, city and state are added only when the geocoder finds a match.
                // Otherwise the tag holds only the coordinates, address and id.
                if (addresses != null && !addresses.isEmpty()) {
                    address.put("zipcode", addresses.get(0).getPostalCode());
                    address.put("city", addresses.get(0).getLocality());
                    address.put("state", addresses.get(0).getAdminArea());
                }
                // If geocoding or JSON fails, this line is skipped. The address text is already
                // set, but the tag keeps its old value.
                customerDialog.etaddress.setTag(address);
            } catch (IOException | JSONException e) {

            }
        }
    }
}
