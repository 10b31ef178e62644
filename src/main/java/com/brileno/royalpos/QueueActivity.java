/*
 * Lists the orders held in DBQueue and lets the user delete one or load one back into the current
 * order. Each row shows up to three item names and the stored time. The delete icon removes the
 * order from the database after a confirmation. Tapping a row runs in a fixed order. First it
 * posts "clearorder" on EventBus. Then it rebuilds every stored item as a DishOrderPojo and
 * appends bogo-offer items to the OfferHelper lists and all other items to AppConst.dishorederlist
 * and AppConst.selidlist. Finally it posts "queueorder" and closes the screen.
 */
package com.brileno.royalpos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.database.DBQueue;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.helper.OfferHelper;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.QueuePojo;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.model.VarPojo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueueActivity extends AppCompatActivity {

    Context context;
    String TAG = "QueueActivity";

    RecyclerView rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(this))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        setContentView(R.layout.activity_queue);
        new MemoryCache();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;

        DBQueue dbQueue = new DBQueue(context);
        // deleteQueue runs before getOrders, so the list shows only the rows still in DBQueue
        // afterwards.
        dbQueue.deleteQueue();

        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(getString(R.string.item_queue));

        rv = findViewById(R.id.rvqueue);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);
        ArrayList<QueuePojo> list = dbQueue.getOrders();
        // A null or empty result leaves the RecyclerView without an adapter, so the screen stays
        // blank.
        if (list != null && list.size() > 0) {
            OrderListAdapter adapter = new OrderListAdapter(list, context);
            rv.setAdapter(adapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Calls finish after the default back handling, so this screen closes either way.
        super.onBackPressed();
        finish();
    }

    /**
     * Binds QueuePojo rows whose getQ_data holds a JSON object with a "data" array of item
     * objects. It edits the list it is given in place when a row is deleted.
     */
    public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_ITEM = 1;
        private List<QueuePojo> list;
        Context context;
        String TAG = "OrderListAdapter";

        public OrderListAdapter(List<QueuePojo> list, Context context) {
            this.context = context;
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_row, parent, false);
            return new ViewHolderPosts(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            // If the stored JSON cannot be parsed, the error is logged and this row gets no texts
            // or click listeners.
            final QueuePojo detail = list.get(position);
            final ViewHolderPosts mViewHolder = (ViewHolderPosts) holder;
            String q = detail.getQ_data();

            try {
                JSONObject joMain = new JSONObject(q);
                final JSONArray jarr = joMain.getJSONArray("data");
                int len = jarr.length();
                // The summary lists at most three items. For example, five items A to E show as
                // "A,B,C". A row click still loads all five.
                if (jarr.length() > 3) {
                    len = 3;
                }
                String items = "";
                for (int i = 0; i < len; i++) {
                    JSONObject jo = jarr.getJSONObject(i);
                    // A non-empty changename overrides dishname in the summary. An empty
                    // changename falls back to dishname.
                    String name = jo.has("changename") && !jo.getString("changename").isEmpty() ? jo.getString("changename") : jo.getString("dishname");
                    if (i == 0) {
                        items = name;
                    } else {
                        items = items + "," + name;
                    }
                }
                mViewHolder.tvamount.setText(items);
                // The order id goes into tvorder but is then hidden, so only the items and the
                // time are visible.
                mViewHolder.tvorder.setText(detail.getId());
                mViewHolder.tvorder.setVisibility(View.GONE);
                mViewHolder.tvtime.setText(detail.getQ_time());

                // Shows a yes/no dialog. Only "yes" deletes the order, both from DBQueue by its id
                // and from the adapter's list.
                mViewHolder.ivdel.setOnClickListener(view -> new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                        .setTitle("")
                        .setMessage(context.getString(R.string.you_want_delete))
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, (arg0, arg1) -> {
                            DBQueue dbQueue = new DBQueue(context);
                            dbQueue.deleteById(detail.getId());
                            list.remove(position);
                            // notifyDataSetChanged rebinds every row. That matters because each
                            // click listener captured its position at bind time, and after a
                            // removal the later rows must pick up their new positions.
                            notifyDataSetChanged();

                        }).create().show());

                mViewHolder.ll.setOnClickListener(view -> {

                    // "clearorder" is posted before anything is added to the shared static lists,
                    // so the restored items are appended only after that event has been sent.
                    EventBus.getDefault().post("clearorder");

                    List<DishOrderPojo> dishlist = new ArrayList<>();
                    List<DishOrderPojo> offerlist = new ArrayList<>();
                    ArrayList<Integer> selid = new ArrayList<>();
                    List<String> offerId = new ArrayList<>();

                    // Walks the whole "data" array, not the three items used for the summary. Each
                    // item is parsed in its own try block, so one bad item is skipped and the rest
                    // still load.
                    for (int i = 0; i < jarr.length(); i++) {
                        try {
                            JSONObject d = jarr.getJSONObject(i);
                            DishOrderPojo dop = new DishOrderPojo();
                            if (d.has("cusineid"))
                                dop.setCusineid(d.getString("cusineid"));
                            if (d.has("cusinenm"))
                                dop.setCusinenm(d.getString("cusinenm"));
                            if (d.has("description"))
                                dop.setDescription(d.getString("description"));
                            if (d.has("discount"))
                                dop.setDiscount(d.getString("discount"));
                            if (d.has("dish_comment"))
                                dop.setDish_comment(d.getString("dish_comment"));
                            if (d.has("dishid"))
                                dop.setDishid(d.getInt("dishid") + "");
                            if (d.has("changename"))
                                dop.setChangename("" + d.getString("changename"));
                            if (d.has("dishimage"))
                                dop.setDishimage(d.getString("dishimage"));
                            if (d.has("status"))
                                dop.setStatus(d.getString("status"));
                            // qty, priceperdish, prefid, isnew, invid, dishname, price and sold_by
                            // are read without a has() check. If any one is missing, a
                            // JSONException drops the whole item.
                            dop.setQty(d.getString("qty"));
                            dop.setPriceperdish(d.getString("priceperdish"));
                            if (d.has("prenm"))
                                dop.setPrenm(d.getString("prenm"));
                            if (d.has("preflag"))
                                dop.setPreflag(d.getString("preflag"));
                            dop.setPrefid(d.getString("prefid"));
                            if (d.has("orderdetailid"))
                                dop.setOrderdetailid(d.getString("orderdetailid"));
                            dop.setIsnew(d.getBoolean("isnew"));
                            dop.setInvid(d.getString("invid"));
                            // Every restored item starts with a new empty inventory list instead
                            // of anything stored.
                            dop.setInventory_item(new ArrayList<>());
                            dop.setDishname(d.getString("dishname"));
                            dop.setPrice(d.getString("price"));
                            dop.setSold_by(d.getString("sold_by"));
                            if (d.has("weight"))
                                dop.setWeight(d.getString("weight"));
                            if (d.has("unit_id"))
                                dop.setUnitid(d.getString("unit_id"));
                            if (d.has("unit_nm"))
                                dop.setUnitname(d.getString("unit_nm"));
                            if (d.has("sort_name"))
                                dop.setSort_nm(d.getString("sort_name"));
                            if (d.has("p_nm"))
                                dop.setPurchased_unit_name(d.getString("p_nm"));
                            if (d.has("p_id"))
                                dop.setPurchased_unit_id(d.getString("p_id"));
                            if (d.has("u_nm"))
                                dop.setUsed_unit_name(d.getString("u_nm"));
                            if (d.has("u_id"))
                                dop.setUsed_unit_id(d.getString("u_id"));
                            if (d.has("tot_tax"))
                                dop.setTot_tax(d.getString("tot_tax"));
                            if (d.has("tax_amt"))
                                dop.setTax_amt(d.getString("tax_amt"));
                            if (d.has("p_wt"))
                                dop.setPrice_without_tax(d.getString("p_wt"));
                            if (d.has("per_wt"))
                                dop.setPriceper_without_tax(d.getString("per_wt"));
                            if (d.has("tot_discount"))
                                dop.setTot_disc(d.getString("tot_discount"));

                            if (d.has("max_qty"))
                                dop.setMax_qty(d.getString("max_qty"));

                            if (d.has("offer")) {
                                dop.setOffer(d.getString("offer"));
                            }

                            if (d.has("tm"))
                                dop.setTm(d.getString("tm"));

                            if (d.has("bogoId")) {
                                dop.setBogoId(d.getString("bogoId"));
                            }

                            // pre starts as null and is replaced only when a non-empty "pre" array
                            // is present. An empty array leaves it null, not an empty list.
                            dop.setPre(null);
                            if (d.has("pre")) {
                                JSONArray preArray = d.getJSONArray("pre");

                                if (preArray != null && preArray.length() > 0) {
                                    List<PreModel> modifiersList = new ArrayList<>();
                                    for (int k = 0; k < preArray.length(); k++) {
                                        JSONObject preObject = preArray.getJSONObject(k);
                                        PreModel preModel = new PreModel();
                                        preModel.setPreid(preObject.getString("preid"));
                                        preModel.setPrenm(preObject.getString("prenm"));
                                        preModel.setPreprice(preObject.getString("preprice"));
                                        preModel.setPretype(preObject.getString("pretype"));
                                        modifiersList.add(preModel);
                                    }
                                    dop.setPre(modifiersList);
                                }
                            }

                            // Each pre_array entry becomes a VarPojo. All five keys are required,
                            // and one missing key throws and drops the whole item.
                            if (d.has("pre_array")) {
                                JSONArray preArray = d.getJSONArray("pre_array");

                                if (preArray != null && preArray.length() > 0) {
                                    List<VarPojo> varPojoList = new ArrayList<>();
                                    for (int k = 0; k < preArray.length(); k++) {
                                        JSONObject preObject = preArray.getJSONObject(k);

                                        VarPojo ipm = new VarPojo();
                                        ipm.setId(preObject.getString("id"));
                                        ipm.setAmount_wt(preObject.getString("amount_wt"));
                                        ipm.setAmount(preObject.getString("amount"));
                                        ipm.setName(preObject.getString("name"));
                                        ipm.setQuantity(preObject.getString("quantity"));
                                        varPojoList.add(ipm);
                                    }
                                    dop.setVarPojoList(varPojoList);
                                }
                            }

                            // Each taxdata entry becomes a TaxData, with the stored keys txt and
                            // val mapped to the text and value fields.
                            if (d.has("taxdata")) {
                                JSONArray preArray = d.getJSONArray("taxdata");

                                if (preArray != null && preArray.length() > 0) {
                                    List<TaxData> taxList = new ArrayList<TaxData>();
                                    for (int k = 0; k < preArray.length(); k++) {
                                        JSONObject preObject = preArray.getJSONObject(k);

                                        TaxData taxData = new TaxData();
                                        taxData.setId(preObject.getString("id"));
                                        taxData.setText(preObject.getString("txt"));
                                        taxData.setValue(preObject.getString("val"));
                                        taxData.setTax_value(preObject.getString("tax_value"));
                                        taxData.setTax_amount(preObject.getString("tax_amount"));
                                        taxList.add(taxData);
                                    }
                                    dop.setTax_data(taxList);
                                }
                            }


                            // bogo offer items go to the offer lists, all others to the dish lists
                            if (dop.getOffer() != null) {
                                // An offer string that is empty, or JSON without discount_type, is
                                // handled as a plain dish. An offer string that is not valid JSON
                                // throws here and drops the item from both lists.
                                if (!dop.getOffer().isEmpty()) {
                                    JSONObject offerJson = new JSONObject(dop.getOffer());
                                    if (offerJson.has("discount_type")) {

                                        if (offerJson.getString("discount_type").equals("bogo")) {
                                            offerlist.add(dop);
                                            // With no bogoId, the offer key is built as
                                            // id_paid_item_id. For example, offer id 7 and paid
                                            // item 12 give "7_12". A stored bogoId is used as it
                                            // is.
                                            if (dop.getBogoId() == null || dop.getBogoId().isEmpty())
                                                offerId.add(offerJson.getString("id") + "_" + offerJson.getString("paid_item_id"));
                                            else
                                                offerId.add(dop.getBogoId());
                                        } else {
                                            dishlist.add(dop);
                                            // selid receives the dishid for every dish-list item,
                                            // so it keeps the same order as dishlist.
                                            selid.add(d.getInt("dishid"));
                                        }
                                    } else {
                                        dishlist.add(dop);
                                        selid.add(d.getInt("dishid"));
                                    }


                                } else {
                                    dishlist.add(dop);
                                    selid.add(d.getInt("dishid"));
                                }

                            } else {
                                dishlist.add(dop);
                                selid.add(d.getInt("dishid"));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The local lists are appended to the shared static lists only after the loop,
                    // so the items arrive in the order they were stored.
                    AppConst.dishorederlist.addAll(dishlist);
                    AppConst.selidlist.addAll(selid);

                    OfferHelper.offerIds.addAll(offerId);
                    OfferHelper.offerItemList.addAll(offerlist);

                    // "queueorder" is posted only after the shared lists are filled, so a
                    // subscriber reacting to it sees the restored items. The screen then closes.
                    EventBus.getDefault().post("queueorder");
                    finish();
                });

            } catch (JSONException e) {
                Log.d(TAG, "error:" + e.getMessage());
                e.printStackTrace();
            }

        }


        @Override
        public long getItemId(int position) {
            // The item ids are row positions, so they shift when a row above is deleted.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same order_list_row layout, so there is only one view type.
            return TYPE_ITEM;
        }


        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Holds the views of one order_list_row. The delete frame is made visible on each new
         * holder, so every row shows the delete icon.
         */
        public class ViewHolderPosts extends RecyclerView.ViewHolder {

            TextView tvorder, tvtime, tvamount;
            ImageView ivdel;
            LinearLayout ll;
            FrameLayout fldel;

            public ViewHolderPosts(View view) {
                super(view);

                tvorder = view.findViewById(R.id.tvorderid);
                tvtime = view.findViewById(R.id.tvtime);
                tvamount = view.findViewById(R.id.tvamount);
                ivdel = view.findViewById(R.id.ivdel);
                ll = view.findViewById(R.id.ll);
                fldel = view.findViewById(R.id.fldel);
                fldel.setVisibility(View.VISIBLE);


            }
        }
    }

}
