/*
 * Builds the inventory hub screen, which shows two lists of menu entries: one for item stock and
 * one for recipe stock. Each entry carries a numeric id. onCreate picks a portrait or landscape
 * layout, wires the toolbar and both RecyclerViews, and then calls setUp. setUp reads plan limits
 * from PlanHelper and per-feature, brand and type values through M, and uses them to decide which
 * entries go into each list. One adapter class renders both lists and, on a tap, maps the entry id
 * to the activity to start; for some ids it first checks the track-inventory value, shows a
 * send-to chooser, or asks for a PIN through checkOutletPin.
 */
package com.brileno.royalpos.inventory;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.PinLoginDialog;
import com.brileno.royalpos.dialog.inventory.ChoosePOSend;
import com.brileno.royalpos.drawer.DummyModel;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.PlanHelper;
import com.brileno.royalpos.model.M;

import java.util.ArrayList;
import java.util.List;

public class InventoryMgmActivity extends AppCompatActivity {
    /**
     * Holds this activity once onCreate assigns it. setUp, the adapter's click handlers and
     * checkOutletPin all read it, so none of them may run before that assignment.
     */
    Context context;
    String TAG = "InventoryMgmActivity";
    RecyclerView rvitem, rvrecipe;
    Button btnitem, btnrecipe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation check sets both the locked orientation and which layout is inflated.
        // Both layouts must define toolbar, tvheading, rvitem, rvrecipe, btnitem and btnrecipe, or
        // the lookups and calls below fail.
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_inventory_mgm);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setContentView(R.layout.activity_inventory_mgm_land);
        }
        context = InventoryMgmActivity.this;

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(getString(R.string.inventory));

        rvitem = findViewById(R.id.rvitem);
        rvitem.setLayoutManager(new LinearLayoutManager(context));
        rvitem.setHasFixedSize(true);
        rvrecipe = findViewById(R.id.rvrecipe);
        rvrecipe.setLayoutManager(new LinearLayoutManager(context));
        rvrecipe.setHasFixedSize(true);
        btnitem = findViewById(R.id.btnitem);
        btnitem.setTypeface(AppConst.font_medium(context));
        btnrecipe = findViewById(R.id.btnrecipe);
        btnrecipe.setTypeface(AppConst.font_medium(context));
        // Only in portrait do both lists have nested scrolling turned off; the landscape lists
        // keep the RecyclerView default.
        if (AppConst.isPortrait(context)) {
            rvitem.setNestedScrollingEnabled(false);
            rvrecipe.setNestedScrollingEnabled(false);
        }
        // Must come after rvitem and rvrecipe are assigned, because setUp ends by setting their
        // adapters.
        setUp();
    }

    /**
     * Works in three stages: plan flags, then per-feature toggles, then list building. Rows appear
     * in the order of the add calls, so moving a block reorders the screen.
     */
    private void setUp() {
        // Both expiry values are consulted only by the "royce498" brand check that decides whether
        // the reconcile entries appear.
        String itemExpiryDate = M.retriveVal(M.key_stock_expiry, context);
        String brandItemExpiryDate = M.retriveVal(M.key_brand_stock_expiry, context);
        PlanHelper planHelper = new PlanHelper();
        // A true result from isHide hides a whole group. inventory gates item entries 10, 15, 23
        // and 27; recipeInv gates recipe entries 14, 18, 16, 24 and 26 and both reconcile entries
        // 19 and 20; transferInv gates transfer entries 21 and 22.
        boolean inventory = planHelper.isHide(PlanHelper.inventory, context);
        boolean recipeInv = planHelper.isHide(PlanHelper.recipe_inventory, context);
        boolean transferInv = planHelper.isHide(PlanHelper.transfer_stock, context);

        List<DummyModel> itemList = new ArrayList<>();
        List<DummyModel> receipeList = new ArrayList<>();

        // each feature is shown unless its setting is "disable"
        boolean addItemStock = true;
        // A null value keeps the flag true. The equals check is case-sensitive, so "Disable" also
        // leaves the entry on. Every toggle below follows the same pattern.
        if (M.retriveVal(M.add_item_stock_status, context) != null) {
            if (M.retriveVal(M.add_item_stock_status, context).equals("disable")) {
                addItemStock = false;
            } else {
                addItemStock = true;
            }
        }
        boolean stockConsumption = true;
        if (M.retriveVal(M.item_stock_consumption_status, context) != null) {
            if (M.retriveVal(M.item_stock_consumption_status, context).equals("disable")) {
                stockConsumption = false;
            } else {
                stockConsumption = true;
            }
        }
        boolean itemStockRequest = true;
        if (M.retriveVal(M.item_stock_request_status, context) != null) {
            if (M.retriveVal(M.item_stock_request_status, context).equals("disable")) {
                itemStockRequest = false;
            } else {
                itemStockRequest = true;
            }
        }
        boolean transferItemStock = true;
        if (M.retriveVal(M.transfer_item_stock_status, context) != null) {
            if (M.retriveVal(M.transfer_item_stock_status, context).equals("disable")) {
                transferItemStock = false;
            } else {
                transferItemStock = true;
            }
        }
        boolean reconcileItemStock = true;
        if (M.retriveVal(M.reconcile_item_stock_status, context) != null) {
            if (M.retriveVal(M.reconcile_item_stock_status, context).equals("disable")) {
                reconcileItemStock = false;
            } else {
                reconcileItemStock = true;
            }
        }

        boolean addRecipeStock = true;
        if (M.retriveVal(M.add_recipe_stock_status, context) != null) {
            if (M.retriveVal(M.add_recipe_stock_status, context).equals("disable")) {
                addRecipeStock = false;
            } else {
                addRecipeStock = true;
            }
        }
        boolean itemWiseRecipe = true;
        if (M.retriveVal(M.item_wise_recipe_consumption_status, context) != null) {
            if (M.retriveVal(M.item_wise_recipe_consumption_status, context).equals("disable")) {
                itemWiseRecipe = false;
            } else {
                itemWiseRecipe = true;
            }
        }
        boolean recipestockConsumption = true;
        if (M.retriveVal(M.recipe_stock_consumption_status, context) != null) {
            if (M.retriveVal(M.recipe_stock_consumption_status, context).equals("disable")) {
                recipestockConsumption = false;
            } else {
                recipestockConsumption = true;
            }
        }

        boolean recipeRequest = true;
        if (M.retriveVal(M.raw_material_stock_request_status, context) != null) {
            if (M.retriveVal(M.raw_material_stock_request_status, context).equals("disable")) {
                recipeRequest = false;
            } else {
                recipeRequest = true;
            }
        }
        boolean reconcileRecipeStock = true;
        if (M.retriveVal(M.reconcile_recipe_stock_status, context) != null) {
            if (M.retriveVal(M.reconcile_recipe_stock_status, context).equals("disable")) {
                reconcileRecipeStock = false;
            } else {
                reconcileRecipeStock = true;
            }
        }
        boolean transferRecipeStock = true;
        if (M.retriveVal(M.transfer_recipe_stock_status, context) != null) {
            if (M.retriveVal(M.transfer_recipe_stock_status, context).equals("disable")) {
                transferRecipeStock = false;
            } else {
                transferRecipeStock = true;
            }
        }

        // Item entries by brand: any brand other than "narma501" gets 10 and 15. "narma501" gets
        // only 10, and only when the unique id is "choco852"; with any other unique id it gets
        // neither. Entries 23 and 27 do not depend on brand.
        if (!inventory) {
            if (!M.getBrandId(context).equals("narma501")) {
                if (addItemStock) {
                    itemList.add(new DummyModel(10, "", getString(R.string.item_manage_stock), R.drawable.cart, getString(R.string.menu_tooltip_addstock)));
                }
                if (stockConsumption) {
                    itemList.add(new DummyModel(15, "", getString(R.string.Item_Stock_Consumption), R.drawable.cart, getString(R.string.menu_tooltip_stockconsumption)));
                }
            } else if (M.getRestUniqueID(context).equals("choco852")) {
                if (addItemStock) {
                    itemList.add(new DummyModel(10, "", getString(R.string.item_manage_stock), R.drawable.cart, getString(R.string.menu_tooltip_addstock)));
                }
            }
            if (itemStockRequest) {
                itemList.add(new DummyModel(23, "", getString(R.string.item_stock_request), R.drawable.cart, getString(R.string.menu_tooltip_itemstock_req)));
            }
            // Entry 27 has no per-feature toggle. It appears only when the PO approval value is
            // exactly "on"; null or any other value omits it.
            if (M.retriveVal(M.key_POApproval, context) != null && M.retriveVal(M.key_POApproval, context).equals("on"))
                itemList.add(new DummyModel(27, "", getString(R.string.stock_accept), R.drawable.cart, ""));
        }
        // Recipe entries exist only for type "1" or "3". Reconcile item entry 19 is also added
        // inside this block, so for any other type the item list loses it too, and the recipe list
        // can hold at most entries 22 and 29.
        if (M.getType(context).equals("1") || M.getType(context).equals("3")) {
            if (!recipeInv) {
                if (addRecipeStock) {
                    receipeList.add(new DummyModel(14, "", getString(R.string.item_recipe_stock), R.drawable.cart, getString(R.string.menu_tooltip_addrecipestock)));
                }
                if (itemWiseRecipe) {
                    receipeList.add(new DummyModel(18, "", getString(R.string.item_wise_recipe_consumption), R.drawable.cart, getString(R.string.menu_tooltip_recipeconsumption)));
                }
                if (recipestockConsumption) {
                    receipeList.add(new DummyModel(16, "", getString(R.string.Recipe_Stock_Consumption), R.drawable.cart, getString(R.string.menu_tooltip_recipestockconsumption)));
                }
                if (recipeRequest) {
                    receipeList.add(new DummyModel(24, "", getString(R.string.recipe_stock_request), R.drawable.cart, getString(R.string.menu_tooltip_recipestock_req)));
                }
                // Entry 26 mirrors item entry 27, under the same "on" condition, but only inside
                // the recipe block.
                if (M.retriveVal(M.key_POApproval, context) != null && M.retriveVal(M.key_POApproval, context).equals("on"))
                    receipeList.add(new DummyModel(26, "", getString(R.string.stock_accept), R.drawable.cart, ""));
                if (!M.getBrandId(context).equals("narma501")) {
                    // For brand "royce498", the reconcile entries need both expiry values to be
                    // non-null and equal to "off", ignoring case. Every other brand except
                    // "narma501" passes this check outright. Example: "royce498" with item expiry
                    // "OFF" and a null brand expiry gets neither 19 nor 20.
                    if (!M.getBrandId(context).equals("royce498") || (itemExpiryDate != null && itemExpiryDate.equalsIgnoreCase("off") && brandItemExpiryDate != null && brandItemExpiryDate.equalsIgnoreCase("off"))) {
                        if (reconcileItemStock) {
                            // Goes into the item list even though it sits in the recipe block. A
                            // full item list therefore reads 10, 15, 23, 27, 19, 21, 28.
                            itemList.add(new DummyModel(19, "", getString(R.string.reconcile_item_stock), R.drawable.cart, getString(R.string.menu_tooltip_reconcilestock)));
                        }
                        if (reconcileRecipeStock) {
                            receipeList.add(new DummyModel(20, "", getString(R.string.reconcile_recipe_stock), R.drawable.cart, getString(R.string.menu_tooltip_reconcilerecipe)));
                        }
                    }
                }
            }

        }
        // Transfer entries depend only on brand, the transfer plan flag and their own toggles, not
        // on the type check above.
        if (!M.getBrandId(context).equals("narma501")) {
            if (!transferInv) {
                if (transferItemStock) {
                    itemList.add(new DummyModel(21, "", getString(R.string.transfer_item_stock), R.drawable.cart, getString(R.string.menu_tooltip_transfer_stock)));
                }
                if (transferRecipeStock) {
                    receipeList.add(new DummyModel(22, "", getString(R.string.transfer_recipe_stock), R.drawable.cart, getString(R.string.menu_tooltip_recipestock)));
                }
            }

        }

        // History entries follow only the request toggles and are added after every brand and plan
        // check. With inventory hidden, the item list can still show 28, next to 19 and 21, which
        // other flags gate.
        if (itemStockRequest)
            itemList.add(new DummyModel(28, "", getString(R.string.stock_request_history), R.drawable.cart, ""));
        if (recipeRequest)
            receipeList.add(new DummyModel(29, "", getString(R.string.stock_request_history), R.drawable.cart, ""));

        // Each list gets its own adapter instance. An empty list simply renders no rows.
        rvitem.setAdapter(new SimpleItemRecyclerViewAdapter(itemList));
        rvrecipe.setAdapter(new SimpleItemRecyclerViewAdapter(receipeList));
    }

    /**
     * An inner, non-static class, so its click handlers can use the activity's context,
     * startActivity and checkOutletPin directly. Both lists use it, because every id is unique
     * across the two lists.
     */
    public class SimpleItemRecyclerViewAdapter extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> {

        /**
         * Keeps the list reference passed in; setUp never touches that list after handing it over.
         */
        final List<DummyModel> mValues;

        SimpleItemRecyclerViewAdapter(List<DummyModel> items) {
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_content, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The position is read from the holder at bind time and captured by the click
            // listener, which looks the entry up by it again when the row is tapped.
            final int pos = holder.getAdapterPosition();
            holder.mContentView.setText(mValues.get(pos).getText());
            // The more icon is shown on every row; nothing here hides it.
            holder.ivmore.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(v -> {

                // the menu entry's id selects the screen to open
                long id = mValues.get(pos).getId();
                // Ids 10, 15 and 16 open their screen directly. Ids 14, 18, 22 and 24 first
                // require the track-inventory value. Ids 19 to 22 go through the PIN dialog, and
                // ids 23 and 24 may show the send-to chooser first.
                if (id == 10) {
                    Intent i = new Intent(context, AddStockActivity.class);
                    i.setAction("add_stock");
                    startActivity(i);
                } else if (id == 14) {
                    // Track inventory must be exactly "true". Null or any other value shows the
                    // toast and opens nothing.
                    if (M.getTrackInventory(context) != null && M.getTrackInventory(context).equals("true")) {
                        Intent add_recipe_stock = new Intent(context, AddRecipeActivity.class);
                        add_recipe_stock.setAction("add_recipe");
                        startActivity(add_recipe_stock);
                    } else {
                        Toast.makeText(context, R.string.txt_disable_receipe_stock_add, Toast.LENGTH_SHORT).show();
                    }
                } else if (id == 15) {
                    Intent item_consumption = new Intent(context, ConsumptionActivity.class);
                    startActivity(item_consumption);
                } else if (id == 16) {
                    Intent recipe_consumption = new Intent(context, RecipeConsumptionActivity.class);
                    startActivity(recipe_consumption);
                } else if (id == 18) {
                    if (M.getTrackInventory(context) != null && M.getTrackInventory(context).equals("true")) {
                        Intent item_recipe_consumption = new Intent(context, ItemRecipeConsumptionActivity.class);
                        startActivity(item_recipe_consumption);
                    } else {
                        Toast.makeText(context, R.string.txt_disable_item_wise_receipe_consumtion, Toast.LENGTH_SHORT).show();
                    }
                } else if (id == 19) {
                    checkOutletPin("item");
                } else if (id == 20) {
                    checkOutletPin("recipe");
                } else if (id == 21) {
                    checkOutletPin("itemtransfer");
                } else if (id == 22) {
                    if (M.getTrackInventory(context) != null && M.getTrackInventory(context).equals("true")) {
                        checkOutletPin("recipetransfer");
                    } else {
                        Toast.makeText(context, getString(R.string.txt_disable_recipe_transfer), Toast.LENGTH_SHORT).show();
                    }
                } else if (id == 23) {
                    // When the value is "both", the user picks a destination. The request screen
                    // starts only from the dismiss listener, and only if the dialog left a
                    // non-empty tag, so closing it without a choice opens nothing. Any other
                    // value, null included, is passed straight through as the send_to extra.
                    String sends_to = M.retriveVal(M.key_POReqTo, context);
                    if (sends_to != null && sends_to.equals("both")) {
                        ChoosePOSend choosePOSend = new ChoosePOSend(context, InventoryMgmActivity.this);
                        choosePOSend.setOnDismissListener(dialog -> {
                            if (choosePOSend.tag != null && !choosePOSend.tag.isEmpty()) {
                                Intent request_stock = new Intent(context, AddStockActivity.class);
                                request_stock.setAction("request_stock");
                                request_stock.putExtra("send_to", choosePOSend.tag);
                                startActivity(request_stock);
                            }
                        });
                        choosePOSend.show();
                    } else {
                        Intent request_stock = new Intent(context, AddStockActivity.class);
                        request_stock.setAction("request_stock");
                        request_stock.putExtra("send_to", sends_to);
                        startActivity(request_stock);
                    }
                } else if (id == 24) {
                    // Same flow as id 23, but gated by track inventory and targeting
                    // AddRecipeActivity with action "request_recipe".
                    if (M.getTrackInventory(context) != null && M.getTrackInventory(context).equals("true")) {
                        String sends_to = M.retriveVal(M.key_POReqTo, context);
                        if (sends_to != null && sends_to.equals("both")) {
                            ChoosePOSend choosePOSend = new ChoosePOSend(context, InventoryMgmActivity.this);
                            choosePOSend.setOnDismissListener(dialog -> {
                                if (choosePOSend.tag != null && !choosePOSend.tag.isEmpty()) {
                                    Intent request_recipe_stock = new Intent(context, AddRecipeActivity.class);
                                    request_recipe_stock.setAction("request_recipe");
                                    request_recipe_stock.putExtra("send_to", choosePOSend.tag);
                                    startActivity(request_recipe_stock);
                                }
                            });
                            choosePOSend.show();
                        } else {
                            Intent request_recipe_stock = new Intent(context, AddRecipeActivity.class);
                            request_recipe_stock.setAction("request_recipe");
                            request_recipe_stock.putExtra("send_to", sends_to);
                            startActivity(request_recipe_stock);
                        }
                    } else {
                        Toast.makeText(context, R.string.txt_disable_receipe_stock_add, Toast.LENGTH_SHORT).show();
                    }

                } else if (id == 26 || id == 27) {
                    Intent accept = new Intent(context, POListActivity.class);
                    accept.putExtra("stockType", id == 26 ? "recipe" : "item");
                    accept.putExtra("action", "accept");
                    startActivity(accept);
                } else if (id == 28 || id == 29) {
                    Intent history = new Intent(context, POListActivity.class);
                    history.putExtra("stockType", id == 29 ? "recipe" : "item");
                    history.putExtra("action", "history");
                    startActivity(history);
                }


            });
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        /**
         * Every row hides the subcontent view, and nothing in this adapter sets its text, so only
         * the main label is visible.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView mContentView, tvdesc;
            LinearLayout llrow;
            ImageView ivmore;

            ViewHolder(View view) {
                super(view);

                mContentView = view.findViewById(R.id.content);
                tvdesc = view.findViewById(R.id.subcontent);
                tvdesc.setVisibility(View.GONE);
                llrow = view.findViewById(R.id.llrow);
                ivmore = view.findViewById(R.id.ivmore);
            }
        }
    }

    /**
     * Maps the tag to one of four screens and starts it only from inside the callback handed to
     * setResult. An unmatched tag makes the callback do nothing. Callers pass "item", "recipe",
     * "itemtransfer" or "recipetransfer" for ids 19 to 22.
     */
    private void checkOutletPin(String value) {
        PinLoginDialog loginDialog = new PinLoginDialog(context);
        loginDialog.setResult(() -> {
            if (value.equals("item")) {
                startActivity(new Intent(context, ReconcileStockActivity.class));
            } else if (value.equals("recipe")) {
                startActivity(new Intent(context, ReconcileRecipeActivity.class));
            } else if (value.equals("itemtransfer")) {
                startActivity(new Intent(context, TransferStockActivity.class));
            } else if (value.equals("recipetransfer")) {
                startActivity(new Intent(context, TransferRecipeActivity.class));
            }
        });
        loginDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button; super still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


}
