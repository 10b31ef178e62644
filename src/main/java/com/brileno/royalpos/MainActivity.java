/*
 * Runs the point-of-sale dashboard. On creation it fixes the screen orientation, tags crash and
 * analytics reports, builds a grid of menu tiles from the outlet type, plan and brand, and starts
 * background requests. getCount asks the server whether the outlet has any data. Depending on the
 * answer it either offers an empty-data dialog or calls setData, which fetches at most one empty
 * local table per call, trying cuisines, then dishes, then payment types. getPreferncesData checks
 * membership status and falls back to checkMembership, which compares a stored expiry date with
 * today. Tile taps in the inner DrawerAdapter open other screens, often through getWaiters, which
 * fills the local waiter table and passes a filtered list to WaiterListActivity through its static
 * field.
 */
package com.brileno.royalpos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brileno.royalpos.database.DBCombo;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.database.DBModifier;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.database.DBPreferences;
import com.brileno.royalpos.database.DBWaiter;
import com.brileno.royalpos.dialog.OutletLoginDialog;
import com.brileno.royalpos.dialog.PermissionDialog;
import com.brileno.royalpos.dialog.alertdialog.CustomAlertDialog;
import com.brileno.royalpos.drawer.DummyModel;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.helper.PlanHelper;
import com.brileno.royalpos.helper.RoleHelper;
import com.brileno.royalpos.localnetwork.CDSActivity;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.DataPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.MembershipPojo;
import com.brileno.royalpos.model.Modifier_cat;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.Waiter;
import com.brileno.royalpos.ordermaster.itemmaster.ItemListActivity;
import com.brileno.royalpos.selftoken.WelcomeActivity;
import com.brileno.royalpos.ui.AppRater;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AuthenticationAPI;
import com.brileno.royalpos.webservices.CuisineDishAPI;
import com.brileno.royalpos.webservices.DataAPI;
import com.brileno.royalpos.webservices.OrderAPI;
import com.brileno.royalpos.webservices.WaiterAPI;

import dev.sytanex.localnet.ClientService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick method serves the contact, quote, portrait and landscape views, which onCreate
 * registers with this activity as their listener.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    String TAG = "MainActivity";
    Button tvcontactus;
    RecyclerView rvmenu;
    TextView tvheading,tvsubtitle,tvportrait,tvlandscape;
    Button btnquote;
    Context context;
    String restaurantid, runiqueid;
    ConnectionDetector connectionDetector;
    /**
     * True while the portrait layout is in force. Both onCreate and orientationUI set it from the
     * same AppConst.isPortrait check.
     */
    Boolean ismob = false;
    DateTimeFormat dateTimeFormat=new DateTimeFormat();
    FirebaseAnalytics mFirebaseAnalytics;
    PlanHelper planHelper;
    /**
     * Taken from the shared dateTimeFormat instance. checkMembership uses it to print the expiry
     * date in the expired-membership dialog.
     */
    SimpleDateFormat dtfmt = dateTimeFormat.ddMMMyyyy;
    /**
     * Before Android 12, Bluetooth scanning needs location permission, so this coarse and fine
     * location pair is what gets requested there.
     */
    private static final String[] BLE_PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * On API 31 (S) and later, Bluetooth scanning and connecting are separate runtime permissions,
     * and this set replaces the location pair.
     */
    private static final String[] ANDROID_12_BLE_PERMISSIONS = new String[]{Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_CONNECT};

    /**
     * Picks the permission set by SDK level and asks for it under the caller's request code. For
     * example, an API 33 device is asked for BLUETOOTH_SCAN and BLUETOOTH_CONNECT, and an API 29
     * device for the two location permissions.
     */
    public static void requestBlePermissions(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            ActivityCompat.requestPermissions(activity, ANDROID_12_BLE_PERMISSIONS,requestCode);
        else
            ActivityCompat.requestPermissions(activity, BLE_PERMISSIONS,requestCode);
    }

    // Permissions callback for the notification permission request; the result is not used.
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            });
    /**
     * Supplies the pixel widths used for the main layout and for every dialog this screen builds.
     * It must exist before orientationUI first runs.
     */
    DimenHelper dimenHelper;
    /**
     * Kept in a field so the dialog's own button callback can reach and dismiss it after
     * requesting the permissions.
     */
    PermissionDialog permissionDialog;

    /**
     * The order of steps matters here. The orientation is requested before setContentView. context
     * must be set before the reporting and database calls that read it. dimenHelper must be
     * created before orientationUI. restaurantid and runiqueid must be filled before getCount,
     * because getCount and getPaymentMode read those fields rather than fetching the ids again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the orientation before the layout is inflated. orientationUI repeats this same
        // check later, after the user taps the portrait or landscape toggle.
        if (AppConst.isPortrait(MainActivity.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ismob = true;
        } else {
            ismob = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_main);
        context = MainActivity.this;
        planHelper=new PlanHelper();
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Crash reports are tagged with the brand name and the restaurant name joined by a dash,
        // so reports from different outlets of one brand can be told apart.
        crashlytics.setUserId(M.getBrandName(context) + "-" + M.getRestName(context));
        // Records the default locale as a string, such as en_US, so crashes can be grouped by
        // language.
        crashlytics.setCustomKey("Language", "" + Locale.getDefault());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Collection is enabled explicitly, and a select_content event with the brand id and brand
        // name is logged each time this screen is created.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, M.getBrandId(context));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, M.getBrandName(context));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        connectionDetector = new ConnectionDetector(context);
        new MemoryCache();
        //Load Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A builder with no detections produces an empty policy. Setting it replaces any VM policy
        // installed earlier in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        DBCusines dbCusines = new DBCusines(context);
        dbCusines.checkField();
        tvheading = (TextView) findViewById(R.id.tvheading);
        tvsubtitle=findViewById(R.id.tvsubtitle);
        // The subtitle stays hidden unless a business id is found further down.
        tvsubtitle.setVisibility(View.GONE);
        tvcontactus=findViewById(R.id.tvcontactus);
        rvmenu=findViewById(R.id.rvmenu);
        // setMenu, called a few lines later, replaces this three-column manager with a two-column
        // grid.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        rvmenu.setLayoutManager(layoutManager);
        btnquote=findViewById(R.id.btnquote);
        btnquote.setTypeface(AppConst.font_medium(context));
        tvlandscape=findViewById(R.id.tvlandscape);
        tvportrait=findViewById(R.id.tvportrait);
        dimenHelper=new DimenHelper();
        // Must come after the toggle views and dimenHelper are set. It colours the toggles, sizes
        // llmain and may request the orientation again.
        orientationUI();
        setMenu();
        String restname = "";
        // With a non-blank restaurant name, the heading becomes the upper-cased dashboard label, a
        // dash and the name. The business id subtitle is shown only when that stored value is
        // neither null nor empty. With a blank name, the heading is cleared and the subtitle stays
        // hidden.
        if (M.getRestName(this).trim().length() > 0) {
            restname = M.getRestName(this);
            tvheading.setText((getString(R.string.txt_dashboard)).toUpperCase() + "-" + restname);
            if (M.retriveVal(M.businessId, context) != null && !M.retriveVal(M.businessId, context).isEmpty()) {
                tvsubtitle.setText(getString(R.string.business_id) + ":" + M.retriveVal(M.businessId, context));
                tvsubtitle.setVisibility(View.VISIBLE);
            }
        } else {
            tvheading.setText("");
        }
        AppRater.app_launched(this);
        restaurantid = M.getRestID(MainActivity.this);
        runiqueid = M.getRestUniqueID(MainActivity.this);
        // These two calls start independent network requests, and their callbacks may finish in
        // either order. Each one can open its own dialog.
        getCount();
        getPreferncesData();
        tvcontactus.setOnClickListener(this);
        btnquote.setOnClickListener(this);
        tvportrait.setOnClickListener(this);
        tvlandscape.setOnClickListener(this);
        // Shown only while the first-time flag is set. Skip and Start tutorial both clear the
        // flag, so the prompt appears once. Only Start tutorial opens GuideActivity.
        if (M.isFirstTime(context)) {
            CustomAlertDialog alertDialog = new CustomAlertDialog(context, this, context.getString(R.string.alert_help_guide));
            alertDialog.setButton(context.getString(R.string.btn_skip), context.getString(R.string.start_tutorial), null);
            alertDialog.setBtnClick(view -> {
                M.setFirstTime(false, context);
                alertDialog.dismiss();
            }, view -> {
                M.setFirstTime(false, context);
                alertDialog.dismiss();
                startActivity(new Intent(context, GuideActivity.class));
            }, null);
            alertDialog.show();
        }
        // The permission requests run one after another: notifications through the launcher first,
        // then Bluetooth under request code 1002222.
        askNotificationPermission();
        requestBlePermissions(this,1002222);
        //chk permission
        boolean granted=checkPermission();
        if (!granted) {
            permissionDialog=new PermissionDialog(context, permissionview -> {
                requestForSpecificPermission();
                permissionDialog.dismiss();
            });
            permissionDialog.show();
        }
        //request write storage permission when manage external storage is granted
        isPermissionGiven();
    }


    /**
     * Returns false after asking for WRITE_EXTERNAL_STORAGE, under request code 1, when
     * MANAGE_EXTERNAL_STORAGE is already granted. Otherwise it returns true and asks nothing.
     * onCreate ignores the returned value.
     */
    private boolean isPermissionGiven() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;
        } else {
            return true;
        }
    }

    /**
     * On API 33 and later it asks for the permission list held in AppConst.storge_permissions_33.
     * Below 33 it asks for read and write storage and the camera. Both cases use request code 101.
     * It then separately asks for notification permission under code 1 if that permission is not
     * yet granted.
     */
    private void requestForSpecificPermission() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //add permissions for 33 or later
            ActivityCompat.requestPermissions(this, AppConst.storge_permissions_33,
                    101);
        } else {
            //below 33
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 101);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }
    }

    /**
     * Returns true only when every required permission is granted. On API 33 and later that means
     * READ_MEDIA_IMAGES, CAMERA and POST_NOTIFICATIONS. Below 33 it means READ_EXTERNAL_STORAGE
     * and CAMERA. Before checking, it requests notification permission when that is denied.
     */
    private boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
        // For example, an API 34 device with camera and media granted but notifications denied
        // returns false, and onCreate then shows the permission dialog.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //add permissions for 33 or later
            int storage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
            int cameraperm = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int notification = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
            return storage == PackageManager.PERMISSION_GRANTED && cameraperm == PackageManager.PERMISSION_GRANTED && notification == PackageManager.PERMISSION_GRANTED;

        } else {
            //below 33
            int storage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int cameraperm = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            return storage == PackageManager.PERMISSION_GRANTED && cameraperm == PackageManager.PERMISSION_GRANTED;
        }


    }

    /**
     * Builds the tile list. Each DummyModel id selects an action in onBindViewHolder: 0 admin, 1
     * and 4 start order, 2 dine-in, 3 token orders, 5 kitchen, 12 logout, 13 customer display, 14
     * support, 15 barcode check, 16 self token. Example: outlet type 1, type 3, plan showing both
     * features gives start order, kitchen, customer display, dine-in, admin, support and logout.
     */
    private void setMenu() {
        // isHide returning true means the plan hides that feature. ishide controls the customer
        // display tile and isdine controls the dine-in tile.
        boolean ishide=planHelper.isHide(PlanHelper.cds,context);
        boolean isdine=planHelper.isHide(PlanHelper.dinein_online,context);
        List<DummyModel> list = new ArrayList<>();
        // Only outlet types 1 and 5 branch further on the value from M.getType. Outlet type 2 gets
        // a single start-order tile. Any other outlet type gets no ordering tile at all.
        if (M.retriveVal(M.key_outletType, context).equals("1")||M.retriveVal(M.key_outletType, context).equals("5")) {
            if (M.getType(context).equals("1")) {
                list.add(new DummyModel(4, "", getString(R.string.item_start_order), R.drawable.list, getString(R.string.tooltip_menu_startorder1)));
               // For this one brand id, type 1 shows only the start-order tile, without the
               // kitchen and customer display tiles.
               if (!M.getBrandId(context).equals("schmi194")) {
                   list.add(new DummyModel(5, "", getString(R.string.item_kitchen), R.drawable.kds, getString(R.string.tooltip_menu_kitchen)));
                   if (!ishide) {
                       list.add(new DummyModel(13, "", getString(R.string.item_cds), R.drawable.cds, getString(R.string.tooltip_menu_customer)));
                   }
               }
            } else if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
                // Types 2 and 4 differ only in the tooltip text. Both use id 1, which opens the
                // cashier list with subtype "other".
                if (M.getType(context).equals("2")) {
                    list.add(new DummyModel(1, "", getString(R.string.item_start_order), R.drawable.list, getString(R.string.tooltip_menu_startorder2)));
                } else {
                    list.add(new DummyModel(1, "", getString(R.string.item_start_order), R.drawable.list, getString(R.string.tooltip_menu_startorder4)));
                }
                // The customer display tile is also left out for self-token brands when the type
                // is 2 or 4.
                if (!ishide && !AppConst.selfTokenBrand(M.getBrandId(context))) {
                    list.add(new DummyModel(13, "", getString(R.string.item_cds), R.drawable.cds, getString(R.string.tooltip_menu_customer)));
                }
            } else if (M.getType(context).equals("3")) {
                list.add(new DummyModel(4, "", getString(R.string.item_start_order), R.drawable.list, getString(R.string.tooltip_menu_startorder3)));
                list.add(new DummyModel(5, "", getString(R.string.item_kitchen), R.drawable.kds, getString(R.string.tooltip_menu_kitchen)));
                if (!ishide) {
                    list.add(new DummyModel(13, "", getString(R.string.item_cds), R.drawable.cds, getString(R.string.tooltip_menu_customer)));
                }
                // Dine-in needs both the plan feature and an outlet type other than 5.
                if (!isdine && !M.retriveVal(M.key_outletType, context).equals("5")) {
                    list.add(new DummyModel(2, "", getString(R.string.item_dine_in), R.drawable.list, getString(R.string.tooltip_menu_dinein)));
                }
            }
        } else if (M.retriveVal(M.key_outletType, context).equals("2")) {
            list.add(new DummyModel(4, "", getString(R.string.item_start_order), R.drawable.list, getString(R.string.tooltip_menu_startorder3)));
        }

        // Tiles from here on are added in addition to the ordering tiles chosen above.
        if (M.isReceiptBarcode(context)) {
            list.add(new DummyModel(3, "", getString(R.string.item_token_orders), R.drawable.ic_orders, getString(R.string.menu_tooltip_tokenorders)));
        }
        if(AppConst.isTemple(M.getBrandId(context))){
            list.add(new DummyModel(15, "", "Check Barcode Order", R.drawable.ic_orders, getString(R.string.menu_tooltip_tokenorders)));
        }
        if(AppConst.selfTokenBrand(M.getBrandId(context))){
            list.add(new DummyModel(16, "", "Self Token System", R.drawable.ic_orders, ""));
        }
        // Outlet type 2 gets neither the admin tile nor the support tile.
        if(!M.retriveVal(M.key_outletType, context).equals("2")){
            list.add(new DummyModel(0, "", getString(R.string.item_admin), R.drawable.profile, getString(R.string.menu_tooltip_admin)));
            // Support is shown when no reseller is stored. Otherwise it is shown when the reseller
            // value is blank or "0", or when the brand is not a self-token brand. So only a
            // self-token brand with a real reseller value loses the support tile.
            if (M.getReseller(context) == null) {
                list.add(new DummyModel(14, "", getString(R.string.item_support), R.drawable.support, getString(R.string.tooltip_menu_support)));
            } else if (M.getReseller(context).trim().length() == 0 || M.getReseller(context).equals("0")
                    || !AppConst.selfTokenBrand(M.getBrandId(context))) {
                list.add(new DummyModel(14, "", getString(R.string.item_support), R.drawable.support, getString(R.string.tooltip_menu_support)));
            }
        }
        // Logout is added unconditionally, so it is always the last tile.
        list.add(new DummyModel(12, "", getString(R.string.item_logout), R.drawable.logout, getString(R.string.menu_tooltip_logout)));
        DrawerAdapter adapter = new DrawerAdapter(list, context);
        GridLayoutManager layoutManager = new GridLayoutManager(MainActivity.this, 2);
        rvmenu.setLayoutManager(layoutManager);
        rvmenu.setAdapter(adapter);
    }


    /**
     * Fetches only the first empty table per call, in the order cuisines, dishes, payment types.
     * For example, with cuisines stored and zero dishes, only getAllDishes runs, and empty payment
     * types wait for a later call.
     */
    public void setData() {
        DBCusines dbCusines = new DBCusines(MainActivity.this);
        DBDishes dbDishes = new DBDishes(MainActivity.this);
        DBPaymentType dbPaymentType=new DBPaymentType(MainActivity.this);
        if (dbCusines.getCuisineCount() <= 0) {
            getCuisine();
        } else if (dbDishes.getDishCount() <= 0) {
            getAllDishes();
        } else if(dbPaymentType.getTypeCount()<=0){
            getPaymentMode();
        }
    }


    /**
     * Views are matched by identity against the fields registered in onCreate. A click from any
     * other view does nothing.
     */
    @Override
    public void onClick(View view) {
        if(view==tvcontactus){
            //open WhatsApp chat, fall back to the query dialog
            try{
                String url = "https://api.whatsapp.com/send?phone="+ AppConst.whatsappnum +"&text="+Uri.encode("Hello, I am from "+M.getBrandName(context));
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                context.startActivity(i);
            }catch (Exception e){
                final Dialog queryDialog=new Dialog(context);
                queryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                queryDialog.setContentView(R.layout.dialog_contact_us);
                // The keyboard opens together with the dialog so the user can type the query at
                // once.
                queryDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                queryDialog.getWindow().setLayout(dimenHelper.getWidth(MainActivity.this,context), ViewGroup.LayoutParams.WRAP_CONTENT);

                final Button btnsubmit=queryDialog.findViewById(R.id.btnsubmit);
                btnsubmit.setTypeface(AppConst.font_medium(context));
                final ImageView ivclose=queryDialog.findViewById(R.id.ivclose);
                final EditText etquery=queryDialog.findViewById(R.id.etquery);
                etquery.setTypeface(AppConst.font_regular(context));
                final TextInputLayout til=queryDialog.findViewById(R.id.til1);
                til.setTypeface(AppConst.font_regular(context));
                TextView tvheading=queryDialog.findViewById(R.id.tvheading);
                tvheading.setText(context.getString(R.string.write_query));
                // Any earlier error is cleared first. A query of only whitespace shows the error
                // and is not sent.
                btnsubmit.setOnClickListener(view1 -> {
                    til.setError("");
                    if(etquery.getText().toString().trim().length()==0){
                        til.setError(getString(R.string.write));
                    }else{
                        // The dialog is handed over so sendQuery can close it only after the
                        // server reports success.
                        sendQuery(etquery.getText().toString(),queryDialog);
                    }

                });
                ivclose.setOnClickListener(view2 -> queryDialog.dismiss());

                queryDialog.show();
                e.printStackTrace();
            }



        }else if(view==btnquote){
            startActivity(new Intent(context,QuoteActivity.class));
        }else if(view==tvlandscape){
            // The choice is saved before orientationUI runs, so the portrait check inside it sees
            // the new value.
            M.saveVal(M.key_orientation,"landscape",context);
            orientationUI();
        }else if(view==tvportrait){
            M.saveVal(M.key_orientation,"portrait",context);
            orientationUI();
        }
    }
    /**
     * Highlights the selected toggle with the button colours and the medium font, and gives the
     * other toggle the accent colour and the regular font. It then locks the orientation.
     * Landscape here is fixed LANDSCAPE, whereas onCreate uses SENSOR_LANDSCAPE.
     */
    void orientationUI(){
        if (AppConst.isPortrait(MainActivity.this)) {
            tvportrait.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            tvlandscape.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
            tvportrait.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
            tvlandscape.setTextColor(context.getResources().getColor(R.color.primary_text));
            tvportrait.setTypeface(AppConst.font_medium(context));
            tvlandscape.setTypeface(AppConst.font_regular(context));
            ismob = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            tvportrait.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
            tvlandscape.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            tvportrait.setTextColor(context.getResources().getColor(R.color.primary_text));
            tvlandscape.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
            tvportrait.setTypeface(AppConst.font_regular(context));
            tvlandscape.setTypeface(AppConst.font_medium(context));
            ismob = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // llmain gets its minimum width from the "min" value and its width from the "max" value of
        // dimenHelper, with its height wrapping the content.
        LinearLayout llmain = (LinearLayout) findViewById(R.id.llmain);
        llmain.setMinimumWidth(dimenHelper.getWidth(MainActivity.this,context,"min"));
        llmain.setLayoutParams(new android.widget.LinearLayout.LayoutParams(dimenHelper.getWidth(MainActivity.this,context,"max"), android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));

    }

    /**
     * A non-empty local waiter table is used as is. When the table is empty and the device is
     * online, a successful non-empty reply replaces the table and opens the list. An empty or null
     * reply only shows a toast. An error reply, a failure, or being offline falls back to
     * AppConst.waiters when that list has entries. Offline with no fallback entries shows a
     * no-internet toast.
     */
    private void getWaiters(final String type, final String subtype) {
        DBWaiter dbWaiter = new DBWaiter(context);
        if (dbWaiter.getCounts() == 0) {
            if (connectionDetector.isConnectingToInternet()) {
                // The loading dialog covers only the network path, and both callbacks hide it
                // before doing anything else.
                M.showLoadingDialog(context);
                String restID = M.getRestID(context);
                String restuniqueID = M.getRestUniqueID(context);
                APIServiceHeader.createService(context, WaiterAPI.class).getWaiters(restID, restuniqueID).enqueue(new Callback<List<Waiter>>() {
                    @Override
                    public void onResponse(Call<List<Waiter>> call, Response<List<Waiter>> response) {
                        M.hideLoadingDialog();
                        if (response.isSuccessful()) {
                            List<Waiter> list = response.body();
                            if (list != null) {
                                if (list.size() > 0) {
                                    // The old rows are cleared only once a non-empty list has
                                    // arrived, so an empty reply leaves the table as it was.
                                    dbWaiter.deleteall();
                                    for (Waiter waiter : list) {
                                        dbWaiter.addwaiting(waiter);
                                    }
                                    setWaiterList(type, subtype);
                                } else {
                                    Toast.makeText(context, R.string.empty_userlist, Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(context, R.string.empty_userlist, Toast.LENGTH_SHORT).show();
                            }
                        } else{
                            // On an error reply with no fallback entries, nothing further happens
                            // and no list opens.
                            if (AppConst.waiters != null && AppConst.waiters.size() > 0) {
                                for (Waiter waiter : AppConst.waiters) {
                                    dbWaiter.addwaiting(waiter);
                                }
                                setWaiterList(type, subtype);
                            } }
                    }

                    @Override
                    public void onFailure(Call<List<Waiter>> call, Throwable t) {
                        M.hideLoadingDialog();
                        if (AppConst.waiters != null && AppConst.waiters.size() > 0) {
                            for (Waiter waiter : AppConst.waiters) {
                                dbWaiter.addwaiting(waiter);
                            }
                            setWaiterList(type, subtype);
                        } }
                });
            } else {
                if (AppConst.waiters != null && AppConst.waiters.size() > 0) {
                    for (Waiter waiter : AppConst.waiters) {
                        dbWaiter.addwaiting(waiter);
                    }
                    setWaiterList(type, subtype);
                } else {
                    Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            setWaiterList(type, subtype);
        }
    }

    /**
     * type1 "waiters" selects rows with iswaiter "no" under the cashier title. Any other type
     * selects "yes" rows under the kitchen manager title. For example, tile 3 with receipt
     * barcodes enabled calls getWaiterList("no", "true"), which filters to paid cashiers.
     */
    private void setWaiterList(String type1, String subtype) {
        if (WaiterListActivity.list == null)
            WaiterListActivity.list = new ArrayList<>();
        // The shared static list is emptied before this screen fills it, so WaiterListActivity
        // never sees the entries from an earlier pick.
        WaiterListActivity.list.clear();
        List<Waiter> tables = new ArrayList<>();
        DBWaiter dbWaiter = new DBWaiter(context);
        String title = "";
        String iswaiter = null;
        if (type1.equalsIgnoreCase("waiters")) {
            iswaiter = "no";
            title = context.getString(R.string.selectcashier);
        } else {
            iswaiter = "yes";
            title = getString(R.string.selectkitchenmanager);

        }
        // ispaid stays null, meaning no paid filter, unless receipt barcodes are enabled and the
        // subtype is allowpay.
        String ispaid = null;
        if (M.isReceiptBarcode(context)) {
            if (subtype.equalsIgnoreCase("allowpay")) {
                ispaid = "true";
            }
        }
        // the paid filter applies to cashiers only
        tables = dbWaiter.getWaiterList(iswaiter, type1.equalsIgnoreCase("waiters") ? ispaid : null);
        Intent intent = new Intent(context, WaiterListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("subtype", subtype);
        if (type1.equalsIgnoreCase("waiters")) {
            // This cast succeeds only if getWaiterList returns an ArrayList. Any other List type
            // would throw ClassCastException here.
            WaiterListActivity.list = (ArrayList<Waiter>) tables;
            startActivity(intent);
        } else {
            // An empty kitchen list shows a toast instead of opening the screen. A cashier list
            // opens even when it is empty.
            if (tables.size() == 0) {
                Toast.makeText(context, R.string.empty_kitchen_userlist, Toast.LENGTH_SHORT).show();
            } else {
                WaiterListActivity.list = (ArrayList<Waiter>) tables;
                startActivity(intent);
            }

        }
    }

    /**
     * Replaces all stored cuisines with the server list, but only when the body is non-null.
     * Failures are ignored, and nothing happens offline.
     */
    private void getCuisine() {
        if (connectionDetector.isConnectingToInternet()) {
            APIServiceHeader.createService(context, CuisineDishAPI.class).getCuisines(M.getRestID(context), M.getRestUniqueID(context)).enqueue(new Callback<List<CuisineListPojo>>() {
                @Override
                public void onResponse(Call<List<CuisineListPojo>> call, Response<List<CuisineListPojo>> response) {
                    if (response.isSuccessful()) {
                        List<CuisineListPojo> cuisines = response.body();
                        if (cuisines != null) {
                            DBCusines dbCusines = new DBCusines(context);
                            dbCusines.deleteallcuisine();
                            for (CuisineListPojo cuisineListPojo : cuisines) {
                                dbCusines.addCusines(cuisineListPojo);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<CuisineListPojo>> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Dishes, preferences, modifiers and combos are all deleted as soon as a successful reply
     * arrives, before the body is null-checked. A successful reply with a null body therefore
     * leaves all four tables empty.
     */
    private void getAllDishes() {
        if (connectionDetector.isConnectingToInternet()) {
            APIServiceHeader.createService1(context, CuisineDishAPI.class).getDishes(M.getRestID(context), M.getRestUniqueID(context)).enqueue(new Callback<List<DishPojo>>() {
                @Override
                public void onResponse(Call<List<DishPojo>> call, Response<List<DishPojo>> response) {
                    if (response.isSuccessful()) {
                        List<DishPojo> dishPojos = response.body();
                        DBDishes dbDishes = new DBDishes(context);
                        dbDishes.deleteallcuisine();
                        DBPreferences dbPreferences = new DBPreferences(context);
                        dbPreferences.deleteAllPre();
                        DBModifier dbModifier = new DBModifier(context);
                        dbModifier.deleteAllModi();
                        DBCombo dbCombo=new DBCombo(context);
                        dbCombo.deleteAllPre();
                        if (dishPojos != null) {
                            for (DishPojo dishPojo : dishPojos) {
                                // Every preference, add-on, modifier and combo row is stored under
                                // this dish id, which ties the child rows to their dish.
                                String did = dishPojo.getDishid();
                                dbDishes.addDishes(dishPojo);
                                // Preferences, their nested add-ons and modifier categories are
                                // stored only when preflag is "true" and a preference list is
                                // present. Add-ons go into the same preferences table as their
                                // parent preference.
                                if (dishPojo.getPreflag().equals("true") && dishPojo.getPre() != null) {
                                    for (PreModel preModel : dishPojo.getPre()) {
                                        dbPreferences.addPref(preModel, did);
                                        if (preModel.getAdd_ons_data() != null && !preModel.getAdd_ons_data().isEmpty()) {
                                            for (PreModel addons : preModel.getAdd_ons_data()) {
                                                dbPreferences.addPref(addons, did);
                                            }
                                        }
                                    }
                                    List<Modifier_cat> modifier_cats = dishPojo.getModifier_cat();
                                    if (modifier_cats != null) {
                                        for (Modifier_cat modifier_cat : modifier_cats) {
                                            dbModifier.check(modifier_cat, did);
                                        }
                                    }
                                }
                                //combo
                                if(dishPojo.getCombo_flag()!=null){
                                    if(dishPojo.getCombo_flag().equals("true")&&dishPojo.getCombo_item()!=null){
                                        for (ComboModel combo:dishPojo.getCombo_item()) {
                                            dbCombo.addcombo(combo,did);
                                        }
                                    }
                                }
                                //package
                                if(dishPojo.getPackage_flag()!=null){
                                    if(dishPojo.getPackage_flag().equals("true")&&dishPojo.getPackage_item()!=null){
                                        for (ComboModel combo:dishPojo.getPackage_item()) {
                                            dbCombo.addcombo(combo,did);
                                        }
                                    }
                                }


                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<DishPojo>> call, Throwable t) {
                }
            });
        }
    }
    /**
     * Uses the restaurantid and runiqueid fields, so it relies on onCreate having set them before
     * getCount led here. A non-null reply replaces the whole payment type table.
     */
    void getPaymentMode(){
        if (connectionDetector.isConnectingToInternet()) {
            APIServiceHeader.createService(context, OrderAPI.class).getPaymentMode(restaurantid, runiqueid).enqueue(new Callback<List<PaymentModePojo>>() {
                @Override
                public void onResponse(Call<List<PaymentModePojo>> call, Response<List<PaymentModePojo>> response) {
                    if (response.isSuccessful()) {
                        List<PaymentModePojo> paymentModePojos = response.body();
                        if (paymentModePojos != null) {
                            DBPaymentType dbPaymentType = new DBPaymentType(MainActivity.this);
                            dbPaymentType.deletealltype();
                            for (PaymentModePojo paymentModePojo : paymentModePojos) {
                                dbPaymentType.addType(paymentModePojo);
                            }

                        }
                    }
                }

                @Override
                public void onFailure(Call<List<PaymentModePojo>> call, Throwable t) {
                }
            });

        }
    }
    /**
     * The loading dialog is shown only when pDialog exists and is not already showing, and the
     * callbacks hide it only when it is showing. That avoids a second show or a stray hide.
     */
    void getCount() {
        if (connectionDetector.isConnectingToInternet()) {
            if(M.pDialog!=null && !M.pDialog.isShowing())
            {  M.showLoadingDialog(context); }

            APIServiceHeader.createService(context, DataAPI.class).getDataCount(restaurantid, runiqueid).enqueue(new Callback<DataPojo>() {
                @Override
                public void onResponse(Call<DataPojo> call, Response<DataPojo> response) {
                    if(M.pDialog!=null && M.pDialog.isShowing()) { M.hideLoadingDialog(); }
                    if (response.isSuccessful()) {
                        DataPojo dataPojo = response.body();
                        if (dataPojo != null) {
                            // A data_added value of "no", compared without regard to case, opens
                            // the full-screen empty-data dialog instead of syncing. Any other
                            // value, including a missing one, calls setData. A successful reply
                            // with a null body does neither.
                            if (dataPojo.getData_added() != null && dataPojo.getData_added().equalsIgnoreCase("no")) {
                                final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                dialog.setContentView(R.layout.dialog_empty_data);
                                dialog.setCanceledOnTouchOutside(true);
                                try {
                                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                    dialog.getWindow().setBackgroundDrawableResource(R.color.black_60);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Button btnyes = (Button) dialog.findViewById(R.id.btnyes);
                                btnyes.setTypeface(AppConst.font_regular(context));
                                Button btnno = (Button) dialog.findViewById(R.id.btnno);
                                btnno.setTypeface(AppConst.font_regular(context));
                                btnno.setOnClickListener(view -> dialog.dismiss());
                                // Yes closes the dialog, turns off guide mode for
                                // ItemListActivity, finishes this screen and opens the item list.
                                // No only closes the dialog.
                                btnyes.setOnClickListener(v -> {
                                    dialog.dismiss();
                                    ItemListActivity.isGuide = false;
                                    Intent I1 = new Intent(context, ItemListActivity.class);
                                    finish();
                                    startActivity(I1);
                                });
                                dialog.show();
                            } else {
                                setData();
                            }
                        }
                    } else {
                        // An error reply, a failure, or being offline all still run setData, so
                        // missing tables can be filled from the other endpoints.
                        setData();
                    }
                }

                @Override
                public void onFailure(Call<DataPojo> call, Throwable t) {
                    if(M.pDialog!=null && M.pDialog.isShowing()) { M.hideLoadingDialog(); }
                    setData();
                }
            });
        } else {
            M.showToast(context,getString(R.string.no_internet_error));
            setData(); }
    }


    /**
     * A success value of 1 shows a confirmation and closes the query dialog. Any other value shows
     * a failure toast and keeps the dialog open for another try. An error reply or a network
     * failure only hides the loading dialog.
     */
    private void sendQuery(String query,Dialog queryDialog) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(MainActivity.this);
            APIServiceHeader.createService(context, AuthenticationAPI.class)
                    .sendQuery(M.getRestID(context), M.getRestUniqueID(context), query).enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo successPojo = response.body();
                        if (successPojo != null)
                            if (successPojo.getSuccess() == 1) {
                                M.showToast(context,getString(R.string.requestsent));
                                queryDialog.dismiss();
                            }else{
                                M.showToast(context,getString(R.string.queryfailed));
                            }
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        }else{
            M.showToast(context,getString(R.string.no_internet_error));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_admin_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Share sends AppConst.share as plain text through a chooser. Other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, AppConst.share);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back asks for confirmation instead of closing at once. Yes finishes this screen and sends
     * the user to the home screen, and No leaves everything unchanged.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this, R.style.AlertDialogCustom).setTitle(R.string.txt_really_exit)
                .setMessage(getString(R.string.exit_msg))
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    finish();
                    startActivity(intent);
                }).create().show();
    }

    /**
     * On a successful reply the expiry date and the PO approval setting are saved first. An
     * "inactive" status then opens the inactive dialog and skips the expiry check. Otherwise
     * checkMembership runs only when membership_expires is "yes". An error reply, a failure, or
     * being offline all run checkMembership against the stored expiry.
     */
    void getPreferncesData() {
        if (connectionDetector.isConnectingToInternet()) {
            APIServiceHeader.createService(context, AuthenticationAPI.class).checkMembership(M.getRestID(context), M.getRestUniqueID(context),
                            M.getRestUserName(context))
                    .enqueue(new Callback<MembershipPojo>() {
                                 @Override
                                 public void onResponse(Call<MembershipPojo> call, Response<MembershipPojo> response) {
                                     if (response.isSuccessful()) {
                                         final MembershipPojo pref = response.body();
                                         if (pref != null) {
                                             M.setExpiry(pref.getMembership_end_date(), context);
                                             M.saveVal(M.key_POApproval, pref.getPo_stock_approval(), context);
                                             if (pref.getStatus() != null && pref.getStatus().equals("inactive")) {
                                                 Dialog dialog = new Dialog(context);
                                                 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                 dialog.setContentView(R.layout.dialog_inactive_rest);
                                                 dialog.getWindow().setLayout(dimenHelper.getWidth(MainActivity.this,context), LinearLayout.LayoutParams.WRAP_CONTENT);
                                                 TextView btncancel = dialog.findViewById(R.id.btncancel);
                                                 TextView btnok = dialog.findViewById(R.id.btnok);
                                                 // Cancel logs the outlet out and closes the
                                                 // dashboard. OK opens an email chooser with the
                                                 // restaurant name in the subject line.
                                                 btncancel.setOnClickListener(view -> {
                                                     dialog.dismiss();
                                                     M.logOut(context);
                                                     finish();
                                                 });
                                                 btnok.setOnClickListener(view -> {
                                                     // email msg
                                                     Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                                     emailIntent.setType("text/plain");
                                                     emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"admin@company.example"});
                                                     emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, M.getRestName(context) + " " + getString(R.string.txt_inactive));
                                                     emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

                                                     startActivity(Intent.createChooser(emailIntent, getString(R.string.txt_choose)));
                                                     dialog.dismiss();
                                                 });
                                                 dialog.show();
                                             } else {
                                                 if (pref.getMembership_expires() != null && pref.getMembership_expires().equalsIgnoreCase("yes")) {
                                                     checkMembership();
                                                 }
                                             }
                                         }
                                     }else{
                                         checkMembership();
                                     }
                                 }


                                 @Override
                                 public void onFailure(Call<MembershipPojo> call, Throwable t) {
                                     checkMembership();
                                 }
                             }
                    );
        } else {
            checkMembership();
            Toast.makeText(MainActivity.this, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses the stored expiry in yyyyMMdd form and shows the expired dialog when today is not
     * before it. An expiry equal to today's date parses to midnight, and the current time is not
     * before midnight, so the dialog already appears on the expiry day. A blank or missing expiry
     * shows nothing.
     */
    private void checkMembership() {
        //check membership expired or not
        String membership = M.getExpiry(context);
        if (membership != null && membership.trim().length() > 0) {
            Date expire = dateTimeFormat.convertStringToDate(membership, dateTimeFormat.yyyyMMdd);
            Date today = new Date();
            if (!today.before(expire)) {
                Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_membership);
                dialog.getWindow().setLayout(dimenHelper.getWidth(MainActivity.this,context), LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView txt = dialog.findViewById(R.id.txt);
                txt.setText(getString(R.string.txt_membership_expire) + "\n" + dtfmt.format(expire));
                TextView btnskip = dialog.findViewById(R.id.btnskip);
                TextView btnok = dialog.findViewById(R.id.btnok);
                // OK finishes the dashboard and opens MyAccount. Skip only closes the dialog.
                btnok.setOnClickListener(view -> {
                    dialog.dismiss();
                    Intent mainIntent = new Intent(context, MyAccount.class);
                    finish();
                    startActivity(mainIntent);
                });
                btnskip.setOnClickListener(view -> dialog.dismiss());
                // This can run from a network callback after the activity has started finishing,
                // and showing a dialog on a finishing activity is skipped.
                if (!((MainActivity) context).isFinishing())
                    dialog.show();
            }

        }
    }

    /**
     * Hides a loading dialog left by an unfinished request so it is not still attached to the
     * destroyed window.
     */
    @Override
    protected void onDestroy() {
        if(M.pDialog!=null && M.pDialog.isShowing()) { M.hideLoadingDialog(); }
        super.onDestroy();
    }
    /**
     * An inner class, so its click handlers can call this activity's getWaiters, finish and
     * startActivity directly.
     */
    public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<DummyModel> mDrawerItems;
        Context context;
        /**
         * Row views are appended each time a row is bound, so an index into childList counts
         * bindings, not adapter positions.
         */
        List<View> childList;

        public DrawerAdapter(List<DummyModel> mDrawerItems, Context ctx) {
            this.context = ctx;
            this.mDrawerItems = mDrawerItems;
            childList = new ArrayList<>();
        }
        public View getView(int position) {
            return childList.get(position);
        }
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.drawer_main_row, parent, false);
            return new ViewHolderPosts(v);
        }

        /**
         * Each position gets its own view type, so RecyclerView never reuses one tile's holder for
         * a different position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            final ViewHolderPosts vh = (ViewHolderPosts) holder;
            final DummyModel model = mDrawerItems.get(position);
            vh.icon.setImageResource(model.getIconRes());
            vh.title.setText(model.getText());
            childList.add(vh.llrow);
            vh.llrow.setOnClickListener(v -> {
                // Fires any click behaviour set on the inner llanim view before acting on the
                // tile.
                vh.llanim.performClick();
                // The admin tile asks for the outlet password when a PIN is set, and navigates
                // only if the dialog closed with isLogin true. Without a PIN it opens
                // OutletDashboard at once. Either way the dashboard is finished.
                if (model.getId() == 0) {
                    if (M.getPin(context)) {
                        OutletLoginDialog dialog=new OutletLoginDialog(context, MainActivity.this, getString(R.string.outletpassword),M.getRestUserName(context));
                        dialog.setOnDismissListener(dialogInterface -> {
                            if(dialog.isLogin){
                                Intent mainIntent = new Intent(context, OutletDashboard.class);
                                finish();
                                startActivity(mainIntent);
                            }

                        });

                        dialog.show();
                    } else {
                        Intent mainIntent = new Intent(context, OutletDashboard.class);
                        finish();
                        startActivity(mainIntent);
                    }
                } else if (model.getId() == 1) {
                    M.setView(RoleHelper.takeaway,context);
                    getWaiters("waiters", "other");
                } else if (model.getId() == 2) {
                    M.setView(RoleHelper.dinein,context);
                    getWaiters("waiters", "dinein");
                } else if (model.getId() == 3) {
                    M.setView(RoleHelper.billcounter,context);
                    getWaiters("waiters", "allowpay");
                }
                else if (model.getId() == 4) {
                    M.setView(RoleHelper.takeaway,context);
                    getWaiters("waiters", "takeaway");
                }
                else if (model.getId() == 5) {
                    getWaiters("kitchenuser", "kitchen");
                }
                else if (model.getId() == 11) {
                    Intent I1 = new Intent(context, GuideActivity.class);
                    startActivity(I1);
                } else if (model.getId() == 12) { // logout
                    if (AppConst.isMyServiceRunning(ClientService.class,context)) {
                      stopService(new Intent(context, ClientService.class));
                    }
                    M.logOut(MainActivity.this);
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    finish();
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }else if (model.getId() == 13) { // customer display
                    Intent intent = new Intent(context, CDSActivity.class);
                    startActivity(intent);
                }
                else if( model.getId() == 14){
                    //support chat
                    String url = "https://api.whatsapp.com/send?phone=" + AppConst.whatsappnum+ "&text=" + Uri.encode("Hello, I am from " + M.getBrandName(context));
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                }else if(model.getId()==15){
                    Intent mainIntent = new Intent(context, CheckBarcodeActivity.class);

                    startActivity(mainIntent);
                } else if (model.getId()==16){
                    Intent mainIntent = new Intent(context, WelcomeActivity.class);
                    startActivity(mainIntent);
                }

            });
        }


        @Override
        public int getItemCount() {
            return mDrawerItems.size();
        }






        /**
         * Holds the row views looked up once per inflated row, so binding does not search the
         * layout again.
         */
        public class ViewHolderPosts extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView title;
            LinearLayout llrow,llmenu,llanim;

            public ViewHolderPosts(View v) {
                super(v);
                icon = (ImageView) v.findViewById(R.id.ivicon);
                title = (TextView) v.findViewById(R.id.title);
                llrow = (LinearLayout) v.findViewById(R.id.llrow);
                llmenu = (LinearLayout) v.findViewById(R.id.llmenu);
                llanim = (LinearLayout) v.findViewById(R.id.llanim);

            }
        }
    }

    /**
     * Asks only on API 33 and later, when the permission is missing and the system does not want a
     * rationale shown. The result goes to requestPermissionLauncher, which does nothing with it.
     */
    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED
                && !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            // Directly ask for the permission
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    public void getNotificationPermission(){

    }
}
