/*
 * Admin dashboard for one outlet: a grid of tiles, chosen by plan, brand and role, each leading to
 * another screen. onCreate locks the orientation, sizes the grid, builds the tiles through
 * setMenu, fills the heading from the stored restaurant name and business id, and copies the
 * restaurant ids used later by getCuisine. DrawerAdapter's click handler switches on each tile's
 * numeric id. The ids open settings, PIN-guarded reports, the item master behind an outlet login,
 * inventory, profile, account or barcode printing, which first downloads cuisines when no dishes
 * are stored. A contact link opens a chat URL and falls back to an in-app query dialog sent
 * through sendQuery.
 */
package com.brileno.royalpos;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.dialog.OutletLoginDialog;
import com.brileno.royalpos.dialog.PinLoginDialog;
import com.brileno.royalpos.drawer.DummyModel;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.helper.PlanHelper;
import com.brileno.royalpos.inventory.InventoryMgmActivity;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.RestaurantPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.ordermaster.itemmaster.ItemListActivity;
import com.brileno.royalpos.ordermaster.report.ReportListActivity;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AuthenticationAPI;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OutletDashboard extends AppCompatActivity implements View.OnClickListener {
    String TAG = OutletDashboard.this.getClass().getSimpleName();
    RecyclerView rvmenu;
    Context context;
    /**
     * Copied from stored values at the end of onCreate and read only by getCuisine; the other
     * calls read M directly.
     */
    String runiqueid, restaurantid;
    TextView tvheading, tvsubtitle;
    ConnectionDetector connectionDetector;
    /**
     * Kept as a field so the dismiss listener can read its isLogin flag after the dialog closes.
     */
    OutletLoginDialog dialog1;
    TextView tvcontactus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConst.isPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_outlet_dashboard);
        context = this;
        connectionDetector = new ConnectionDetector(context);
        MemoryCache memoryCache = new MemoryCache();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DimenHelper dimenHelper = new DimenHelper();
        tvheading = findViewById(R.id.tvheading);
        tvsubtitle = findViewById(R.id.tvsubtitle);
        tvsubtitle.setVisibility(View.GONE);
        tvcontactus = findViewById(R.id.tvcontactus);
        rvmenu = findViewById(R.id.rvmenu);

        // Provisional 3-column layout; setMenu replaces it with a span based on orientation.
        rvmenu.setLayoutManager(new GridLayoutManager(context, 3));
        // Width comes from DimenHelper.getWidth with the "max" key, while the height wraps the
        // tiles.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimenHelper.getWidth(this, context, "max"),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rvmenu.setLayoutParams(params);

        setMenu();

        // With a non-blank name the heading is the upper-cased admin label, a hyphen and the name,
        // e.g. "ADMIN-Main Street" if the label reads "Admin"; the subtitle becomes visible only
        // when a non-empty business id is stored, otherwise it stays GONE from above.
        if (M.getRestName(this).trim().length() > 0) {
            tvheading.setText(String.format("%s-%s", getString(R.string.txt_admin).toUpperCase(), M.getRestName(this)));
            if (M.retriveVal(M.businessId, context) != null && !M.retriveVal(M.businessId, context).isEmpty()) {
                tvsubtitle.setText(String.format("%s:%s", getString(R.string.business_id), M.retriveVal(M.businessId, context)));
                tvsubtitle.setVisibility(View.VISIBLE);

            }
        } else {
            tvheading.setText("");
        }
        // Read after setMenu; these two fields are needed only once a tile click reaches
        // getCuisine.
        restaurantid = M.getRestID(this);
        runiqueid = M.getRestUniqueID(this);

        tvcontactus.setOnClickListener(this);
    }

    /**
     * Builds the tiles in display order; the first DummyModel argument is the id matched in
     * onBindViewHolder's click handler, so a new tile needs a matching branch there.
     */
    private void setMenu() {
        PlanHelper planHelper = new PlanHelper();
        // True when the plan hides barcode printing, which drops tile 25 below.
        boolean hideLabel = planHelper.isHide(PlanHelper.barcode_print, context);
        List<DummyModel> modelList = new ArrayList<>();
        // When checkschmitten is true the grid gets just two tiles: reports (7) and logout (12).
        if (AppConst.checkschmitten(context)) {
            modelList.add(new DummyModel(7, "", getString(R.string.item_reports), R.drawable.report, getString(R.string.menu_tooltip_reports)));
            modelList.add(new DummyModel(12, "", getString(R.string.item_logout), R.drawable.logout, getString(R.string.menu_tooltip_dashboardlogout)));

        } else {
            // The account tile (13) needs a non-null plan id other than "3" and a brand id other
            // than "schmi194"; that same brand id also removes profile, settings and item master.
            if (M.getPlanid(context) != null && !M.getPlanid(context).equals("3") && !M.getBrandId(context).equals("schmi194")) {
                modelList.add(new DummyModel(13, "", getString(R.string.myaccount), R.drawable.account, getString(R.string.menu_tooltip_myaccount)));
            }
            if (!M.getBrandId(context).equals("schmi194")) {
                modelList.add(new DummyModel(17, "", getString(R.string.item_profile), R.drawable.profile, getString(R.string.menu_tooltip_profile)));
                modelList.add(new DummyModel(6, "", getString(R.string.txt_settings), R.drawable.setting, getString(R.string.menu_tooltip_dashboard_settings)));
            }
            modelList.add(new DummyModel(7, "", getString(R.string.item_reports), R.drawable.report, getString(R.string.menu_tooltip_reports)));
            if (!M.getBrandId(context).equals("schmi194")) {
                // Item master (9) additionally requires M.isItemMaster to be true.
                if (M.isItemMaster(context)) {
                    modelList.add(new DummyModel(9, "", getString(R.string.item_master), R.drawable.list, getString(R.string.menu_tooltip_item_master)));
                }
            }
            if (!AppConst.checkschmitten(context)) {
                // Inventory tile (27) opens InventoryMgmActivity.
                modelList.add(new DummyModel(27, "", getString(R.string.inventory), R.drawable.cart, getString(R.string.group_inventory)));
            }
            if (!hideLabel) {
                modelList.add(new DummyModel(25, "", getString(R.string.barcode_print), R.drawable.print, ""));
            }
            // Logout (12) appears only when no waiter id is stored (null or empty); a waiter
            // leaves through back instead, see onBackPressed.
            if (M.getWaiterid(context) == null || M.getWaiterid(context).isEmpty()) {
                modelList.add(new DummyModel(12, "", getString(R.string.item_logout), R.drawable.logout, getString(R.string.menu_tooltip_dashboardlogout)));
            }
        }

        DrawerAdapter adapter = new DrawerAdapter(modelList, context);
        // Overrides the 3 columns from onCreate: 2 in portrait, 3 otherwise. E.g. 7 tiles in
        // portrait give 4 rows, the last holding one tile.
        int span = 3;
        if (AppConst.isPortrait(OutletDashboard.this)) {
            span = 2;
        }
        GridLayoutManager landscape = new GridLayoutManager(this, span);
        rvmenu.setLayoutManager(landscape);
        rvmenu.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Builds a chat link from AppConst.whatsappnum and a URL-encoded greeting with the brand
        // name (Uri.encode turns spaces into %20); if starting the view intent throws, e.g.
        // because no installed app handles the link, the catch shows the contact dialog instead.
        if (v == tvcontactus) {
            try {
                String url = "https://api.whatsapp.com/send?phone=" + AppConst.whatsappnum + "&text=" + Uri.encode("Hello, I am from " + M.getBrandName(context));
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(i);
            } catch (Exception e) {
                final Dialog dialogc = new Dialog(context);
                dialogc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogc.setContentView(R.layout.dialog_contact_us);

                // Keeps the keyboard open while the dialog shows, and stretches the dialog to full
                // width.
                dialogc.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                dialogc.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                final TextView btnsubmit = dialogc.findViewById(R.id.btnsubmit);
                ImageView ivclose = dialogc.findViewById(R.id.ivclose);
                final EditText etquery = dialogc.findViewById(R.id.etquery);
                etquery.setTypeface(AppConst.font_regular(context));

                TextInputLayout til1 = dialogc.findViewById(R.id.til1);

                til1.setTypeface(AppConst.font_regular(context));

                // A blank or whitespace-only query gets a field error and sends nothing; otherwise
                // the untrimmed text is sent with the dialog, so sendQuery can close it on
                // success.
                btnsubmit.setOnClickListener(view -> {
                    if (etquery.getText().toString().trim().length() == 0)
                        etquery.setError(getString(R.string.write));
                    else {
                        sendQuery(etquery.getText().toString(), dialogc);
                    }
                });
                ivclose.setOnClickListener(view -> dialogc.dismiss());
                dialogc.show();
                e.printStackTrace();

            }
        }
    }

    /**
     * Posts the contact query with the stored restaurant ids; the dialog closes only when the
     * server reports success 1, so on failure the text stays for another try; offline it only
     * shows a toast.
     */
    private void sendQuery(String query, Dialog dialogc) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(this);

            APIServiceHeader.createService(context, AuthenticationAPI.class)
                    .sendQuery(M.getRestID(context), M.getRestUniqueID(context), query).enqueue(new Callback<SuccessPojo>() {

                @Override
                public void onResponse(@NonNull Call<SuccessPojo> call, @NonNull Response<SuccessPojo> response) {
                    // Hidden first on every response; a failed HTTP status or a null body then
                    // shows nothing further.
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo successPojo = response.body();
                        if (successPojo != null) {
                            if (successPojo.getSuccess() == 1) {

                                M.showToast(context, getString(R.string.requestsent));
                                dialogc.dismiss();
                            } else {
                                M.showToast(context, getString(R.string.queryfailed));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<SuccessPojo> call, @NonNull Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    /**
     * Builds a RestaurantPojo from the stored id, name and unique id and puts it in the static
     * AppConst.restaurant rather than in intent extras, so it has to be set before
     * ReportListActivity starts.
     */
    private void openReport() {
        RestaurantPojo restaurantPojo = new RestaurantPojo();
        restaurantPojo.setId(M.getRestID(this));
        restaurantPojo.setName(M.getRestName(this));
        restaurantPojo.setRest_unique_id(M.getRestUniqueID(this));
        Intent intent = new Intent(this, ReportListActivity.class);
        AppConst.restaurant = restaurantPojo;
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin_main, menu);
        // Forces the settings item visible whatever the menu resource sets.
        menu.findItem(R.id.item_setting).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share sends AppConst.share as plain text through a system chooser; settings opens
        // SettingsActivity.
        if (item.getItemId() == R.id.item_share) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, AppConst.share);
            startActivity(Intent.createChooser(intent, getString(R.string.share_using)));
        } else if (item.getItemId() == R.id.item_setting) {
            startActivity(new Intent(context, SettingsActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads the cuisine list and replaces the local table: all rows are deleted, then each is
     * added, so an empty list leaves it empty and a null body leaves it untouched.
     */
    private void getCuisine() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, CuisineDishAPI.class).getCuisines(restaurantid, runiqueid)
                    .enqueue(new Callback<List<CuisineListPojo>>() {
                        @Override
                        public void onResponse(@NonNull Call<List<CuisineListPojo>> call, @NonNull Response<List<CuisineListPojo>> response) {
                            if (response.isSuccessful()) {
                                M.hideLoadingDialog();
                                List<CuisineListPojo> list = response.body();
                                if (list != null) {
                                    DBCusines db = new DBCusines(context);
                                    db.deleteallcuisine();
                                    for (CuisineListPojo cuisineListPojo : list) {
                                        db.addCusines(cuisineListPojo);
                                    }
                                }

                                // Any successful response opens barcode printing, even one with a
                                // null body; failed calls only close the dialog.
                                Intent barcodePrint = new Intent(context, BarcodePrintActivity.class);
                                startActivity(barcodePrint);
                            } else {
                                M.hideLoadingDialog();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<List<CuisineListPojo>> call, @NonNull Throwable t) {
                            M.hideLoadingDialog();
                        }
                    });

        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Renders the tiles from setMenu and turns each click into navigation according to the tile's
     * id.
     */
    public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<DummyModel> mDrawerItems;
        Context context;
        /**
         * Collects row views in bind order; getView returns one by that index.
         */
        List<View> childList;

        public DrawerAdapter(List<DummyModel> drawerItems, Context context) {
            this.context = context;
            mDrawerItems = drawerItems;
            childList = new ArrayList<>();
        }

        public View getView(int view) {
            return childList.get(view);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_main_row, parent, false);

            return new ViewHolderPosts(itemView);

        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            final ViewHolderPosts holderPosts = (ViewHolderPosts) holder;
            // Each bind captures its own menuItem, so a recycled holder gets a new listener for
            // the tile now shown.
            final DummyModel menuItem = mDrawerItems.get(position);
            holderPosts.icon.setImageResource(menuItem.getIconRes());
            holderPosts.title.setText(menuItem.getText());
            childList.add(holderPosts.llrow);

            holderPosts.llrow.setOnClickListener(v -> {
                // Clicks the inner llanim view first, so its click feedback runs before navigation
                // starts.
                holderPosts.llanim.performClick();
                if (menuItem.getId() == 6) {
                    Intent intent1 = new Intent(OutletDashboard.this, ChangePasswordActivity.class);
                    startActivity(intent1);
                } else if (menuItem.getId() == 7) {
                    // Reports need a PIN only when the stored status is exactly "enable"; the
                    // dialog checks against the stored report PIN and calls openReport through
                    // setResult. Null or any other value opens reports directly.
                    String pin_status = M.retriveVal(M.pin_status_report, context);
                    if (pin_status != null && pin_status.equals("enable")) {
                        PinLoginDialog pinLoginDialog = new PinLoginDialog(context);
                        pinLoginDialog.setResultPin(M.retriveVal(M.pin_report, context));
                        pinLoginDialog.setResult(() -> openReport());
                        pinLoginDialog.show();
                    } else {
                        openReport();
                    }
                } else if (menuItem.getId() == 9) {
                    // When M.getPin is true the outlet login dialog must succeed first; on
                    // dismissal isLogin decides whether to leave for ItemListActivity, so closing
                    // without login keeps the dashboard.
                    if (M.getPin(OutletDashboard.this.context)) {
                        dialog1 = new OutletLoginDialog(OutletDashboard.this.context, OutletDashboard.this, M.getRestName(OutletDashboard.this.context),
                                M.getRestUserName(OutletDashboard.this.context));
                        dialog1.setOnDismissListener(dialog -> {
                            if (dialog1.isLogin) {
                                ItemListActivity.isGuide = false;
                                Intent intent1 = new Intent(OutletDashboard.this.context, ItemListActivity.class);
                                // Finishing before starting removes the dashboard from the back
                                // stack, so ItemListActivity replaces it.
                                finish();
                                startActivity(intent1);
                            }

                        });
                        dialog1.show();
                    } else {
                        ItemListActivity.isGuide = false;
                        Intent intent1 = new Intent(OutletDashboard.this.context, ItemListActivity.class);
                        finish();
                        startActivity(intent1);
                    }
                } else if (menuItem.getId() == 11) {
                    Intent intent1 = new Intent(OutletDashboard.this.context, GuideActivity.class);
                    startActivity(intent1);
                } else if (menuItem.getId() == 12) {
                    // Logout returns to MainActivity with no transition animation and finishes the
                    // dashboard.
                    Intent i = new Intent(OutletDashboard.this, MainActivity.class);
                    finish();
                    startActivity(i);
                    overridePendingTransition(0, 0);

                } else if (menuItem.getId() == 13) {
                    Intent orderHistory = new Intent(context, MyAccount.class);
                    // MyAccount receives the action "showAccount" on its intent.
                    orderHistory.setAction("showAccount");
                    startActivity(orderHistory);
                } else if (menuItem.getId() == 17) {
                    Intent restProfile = new Intent(context, ProfileActivity.class);
                    startActivity(restProfile);
                } else if (menuItem.getId() == 25) {

                    // With dishes already stored locally, printing opens at once; with none,
                    // getCuisine refreshes the cuisines first and then opens it.
                    DBDishes dbDishes = new DBDishes(context);
                    int count = dbDishes.getDishCount();
                    if (count > 0) {
                        Intent barcodePrint = new Intent(context, BarcodePrintActivity.class);
                        startActivity(barcodePrint);
                    } else {
                        getCuisine();
                    }

                } else if (menuItem.getId() == 27) {

                    Intent inventoryIdeal = new Intent(context, InventoryMgmActivity.class);
                    startActivity(inventoryIdeal);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDrawerItems.size();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the stable id, and getItemViewType returns 1 for every row,
            // so one holder type serves all tiles.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        /**
         * Caches the icon, title, row and animation views from drawer_main_row, so binding needs
         * no lookups.
         */
        public class ViewHolderPosts extends RecyclerView.ViewHolder {
            TextView title;
            ImageView icon;
            LinearLayout llrow, llanim;

            public ViewHolderPosts(View v) {
                super(v);
                icon = v.findViewById(R.id.ivicon);
                title = v.findViewById(R.id.title);
                llrow = v.findViewById(R.id.llrow);
                llanim = v.findViewById(R.id.llanim);

            }
        }

    }


    @Override
    public void onBackPressed() {
        // With a waiter logged in, back only closes this screen; otherwise it behaves like the
        // logout tile and reopens MainActivity.
        if (M.getWaiterid(context) != null && !M.getWaiterid(context).isEmpty()) {
            finish();
        } else {
            Intent i = new Intent(OutletDashboard.this, MainActivity.class);
            finish();
            startActivity(i);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
