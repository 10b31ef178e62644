/*
 * Shows a customer's packages, taken from the static packList, as cards listing each item with its
 * quantity and remaining quantity, and opens a dialog when a card is tapped. In the dialog the
 * user checks items and sets quantities; checked items are kept in three index-aligned lists: ids,
 * item objects and the TextViews that show quantities. The add button merges each checked item
 * into the shared cart held in AppConst.dishorederlist and AppConst.selidlist. It either updates
 * the quantity of an existing entry tied to the package's main order id or appends a new entry
 * with zero prices, then posts "addCartItem" on the default EventBus.
 */
package com.brileno.royalpos;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.model.CustPackPojo;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.PackageItemPojo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CustPackActivity extends AppCompatActivity {
    String TAG = "CustPackActivity";
    Context context;
    ConnectionDetector connectionDetector;
    LinearLayout llpacks;
    /**
     * Static and set from outside; it must be assigned before this activity starts, because
     * onCreate iterates it directly.
     */
    public static List<CustPackPojo> packList;
    /**
     * These three lists stay index-aligned for the current dialog, so the id, item and quantity
     * view at index i all belong to one checked item.
     */
    List<String> sidList;
    List<PackageItemPojo> sList;
    /**
     * The quantity views are stored, not their numbers, so the value read at add time reflects any
     * later +/- taps.
     */
    List<TextView> qList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_cust_pack);
        context = this;
        connectionDetector = new ConnectionDetector(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        TextView tvheading = (TextView) findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.txt_packages));
        tvheading.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        llpacks = (LinearLayout) findViewById(R.id.llpacks);
        // The container is emptied first so that only the cards built below are shown.
        llpacks.removeAllViews();
        for (final CustPackPojo pojo : packList) {
            LinearLayout.LayoutParams llparams;
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setBackgroundColor(getResources().getColor(R.color.white));
            llparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins and paddings here are raw pixel values, not dp.
            llparams.setMargins(0, 5, 0, 10);
            ll.setLayoutParams(llparams);
            ll.setPadding(10, 5, 5, 10);
            TextView tvpack = new TextView(context);
            tvpack.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tvpack.setText(pojo.getPackage_name());
            tvpack.setPadding(10, 0, 10, 0);
            tvpack.setTypeface(AppConst.font_medium(context));
            tvpack.setTextColor(context.getResources().getColor(R.color.primary_text));
            ll.addView(tvpack);
            for (PackageItemPojo pack_item : pojo.getPackage_item()) {
                View v = getLayoutInflater().inflate(R.layout.pack_row, null);
                TextView tvname = (TextView) v.findViewById(R.id.tvitem);
                tvname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                TextView tvqty = (TextView) v.findViewById(R.id.tvqty);
                tvqty.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                TextView tvRQty = (TextView) v.findViewById(R.id.tvrqty);
                tvRQty.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tvname.setText(pack_item.getItem_name());
                tvqty.setText(pack_item.getQty());
                tvRQty.setText(pack_item.getRemaining_qty());
                ll.addView(v);
            }
            // The whole card opens the detail dialog for that package.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPackDetail(pojo);
                }
            });
            llpacks.addView(ll);
        }
    }

    private void openPackDetail(final CustPackPojo pack_pojo) {
        // Fresh lists per dialog, so selections from a previously opened dialog do not carry over.
        sidList = new ArrayList<>();
        sList = new ArrayList<>();
        qList = new ArrayList<>();

        sidList.clear();
        sList.clear();
        qList.clear();


        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_package);
        // Stretches the dialog to full screen width with height fitting its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView ivclose = (ImageView) dialog.findViewById(R.id.ivclose);
        TextView tvservice = (TextView) dialog.findViewById(R.id.tvservice);
        LinearLayout llitem = (LinearLayout) dialog.findViewById(R.id.llitems);
        Button btncustadd = (Button) dialog.findViewById(R.id.custadd);
        tvservice.setText(pack_pojo.getPackage_name());
        for (final PackageItemPojo item : pack_pojo.getPackage_item()) {
            View v = getLayoutInflater().inflate(R.layout.service_item_row, null);
            TextView tvname = (TextView) v.findViewById(R.id.tvname);
            TextView tvrqty = (TextView) v.findViewById(R.id.tvrqty);
            final TextView tvqty = (TextView) v.findViewById(R.id.tvqty);
            final CheckBox cb = (CheckBox) v.findViewById(R.id.cb);
            ImageView imgdinc = (ImageView) v.findViewById(R.id.imgdinc);
            ImageView imgddec = (ImageView) v.findViewById(R.id.imgddec);
            LinearLayout llqty = (LinearLayout) v.findViewById(R.id.llqty);
            LinearLayout lls = (LinearLayout) v.findViewById(R.id.lls);

            // An item with no remaining quantity has its quantity controls hidden, its checkbox
            // disabled and its text greyed; parseInt requires the remaining quantity to be a
            // numeric string.
            if (Integer.parseInt(item.getRemaining_qty()) == 0) {
                llqty.setVisibility(View.INVISIBLE);
                cb.setFocusable(false);
                cb.setEnabled(false);
                cb.setClickable(false);
                tvname.setTextColor(context.getResources().getColor(R.color.medium_grey));
                tvrqty.setTextColor(context.getResources().getColor(R.color.medium_grey));
            }
            tvname.setText(item.getItem_name());
            // Shows, for example, "R.Q.: 3" for three remaining.
            tvrqty.setText("R.Q.: " + item.getRemaining_qty());
            imgdinc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The quantity is parsed from the displayed text and raised only while below
                    // the remaining quantity; with remaining 3 and shown 3, a tap does nothing.
                    int qty = Integer.parseInt(tvqty.getText().toString());
                    if (qty < Integer.parseInt(item.getRemaining_qty())) {
                        qty++;
                        tvqty.setText("" + qty);
                    }
                }
            });
            imgddec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int qty = Integer.parseInt(tvqty.getText().toString());
                    // The quantity cannot go below 1.
                    if (qty > 1) {
                        qty--;
                        tvqty.setText("" + qty);
                    }
                }
            });
            lls.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row toggles the checkbox only when stock remains, matching the
                    // disabled checkbox for exhausted items.
                    if (Integer.parseInt(item.getRemaining_qty()) > 0) {
                        cb.performClick();
                    }
                }
            });
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking appends to all three lists at the same index, and unchecking
                    // removes the same index from all three so they stay aligned; if two items
                    // share an id, indexOf picks the first.
                    if (isChecked) {
                        sidList.add(item.getItem_id());
                        sList.add(item);
                        qList.add(tvqty);
                    } else {
                        int pos = sidList.indexOf(item.getItem_id());
                        sidList.remove(pos);
                        sList.remove(pos);
                        qList.remove(pos);
                    }
                }
            });
            llitem.addView(v);
        }
        btncustadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True means no matching cart entry was updated, so a new entry must be appended
                // for this item.
                Boolean notfound = false;

                for (int i = 0; i < sidList.size(); i++) {
                    // The code relies on selidlist holding dish ids as Integers in the same order
                    // as dishorederlist, so an id's index there is also its cart entry's index.
                    if (AppConst.selidlist != null && AppConst.selidlist.contains(Integer.parseInt(sidList.get(i)))) {
                        // When the id appears more than once, the cart is scanned for an entry
                        // with the same dish id and an orderdetailid equal to this package's main
                        // order id; only that entry's quantity is replaced.
                        if (Collections.frequency(AppConst.selidlist, Integer.parseInt(sidList.get(i))) != 1) {
                            notfound = true;
                            int pos = 0;
                            for (DishOrderPojo pojo : AppConst.dishorederlist) {
                                if (pojo.getDishid().equals(sidList.get(i))) {
                                    if (pojo.getOrderdetailid() != null && pojo.getOrderdetailid().equals(pack_pojo.getMain_order_id())) {
                                        pojo.setQty(qList.get(i).getText().toString());
                                        AppConst.dishorederlist.set(pos, pojo);
                                        notfound = false;
                                        break;
                                    }
                                }
                                pos++;
                            }
                        } else {
                            // With a single occurrence, the id's index in selidlist is used
                            // directly as the index into dishorederlist.
                            int pos = AppConst.selidlist.indexOf(Integer.parseInt(sidList.get(i)));
                            DishOrderPojo pojo = AppConst.dishorederlist.get(pos);
                            // The existing entry is updated only if it belongs to this package's
                            // order; otherwise a separate entry is appended, so the same dish can
                            // appear twice in the cart.
                            if (pojo.getOrderdetailid() != null && pojo.getOrderdetailid().equals(pack_pojo.getMain_order_id())) {
                                pojo.setQty(qList.get(i).getText().toString());
                                AppConst.dishorederlist.set(pos, pojo);
                                notfound = false;
                            } else
                                notfound = true;
                        }
                    } else {
                        notfound = true;
                    }
                    // A new cart entry takes its id, name and quantity from the selection, links
                    // to the package through orderdetailid and pack_id, and records the remaining
                    // quantity as max_qty; every price, tax and discount field is "0".
                    if (notfound) {
                        // The local dish record supplies durations, type, image, cuisine name, MRP
                        // and savings; if it is null, those fields stay unset.
                        DishPojo dishpojo = new DBDishes(context).getDishData(sList.get(i).getItem_id(), context, null);
                        DishOrderPojo orderpojo = new DishOrderPojo();
                        orderpojo.setDishid(sList.get(i).getItem_id());
                        orderpojo.setDishname(sList.get(i).getItem_name());
                        orderpojo.setQty(qList.get(i).getText().toString());
                        orderpojo.setOrderdetailid(pack_pojo.getMain_order_id());
                        orderpojo.setPack_id(pack_pojo.getPackage_id());
                        orderpojo.setPackname(pack_pojo.getPackage_name());
                        orderpojo.setMax_qty(sList.get(i).getRemaining_qty());
                        orderpojo.setIsnew(true);
                        orderpojo.setStatus("0");
                        orderpojo.setPrefid("0");
                        orderpojo.setPrenm("");
                        orderpojo.setDiscount("");
                        orderpojo.setDish_comment("");
                        orderpojo.setCusineid("");
                        orderpojo.setDescription("");
                        orderpojo.setPreflag("");
                        orderpojo.setSold_by("each");
                        orderpojo.setPriceperdish("0");
                        orderpojo.setPriceper_without_tax("0");
                        orderpojo.setPrice("0");
                        orderpojo.setPrice_without_tax("0");
                        orderpojo.setTax_amt("0");
                        orderpojo.setTot_tax("0");
                        orderpojo.setHsn_no("");
                        orderpojo.setAllow_open_price("false");
                        orderpojo.setTot_disc("0");
                        if (dishpojo != null) {
                            orderpojo.setBuffer_duration(dishpojo.getBuffer_duration());
                            orderpojo.setService_duration(dishpojo.getService_duration());
                            orderpojo.setItem_type(dishpojo.getItem_type());
                            orderpojo.setDishimage(dishpojo.getDishimage());
                            orderpojo.setCusinenm(dishpojo.getCusinenm());
                            orderpojo.setMrp(dishpojo.getMrp());
                            orderpojo.setSaving_amt(dishpojo.getSaving_amt());

                        }
                        // The current time in milliseconds, as a string.
                        orderpojo.setTm("" + new Date().getTime());
                        AppConst.dishorederlist.add(orderpojo);
                        // Appended right after the cart entry so that selidlist keeps the same
                        // indexes as dishorederlist.
                        AppConst.selidlist.add(Integer.parseInt(sidList.get(i)));
                    }
                }
                // Notifies subscribers on the default bus with the plain string "addCartItem" once
                // every selection has been merged.
                EventBus.getDefault().post("addCartItem");
                Toast.makeText(context, getString(R.string.add_to_cart), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        ivclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Up is handled like the system Back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
