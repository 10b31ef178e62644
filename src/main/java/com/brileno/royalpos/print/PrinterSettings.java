/*
 * Settings screen for the point-of-sale app. It loads each stored preference into a switch, check
 * box, radio button or label, and writes changes back through M as soon as the user toggles or
 * edits them. onCreate binds every view, restores state before attaching listeners, and hides rows
 * by M.getType, installed payment apps, Bluetooth support and PlanHelper. It also keeps snapshots
 * of several values in view tags and fields. onCheckedChanged and onClick dispatch on view
 * identity to dialogs, child activities, Retrofit calls or the shared updateData request, and
 * storage-permission results continue into either an ads download or an item-image download,
 * chosen by the lldownload tag. onDestroy compares the snapshots with the current values and posts
 * EventBus strings so other screens can refresh.
 */
package com.brileno.royalpos.print;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.adroitandroid.near.model.Host;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.brileno.royalpos.ChangePasswordActivity;
import com.brileno.royalpos.ChooseLangActivity;
import com.brileno.royalpos.HomeActivity;
import com.brileno.royalpos.MyAccount;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.database.DBPaymentType;
import com.brileno.royalpos.database.DBPrinter;
import com.brileno.royalpos.database.DBTable;
import com.brileno.royalpos.dialog.AmountSlotDialog;
import com.brileno.royalpos.dialog.CategoryDialog;
import com.brileno.royalpos.dialog.CustomDialog;
import com.brileno.royalpos.dialog.CustomTextDialog;
import com.brileno.royalpos.dialog.DialogReportEmail;
import com.brileno.royalpos.dialog.placeorder.PaytmTerminalDialog;
import com.brileno.royalpos.dialog.printersetting.ChoosePMDialog;
import com.brileno.royalpos.dialog.printersetting.CustomizePrintDialog;
import com.brileno.royalpos.dialog.printersetting.DineinUIDialog;
import com.brileno.royalpos.dialog.printersetting.TblColDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.helper.PlanHelper;
import com.brileno.royalpos.helper.SelectLanguage;
import com.brileno.royalpos.helper.WifiHelper;
import com.brileno.royalpos.localnetwork.NearMainActivity;
import com.brileno.royalpos.model.DataSuccessPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.PaymentModePojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.TablePojo;
import com.brileno.royalpos.print.weightscale.BLEController;
import com.brileno.royalpos.print.weightscale.WeightScaleUSBActivity;
import com.brileno.royalpos.print.weightscale.WieghScaleSettings;
import com.brileno.royalpos.services.WaiterService;
import com.brileno.royalpos.ui.CustomActivityResultHelper;
import com.brileno.royalpos.ui.MenuUI;
import com.brileno.royalpos.universalprinter.Globals;
import com.brileno.royalpos.universalprinter.KitchenGlobals;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.AuthenticationAPI;
import com.brileno.royalpos.webservices.DataAPI;
import com.brileno.royalpos.webservices.OrderAPI;
import com.brileno.royalpos.webservices.TableAPI;
import com.brileno.royalpos.webservices.WaiterAPI;

import de.greenrobot.event.EventBus;

import dev.sytanex.localnet.ClientService;
import dev.sytanex.localnet.LocalClient;
import dev.sytanex.localnet.models.Payload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is the single CompoundButton and View listener for nearly every control on the
 * screen, so both callbacks compare the incoming view against fields by reference. A new control
 * needs its field assigned, a listener attached in onCreate and a matching branch added to the
 * relevant callback. Without the branch, the control does nothing.
 */
public class PrinterSettings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    String TAG = "PrinterSettings";
    /**
     * Location permissions are requested on devices below Android 12 (API 31), where Bluetooth
     * scanning depends on them; requestBlePermissions picks between this array and the next by SDK
     * level.
     */
    private static final String[] BLE_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Scan and connect permissions are used from API 31 (Build.VERSION_CODES.S) upward instead of
     * the location pair.
     */
    private static final String[] ANDROID_12_BLE_PERMISSIONS = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
    /**
     * Request code checked in onActivityResult; a result with this code while the adapter is still
     * disabled closes the screen.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Static, so the host chosen in NearMainActivity stays available after this activity is
     * destroyed and can be read without an instance; the llcds result handler assigns it and shows
     * its name in tvscreen.
     */
    public static Host mhost;
    public static BLEController BLEControllerM;
    LinearLayout btn_cash_printer, btn_kitchen_printer;
    LinearLayout btncatKitchen;
    Button btnupdate;
    Context context;
    LinearLayout llslideshow, llimghint, lltaxprice, llkiosk, lldownload, llcutter, llcustomprint, llcds, llminamt, llonline, llserver, llshowcat, llitemrow, llwaiterserver, llpresentation, lldinein, llip, lltsys, llcustomSC, llitemgrpprint, llweamtround, llpaytmapp, llpinelab, llcountrycode, lligst, llpinelabdevice, llkitchen, lldefaultdinein, lldefaultpm, llupipm, llkitchencat, llsetprinter, llsetother, llsetdinein, llsetonlineorder, llsetsunmi, llsetwa, lltblrow, lllang, llcustled, llmosambeedevice, llkotlabel, llpaytmterminal, llcloudpay;
    LocalClient localClient;
    WaiterService mService;
    TextView tvtsysip, tvstatus, tvportrait, tvweamtround, tvlandscape, tvtitleCaptain, tvbrowse, tvreport, tvcashdrawer, tvurl, tv_ui_type, tvscreen, tvpwd, tvcols, txt_kitchen_pritner, tvresetprinter, tvcolortype, tvminamt, tvmosambeedevice, tvweround, tvdefaultdo, tvdefaultpm, tvpinelabdevice, tvupipm, tvcustomSC, tvresettsys, tvitemcol, tvresettbl, tvversion, tvamt_slot, tvpaytmdevice, tvhintclick, tvweighscaleURL, tvweighscaleUSB, tvdt_hint, tvws_status, tvws_discnn, tvws_cnn, txt_cash_pritner;
    ImageView ivshare, ivcloudpay, ivonlineorder, ivwa, ivsunmi, ivother, ivdinein, ivprinter;
    SwitchCompat swlargefont, swmultiseating, swigst, swoutofstocktm, swdeliveryorderbill, swnotification, swcustpossiflow, swcustdisplay, swcatkitchen, swcutter, swdual, swalertneworder, swsound, swwa, swquick, swwtkot, swsuperquick, swquickswitchuser, swloginsync, swkitchen, swcash, swrestrict_reprintbill, swrestrict_reprintkot, switemkot, swringbell, sweditqty, swdineinview, swpacktakeaway, swcustph, swreprintkot, swreprintbill, switemoffer, swphone, switemseparate, swdelitem, swenddayitems, swlsale, swsitting, swgrpitem, swdiscpwt, swtvse, swautoaccept, swautobillprint, swautokitchenprint, swpinelab, swquicktbl, swcartitemqr, swpaytmdevice, sw4103device, swdineincashier, swduplicatebillpin, swwescale, swwescaleusb, swweighscalesettingserial, swstockalert, swweround, swvoiceamount, swplaceorder, swautoonlineorderprint, swcat, switem, swkot, swcustomer, swqty, swautoprint, swdisplaytoken, swlsalert, switemimg, swdinein, swremovetax, swkotlabel;
    /**
     * Becomes true only when DineinUIDialog reports an update; onDestroy then posts
     * "updateColCount".
     */
    Boolean ischangecol;
    TextView btnreset;
    TextView tvcountrycodevalue;
    Dialog dialog_membership;
    PlanHelper planHelper;
    /**
     * Carries the comma-joined report e-mail list into updateData; null means "leave unchanged",
     * so after a successful update only a non-null value is saved and closes the e-mail dialog. An
     * empty string is a real value that clears the list.
     */
    String report_emails = null;
    RadioButton rbcounter, rbmini, rbimg, rbvideo;
    /**
     * Carries "on" or "off" for the cash drawer into updateData. The report-email path sets it to
     * null so that request does not touch the drawer setting.
     */
    String cashDrawerState = null;
    CheckBox cbauto, cbqmcust, cbqmalert, cbmrt, cbdt2digit;
    DimenHelper dimenHelper;
    /**
     * codes and codescountry are parallel lists rebuilt by showcountrydialog, so index i in either
     * matches position i of that dialog's adapter; the click handler relies on this to look up the
     * dial code for the tapped row.
     */
    ArrayList<String> codes = new ArrayList<String>();
    ArrayList<String> codescountry = new ArrayList<String>();
    ConnectionDetector connectionDetector;
    /**
     * isMainDineIn is true only when the activity was started with the intent action "dinein"; it
     * hides the waiter-server panel and makes back always just finish. mBound tracks whether
     * mConnection is bound, so onDestroy unbinds only when a bind took effect.
     */
    Boolean isMainDineIn = false, mBound = false;
    /**
     * Target folder for downloaded slideshow images; allowPermission creates it on demand and
     * empties it before each new batch.
     */
    File adsDirectory = new File(AppConst.ads_dir);
    DateTimeFormat dateTimeFormat;
    /**
     * Set from M.isDualScreen in onCreate; it decides whether the stored slideshow type is
     * restored into the radio buttons.
     */
    Boolean isDual;
    /**
     * Snapshot of the category and item alphabetical-sort flags taken in onCreate; onBackPressed
     * compares them with the current values to decide whether HomeActivity must be restarted.
     */
    Boolean iscat, isitem;
    /**
     * Kept as a field so the updateData success path and onDestroy can dismiss the dialog if it is
     * still showing.
     */
    DialogReportEmail dialogReportEmail;
    SwitchCompat cashDrawerSwitch;
    /**
     * Final, so it must be assigned exactly once, which the instance initializer below does.
     */
    private final ServiceConnection mConnection;

    {
        // This instance initializer runs during construction, before onCreate. It sets defaults
        // and creates the ServiceConnection that checkWaiterServer passes to bindService.
        ischangecol = false;
        dateTimeFormat = new DateTimeFormat();
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The cast assumes the binder comes from WaiterService, which holds because
                // checkWaiterServer is the only bind call shown and it targets that service;
                // mBound then lets onDestroy unbind.
                WaiterService.LocalBinder binder = (WaiterService.LocalBinder) service;
                mService = binder.getService();
                mBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Only the flag is cleared here; mService keeps its last reference.
                mBound = false;
            }
        };
    }

    /**
     * Created as a field during construction, before onCreate runs. The printer pickers, the
     * customer-display picker and the weight-scale screens all launch through it with a callback
     * that receives the ActivityResult.
     */
    protected final CustomActivityResultHelper<Intent, ActivityResult> activityLauncher = CustomActivityResultHelper.registerActivityForResult(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, using the same AppConst.isPortrait test that
        // orientationUI applies again later to restyle the two orientation buttons.
        if (AppConst.isPortrait(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.activity_printer_settings);
        MemoryCache memoryCache = new MemoryCache();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        context = PrinterSettings.this;
        connectionDetector = new ConnectionDetector(context);
        dimenHelper = new DimenHelper();
        // The null check on getAction keeps a plain launch without an action from throwing; only
        // the exact string "dinein" sets the flag.
        isMainDineIn = getIntent().getAction() != null && getIntent().getAction().equals("dinein");

        planHelper = new PlanHelper();
        final LinearLayout llmain = findViewById(R.id.llmain);
        // The content column is sized with dimenHelper's "max" width at first. orientationUI
        // recomputes it with "max" or "min" depending on orientation.
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(dimenHelper.getWidth(this, context, "max"), ViewGroup.LayoutParams.WRAP_CONTENT);
        llmain.setLayoutParams(parms);

        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(context.getString(
                R.string.printer_settings));

        btn_cash_printer = findViewById(R.id.btn_cash_printer);
        btn_kitchen_printer = findViewById(R.id.btn_kitchen_printer);
        btncatKitchen = findViewById(R.id.btn_cat_kitchen_printer);
        llkitchen = findViewById(R.id.llkitchen);
        llkitchencat = findViewById(R.id.llcatkitchen);
        llcountrycode = findViewById(R.id.llcountrycode);
        llcustomprint = findViewById(R.id.llcustomprint);
        lldinein = findViewById(R.id.lldinein);
        llcutter = findViewById(R.id.llcutter);
        lldownload = findViewById(R.id.lldownload);
        // An empty tag means no download flow has been chosen yet. Taps on lldownload set it to
        // "true" (item images), and turning on dual screen sets it to "false" (slideshow).
        // allowPermission and onRequestPermissionsResult branch on it.
        lldownload.setTag("");
        llitemgrpprint = findViewById(R.id.llitemgrpprint);
        llkiosk = findViewById(R.id.llkiosk);
        LinearLayout llkotreprint = findViewById(R.id.llkotreprint);
        llshowcat = findViewById(R.id.llshowcat);
        llminamt = findViewById(R.id.llminamt);

        ivshare = findViewById(R.id.ivshare);
        cbauto = findViewById(R.id.cbauto);
        cbauto.setTypeface(AppConst.font_regular(context));
        cbqmcust = findViewById(R.id.cbqmcust);
        cbqmcust.setTypeface(AppConst.font_regular(context));
        tvbrowse = findViewById(R.id.tvbrowse);

        txt_cash_pritner = findViewById(R.id.txt_cash_pritner);
        tvcountrycodevalue = findViewById(R.id.tvcountrycodevalue);
        txt_kitchen_pritner = findViewById(R.id.txt_kitchen_pritner);
        btnreset = findViewById(R.id.tvreset);

        tvcolortype = findViewById(R.id.tvcolortype);
        tvdt_hint = findViewById(R.id.tvdt_hint);
        tvresetprinter = findViewById(R.id.tvresetprinter);
        tvlandscape = findViewById(R.id.tvlandscape);
        tvportrait = findViewById(R.id.tvportrait);
        tvweamtround = findViewById(R.id.tvweamtround);

        // The weight-rounding label is only overwritten when a value is stored, so the layout text
        // stays when nothing has been saved.
        if (M.retriveVal(M.key_weight_amount_round, context) != null)
            tvweamtround.setText(M.retriveVal(M.key_weight_amount_round, context));
        tvminamt = findViewById(R.id.tvminamt);
        tvminamt.setText(M.retriveVal(M.key_print_min_amt, context));
        tvupipm = findViewById(R.id.tvupipm);
        // The stored UPI payment mode is an id; DBPaymentType resolves it to the display name, and
        // a missing or empty id leaves the label unchanged.
        if (M.retriveVal(M.key_upi_pm, context) != null && !M.retriveVal(M.key_upi_pm, context).isEmpty()) {
            String name = new DBPaymentType(context).getName(M.retriveVal(M.key_upi_pm, context));
            tvupipm.setText(name);
        }
        llweamtround = findViewById(R.id.llweamtround);

        swcash = findViewById(R.id.swcash);
        swkitchen = findViewById(R.id.swkitchen);
        swlsalert = findViewById(R.id.swlsalert);
        swlsale = findViewById(R.id.swlsale);
        swautoprint = findViewById(R.id.swautoprint);
        swcustomer = findViewById(R.id.swcust);
        swcatkitchen = findViewById(R.id.swcatkitchen);
        swgrpitem = findViewById(R.id.swgrpitem);
        swcat = findViewById(R.id.swcat);
        switem = findViewById(R.id.switem);
        swkot = findViewById(R.id.swkot);
        swplaceorder = findViewById(R.id.swplaceorder);
        swcutter = findViewById(R.id.swcutter);
        swdual = findViewById(R.id.swdual);
        swalertneworder = findViewById(R.id.swalertneworder);
        swsound = findViewById(R.id.swsound);
        swwa = findViewById(R.id.swwa);
        swquick = findViewById(R.id.swquick);
        swwtkot = findViewById(R.id.swwtkot);
        swsuperquick = findViewById(R.id.swsuperquick);
        swquickswitchuser = findViewById(R.id.swquickswitchuser);
        swloginsync = findViewById(R.id.swloginsync);
        swcustdisplay = findViewById(R.id.swcustdisplay);
        swcustpossiflow = findViewById(R.id.swcustpossiflow);
        llpaytmapp = findViewById(R.id.llpaytmapp);
        // Both payment-app rows start hidden and are shown only when the package named in AppConst
        // is installed on the device.
        llpaytmapp.setVisibility(View.GONE);
        if (AppConst.appInstalledOrNot(AppConst.paytm_payapp, context)) {
            llpaytmapp.setVisibility(View.VISIBLE);
        }
        llpinelab = findViewById(R.id.llpinelab);
        llpinelab.setVisibility(View.GONE);
        if (AppConst.appInstalledOrNot(AppConst.pinelab_payapp, context)) {
            llpinelab.setVisibility(View.VISIBLE);
        }
        swqty = findViewById(R.id.swqty);
        swdisplaytoken = findViewById(R.id.swdisplaytoken);

        switemimg = findViewById(R.id.switemimg);
        swsitting = findViewById(R.id.swsitting);
        swenddayitems = findViewById(R.id.swenddayitems);
        swdelitem = findViewById(R.id.swdelitem);
        switemseparate = findViewById(R.id.switemseparate);
        swphone = findViewById(R.id.swphone);
        switemoffer = findViewById(R.id.switemoffer);
        swstockalert = findViewById(R.id.swstockalert);
        swreprintbill = findViewById(R.id.swreprintbill);
        swreprintkot = findViewById(R.id.swreprintkot);
        swrestrict_reprintbill = findViewById(R.id.swrestrict_reprintbill);
        swrestrict_reprintkot = findViewById(R.id.swrestrict_reprintkot);
        swcustph = findViewById(R.id.swcustph);
        swlargefont = findViewById(R.id.swlargefont);
        swringbell = findViewById(R.id.swringbell);
        switemkot = findViewById(R.id.switemkot);
        swdineinview = findViewById(R.id.swdineinview);
        sweditqty = findViewById(R.id.sweditqty);
        swpacktakeaway = findViewById(R.id.swpacktakeaway);
        swtvse = findViewById(R.id.swtvsedisp);

        swdiscpwt = findViewById(R.id.swdiscpwt);
        swcartitemqr = findViewById(R.id.swcartitemqr);
        swpaytmdevice = findViewById(R.id.swpaytmdevice);
        swpinelab = findViewById(R.id.swpinelab);
        sw4103device = findViewById(R.id.sw4103device);
        swdineincashier = findViewById(R.id.swdineincashier);
        swduplicatebillpin = findViewById(R.id.swduplicatebillpin);
        swwescale = findViewById(R.id.swwescale);
        swweighscalesettingserial = findViewById(R.id.swwescaleserial);
        swwescaleusb = findViewById(R.id.swwescaleusb);
        swquicktbl = findViewById(R.id.swquicktbl);
        swweround = findViewById(R.id.swweround);

        swautoaccept = findViewById(R.id.swautoaccept);
        swautoonlineorderprint = findViewById(R.id.swautoonlineorderprint);
        swautobillprint = findViewById(R.id.swautobillprint);
        swautokitchenprint = findViewById(R.id.swautokitchenprint);
        swnotification = findViewById(R.id.swnotification);
        swdeliveryorderbill = findViewById(R.id.swdeliveryorderbill);
        swoutofstocktm = findViewById(R.id.swoutofstocktm);
        swmultiseating = findViewById(R.id.swmultiseating);
        swigst = findViewById(R.id.swigst);
        swkotlabel=findViewById(R.id.swkotlabel);
        ivprinter = findViewById(R.id.ivprinter);
        ivother = findViewById(R.id.ivother);
        ivdinein = findViewById(R.id.ivdinein);
        ivsunmi = findViewById(R.id.ivsunmi);
        ivwa = findViewById(R.id.ivwa);

        llsetprinter = findViewById(R.id.llsetprinter);
        llsetother = findViewById(R.id.llsetother);
        llsetdinein = findViewById(R.id.llsetdinein);
        llsetsunmi = findViewById(R.id.llsetsunmi);
        llsetwa = findViewById(R.id.llsetwa);
        lltblrow = findViewById(R.id.lltblrow);
        tvcols = findViewById(R.id.tvcols);
        llimghint = findViewById(R.id.llimghint);
        llimghint.setVisibility(View.GONE);
        llslideshow = findViewById(R.id.llslideshow);
        llupipm = findViewById(R.id.llupipm);
        llupipm.setOnClickListener(this);
        btnupdate = findViewById(R.id.btnupdate);
        tvamt_slot = findViewById(R.id.tvamt_slot);
        tvamt_slot.setOnClickListener(this);
        tv_ui_type = findViewById(R.id.tvtype);
        tvhintclick = findViewById(R.id.llvideohint);
        tvhintclick.setVisibility(View.GONE);
        tvversion = findViewById(R.id.tvversion);
        tvresettbl = findViewById(R.id.tvresettbl);
        tvresettbl.setOnClickListener(this);

        tvcustomSC = findViewById(R.id.tvcustomSC);
        tvcustomSC.setText(M.retriveVal(M.key_custom_service_charge, context));
        tvitemcol = findViewById(R.id.tvitemcol);
        tvitemcol.setText(M.retriveVal(M.key_menuItemRow, context));
        tvitemcol.setTag(M.retriveVal(M.key_menuItemRow, context));
        tvweround = findViewById(R.id.tvweround);
        tvweamtround.setOnClickListener(this);
        llcustomSC = findViewById(R.id.llcustomSC);
        llcustomSC.setOnClickListener(this);
        llitemrow = findViewById(R.id.llitemrow);
        llitemrow.setOnClickListener(this);
        cbqmalert = findViewById(R.id.cbqmalert);
        cbqmalert.setTypeface(AppConst.font_regular(context));
        cbdt2digit = findViewById(R.id.cbdt2digit);
        cbdt2digit.setTypeface(AppConst.font_regular(context));
        swvoiceamount = findViewById(R.id.swvoiceamount);

        tvweighscaleURL = findViewById(R.id.weighscalesetting);
        tvweighscaleURL.setTypeface(AppConst.font_regular(context));
        tvweighscaleUSB = findViewById(R.id.weighscalesettingusb);
        tvweighscaleUSB.setTypeface(AppConst.font_regular(context));

        llsetonlineorder = findViewById(R.id.llsetonlineorder);
        ivonlineorder = findViewById(R.id.ivonlineorder);
        ivonlineorder.setOnClickListener(this);
        llcustled = findViewById(R.id.llcustled);
        llcustled.setOnClickListener(this);
        llkotlabel = findViewById(R.id.llkotlabel);
        llkotlabel.setOnClickListener(this);
        lligst = findViewById(R.id.lligst);

        llpaytmterminal = findViewById(R.id.llpaytmterminal);
        llpinelabdevice = findViewById(R.id.llpinelabdevice);
        tvpinelabdevice = findViewById(R.id.tvpinelabdevice);
        llpinelabdevice.setOnClickListener(this);
        tvpaytmdevice = findViewById(R.id.tvpaytmdevice);
        llpaytmterminal.setOnClickListener(this);
        ivcloudpay = findViewById(R.id.ivcloudpay);
        ivcloudpay.setOnClickListener(this);
        llcloudpay = findViewById(R.id.llcloudpay);
        llmosambeedevice = findViewById(R.id.llmosambeedevice);
        llmosambeedevice.setVisibility(View.GONE);
        tvmosambeedevice = findViewById(R.id.tvmosambeedevice);

        // The lligst row is hidden when the b2bInvoice option is allowed and shown otherwise.
        if (M.isCustomAllow(M.b2bInvoice, context)) {
            lligst.setVisibility(View.GONE);
        } else {
            lligst.setVisibility(View.VISIBLE);
        }
        // The custom service-charge label row is shown only when M.isServiceCharge reports service
        // charge is in use.
        if (M.isServiceCharge(context)) {
            llcustomSC.setVisibility(View.VISIBLE);
        } else {
            llcustomSC.setVisibility(View.GONE);
        }
        // A NameNotFoundException is only logged, leaving the version label with its layout text.
        PackageInfo pInfo = null;
        try {
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            tvversion.setText(String.format("%s %s", getString(R.string.txt_version), pInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        rbimg = findViewById(R.id.rbimg);
        rbimg.setTypeface(AppConst.font_regular(context));
        rbvideo = findViewById(R.id.rbvideo);
        rbvideo.setTypeface(AppConst.font_regular(context));

        llonline = findViewById(R.id.llonline);

        // Styles the portrait and landscape buttons and re-requests the orientation before the
        // type-specific rows are shown or hidden.
        orientationUI();
        // Dine-in, grouped-item printing and KOT reprint rows appear only for type "3"; kitchen
        // printer, category kitchen printer, cutter and KOT label rows appear for types "1" and
        // "3".
        if (M.getType(context).equals("3")) {
            lldinein.setVisibility(View.VISIBLE);
            llitemgrpprint.setVisibility(View.VISIBLE);
            llkotreprint.setVisibility(View.VISIBLE);
        } else {
            lldinein.setVisibility(View.GONE);
            llitemgrpprint.setVisibility(View.GONE);
            llkotreprint.setVisibility(View.GONE);
        }
        if (M.getType(context).equals("1") || M.getType(context).equals("3")) {
            llkitchen.setVisibility(View.VISIBLE);
            llkitchencat.setVisibility(View.VISIBLE);
            llcutter.setVisibility(View.VISIBLE);
            llkotlabel.setVisibility(View.VISIBLE);
        } else {
            llkitchen.setVisibility(View.GONE);
            llkitchencat.setVisibility(View.GONE);
            llcutter.setVisibility(View.GONE);
            llkotlabel.setVisibility(View.GONE);
        }

        // The saved printer name is shown with the txt_advance suffix when advance printing is on
        // for that printer; with no saved name the layout text stays.
        if (!M.getCashPrinterName(this).isEmpty()) {
            if (M.isadvanceprint(M.key_bill, context)) {
                txt_cash_pritner.setText(String.format("%s %s", M.getCashPrinterName(this), context.getString(R.string.txt_advance)));
            } else {
                txt_cash_pritner.setText(String.format("%s", M.getCashPrinterName(this)));
            }
        }
        if (M.getcountrycode(context) != null || M.getcountrycode(context).isEmpty()) {
            tvcountrycodevalue.setText(String.format("%s", M.getcountrycode(context)));
        }
        if (!M.getKitchenPrinterName(this).isEmpty()) {
            if (M.isadvanceprint(M.key_kitchen, context)) {
                txt_kitchen_pritner.setText(String.format("%s %s", M.getKitchenPrinterName(this), context.getString(R.string.txt_advance)));
            } else {
                txt_kitchen_pritner.setText(String.format("%s", M.getKitchenPrinterName(this)));
            }
        }
        // Every switch in this run is restored before any listener is attached, so setting the
        // initial state writes nothing back and triggers no side effects such as dialogs or server
        // calls.
        swcash.setChecked(M.isCashPrinter(context));
        swkitchen.setChecked(M.isKitchenPrinter(context));
        swcatkitchen.setChecked(M.isKitchenCatPrinter(context));

        swcustomer.setChecked(M.isTrackCust(context));
        swlsalert.setChecked(M.isLowStockalert(context));
        swautoprint.setChecked(M.isAutoPrint(context));
        swalertneworder.setChecked(M.getDineInAlert(context));
        swlsale.setChecked(M.islowstockpunch(context));
        swcutter.setChecked(M.isAutoCutter(context));
        swdual.setChecked(M.isDualScreen(context));
        swqty.setChecked(M.isQtyDialog(context));
        swdisplaytoken.setChecked(M.isAllowDT(context));
        swstockalert.setChecked(M.isCustomAllow(M.key_lowstock_alert, context));
        swdelitem.setChecked(M.isCustomAllow(M.key_dinein_delitem, context));
        switemseparate.setChecked(M.isCustomAllow(M.key_separate_item, context));
        swphone.setChecked(M.isCustomAllow(M.key_customer_number, context));
        switemoffer.setChecked(M.isCustomAllow(M.key_allow_item_offer, context));
        // The tag records the starting item-offer flag as "true" or "false". onDestroy posts
        // "updateAllowItemOffer" only if the switch ends in a different state.
        switemoffer.setTag(String.valueOf(M.isCustomAllow(M.key_allow_item_offer, context)));
        swreprintkot.setChecked(M.isCustomAllow(M.key_reprint_kot, context));
        swreprintbill.setChecked(M.isCustomAllow(M.key_reprint_bill, context));
        swcustph.setChecked(M.isCustomAllow(M.key_add_custph, context));
        swlargefont.setChecked(M.isCustomAllow(M.key_large_font, context));
        swringbell.setChecked(M.isCustomAllow(M.online_sound_alert, context));
        switemkot.setChecked(M.isCustomAllow(M.print_item_kot, context));
        swdineinview.setChecked(M.isCustomAllow(M.key_view_dinein, context));
        sweditqty.setChecked(M.isCustomAllow(M.edit_dinein_qty, context));
        swpacktakeaway.setChecked(M.isCustomAllow(M.key_packaging_charge_takeaway, context));
        swtvse.setChecked(M.isCustomAllow(M.tvse_allinone, context));

        swdiscpwt.setChecked(M.isCustomAllow(M.discount_price_without_tax, context));
        swcartitemqr.setChecked(M.isCustomAllow(M.qr_cart_item, context));
        swpaytmdevice.setChecked(M.isCustomAllow(M.paytm_device, context));
        swpinelab.setChecked(M.isCustomAllow(M.pinelab_device, context));
        sw4103device.setChecked(M.isCustomAllow(M.tvs4103_device, context));
        swdineincashier.setChecked(M.isCustomAllow(M.key_dinein_user_selection, context));
        swrestrict_reprintkot.setChecked(M.isCustomAllow(M.key_restrict_reprint_kot, context));
        swrestrict_reprintbill.setChecked(M.isCustomAllow(M.key_restrict_reprint_bill, context));
        swduplicatebillpin.setChecked(M.isCustomAllow(M.key_pin_duplicate_bill, context));
        swwescale.setChecked(M.isCustomAllow(M.key_weight_scale, context));
        swweighscalesettingserial.setChecked(M.isCustomAllow(M.key_weight_scale_serial, context));
        swwescaleusb.setChecked(M.isCustomAllow(M.key_weight_scale_usb, context));
        swquicktbl.setChecked(M.isCustomAllow(M.key_quickorder_tbl, context));
        swwtkot.setChecked(M.isCustomAllow(M.kot_without_print, context));
        swsuperquick.setChecked(M.isCustomAllow(M.superQuickMode, context));
        swweround.setChecked(M.isCustomAllow(M.weRoundStatus, context));
        swquickswitchuser.setChecked(M.isCustomAllow(M.quickUserSwitch, context));
        swloginsync.setChecked(M.isCustomAllow(M.login_menu_sync, context));
        swautoaccept.setChecked(M.isCustomAllow(M.autoAccept, context));
        swautoonlineorderprint.setChecked(M.isCustomAllow(M.autoPrint, context));
        swautobillprint.setChecked(M.isCustomAllow(M.autoPrintBill, context));
        swautokitchenprint.setChecked(M.isCustomAllow(M.autoPrintKOT, context));
        swcustdisplay.setChecked(M.isCustomAllow(M.customrDisplay, context));
        swcustpossiflow.setChecked(M.isCustomAllow(M.possiflowdevice, context));
        swnotification.setChecked(M.isCustomAllow(M.onlineOrderNotification, context));
        swdeliveryorderbill.setChecked(M.isCustomAllow(M.deliveryOrderAutoBill, context));
        swvoiceamount.setChecked(M.isCustomAllow(M.voiceinwords, context));
        swmultiseating.setChecked(M.isCustomAllow(M.multi_seating_mode, context));
        swigst.setChecked(M.isCustomAllow(M.manual_igst, context));
        swkotlabel.setChecked(M.isCustomAllow(M.kitchen_label_printer, context));
        // The display-token reset button follows the display-token flag; the swdisplaytoken branch
        // of onCheckedChanged keeps the same rule later.
        if (M.isAllowDT(context)) {
            btnreset.setVisibility(View.VISIBLE);
        } else {
            btnreset.setVisibility(View.GONE);
        }

        // The assignment inside the condition stores the dual-screen flag in isDual and tests it
        // at once. A stored slideshow value of exactly "image" checks rbimg; any other value
        // checks rbvideo. When dual screen is off, neither radio is set here.
        if (isDual = M.isDualScreen(context)) {
            if (M.getSlideShow(context).equals("image")) {
                rbimg.setChecked(true);
            } else {
                rbvideo.setChecked(true);
            }
        }
        updateSlideshowUI();
        // Switching between image and video only refreshes which hint row is visible; it stores
        // nothing.
        rbimg.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            updateSlideshowUI();
        }));

        tvpwd = findViewById(R.id.tvchangepwd);
        tvreport = findViewById(R.id.tvreport);
        tvcashdrawer = findViewById(R.id.tvcashdrawer);
        cashDrawerSwitch = findViewById(R.id.sw);
        // The cash-drawer switch is only set when a non-blank value is stored, and "on" is matched
        // ignoring case, so "ON" also checks it.
        if (M.getCashDrawer(context) != null && !M.getCashDrawer(context).trim().isEmpty()) {
            cashDrawerSwitch.setChecked(M.getCashDrawer(context).equalsIgnoreCase("on"));
        }

        // Any dine-in UI value other than DineinUIDialog.ui_type1 is labelled "Type 2".
        tvcols.setText(M.retriveVal(M.dinein_ui, context).equals(DineinUIDialog.ui_type1) ? "Type 1" : "Type 2");
        llserver = findViewById(R.id.llserver);
        llserver.setVisibility(View.GONE);
        // Types "2" and "4" hide the large-font, sound-alert and item-KOT rows and get no llserver
        // click handler. Other types may resume an existing kitchen connection.
        if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
            findViewById(R.id.lllargefont).setVisibility(View.GONE);
            findViewById(R.id.llsoundalert).setVisibility(View.GONE);
            findViewById(R.id.llitemkot).setVisibility(View.GONE);
        } else {
            tvstatus = findViewById(R.id.tvstatus);
            // A LocalClient is created only when a connection is already recorded and
            // ClientService is running, so localClient being non-null tells the llserver click to
            // shut the connection down instead of starting one.
            if (AppConst.isConnected && AppConst.isMyServiceRunning(ClientService.class, context)) {
                localClient = new LocalClient(context);
                tvstatus.setText(getString(R.string.txt_connect));
            }

            llserver.setOnClickListener(this);
        }
        // Asks for Bluetooth permissions on every opening. onRequestPermissionsResult acts only on
        // code 101, so nothing here reacts to the answer for 1001.
        requestBlePermissions(PrinterSettings.this, 1001);
        llcds = findViewById(R.id.llcds);
        tvscreen = findViewById(R.id.tvscreen);
        // Both flags are read again into iscat and isitem as the baseline that onBackPressed
        // compares against.
        swcat.setChecked(M.isCatAlpha(context));
        iscat = M.isCatAlpha(context);
        switem.setChecked(M.isItemAlpha(context));
        isitem = M.isItemAlpha(context);
        swkot.setChecked(M.isKOTAlert(context));
        swplaceorder.setChecked(M.isItemAlert(context));
        swwa.setChecked(M.isWAFullBill(context));
        swquick.setChecked(M.isQuickMode(context));
        cbauto.setChecked(M.isCustomAllow(M.key_auto_captain, context));
        cbdt2digit.setChecked(M.isCustomAllow(M.key_2digit_displaytoken, context));
        cbqmcust.setChecked(M.isCustomAllow(M.quickMCust, context));
        swgrpitem.setChecked(M.isCustomAllow(M.key_print_group_item, context));
        switemimg.setChecked(M.isCustomAllow(M.key_cart_itemimg, context));
        swsitting.setChecked(M.isCustomAllow(M.key_show_sitting, context));
        swenddayitems.setChecked(M.isCustomAllow(M.key_print_endday_item, context));
        swoutofstocktm.setChecked(M.isCustomAllow(M.outofstockTime, context));
        swvoiceamount.setChecked(M.isCustomAllow(M.voiceinwords, context));

        // Listeners are attached only after all switches were restored above, so from here on each
        // user toggle goes through onCheckedChanged.
        swvoiceamount.setOnCheckedChangeListener(this);
        swplaceorder.setOnCheckedChangeListener(this);
        swkot.setOnCheckedChangeListener(this);
        switem.setOnCheckedChangeListener(this);
        swcat.setOnCheckedChangeListener(this);
        swlsale.setOnCheckedChangeListener(this);
        swautoprint.setOnCheckedChangeListener(this);
        swlsalert.setOnCheckedChangeListener(this);
        swcustomer.setOnCheckedChangeListener(this);
        swalertneworder.setOnCheckedChangeListener(this);
        swwa.setOnCheckedChangeListener(this);
        swquick.setOnCheckedChangeListener(this);
        swqty.setOnCheckedChangeListener(this);
        swdisplaytoken.setOnCheckedChangeListener(this);
        cbauto.setOnCheckedChangeListener(this);
        cbqmcust.setOnCheckedChangeListener(this);
        swgrpitem.setOnCheckedChangeListener(this);
        switemimg.setOnCheckedChangeListener(this);
        swsitting.setOnCheckedChangeListener(this);
        swenddayitems.setOnCheckedChangeListener(this);
        swdelitem.setOnCheckedChangeListener(this);
        switemseparate.setOnCheckedChangeListener(this);
        swphone.setOnCheckedChangeListener(this);
        switemoffer.setOnCheckedChangeListener(this);
        swstockalert.setOnCheckedChangeListener(this);
        swreprintbill.setOnCheckedChangeListener(this);
        swreprintkot.setOnCheckedChangeListener(this);
        swcustph.setOnCheckedChangeListener(this);
        swlargefont.setOnCheckedChangeListener(this);
        swringbell.setOnCheckedChangeListener(this);
        switemkot.setOnCheckedChangeListener(this);
        swdineinview.setOnCheckedChangeListener(this);
        sweditqty.setOnCheckedChangeListener(this);
        swpacktakeaway.setOnCheckedChangeListener(this);
        swtvse.setOnCheckedChangeListener(this);
        swdiscpwt.setOnCheckedChangeListener(this);
        swcartitemqr.setOnCheckedChangeListener(this);
        swpaytmdevice.setOnCheckedChangeListener(this);
        swpinelab.setOnCheckedChangeListener(this);
        sw4103device.setOnCheckedChangeListener(this);
        swdineincashier.setOnCheckedChangeListener(this);
        swrestrict_reprintbill.setOnCheckedChangeListener(this);
        swrestrict_reprintkot.setOnCheckedChangeListener(this);
        swduplicatebillpin.setOnCheckedChangeListener(this);
        swwescale.setOnCheckedChangeListener(this);
        swwescaleusb.setOnCheckedChangeListener(this);
        swweighscalesettingserial.setOnCheckedChangeListener(this);
        cbdt2digit.setOnCheckedChangeListener(this);
        swquicktbl.setOnCheckedChangeListener(this);
        cashDrawerSwitch.setOnCheckedChangeListener(this);
        swcatkitchen.setOnCheckedChangeListener(this);
        swcutter.setOnCheckedChangeListener(this);
        swcash.setOnCheckedChangeListener(this);
        swkitchen.setOnCheckedChangeListener(this);
        swdual.setOnCheckedChangeListener(this);
        swwtkot.setOnCheckedChangeListener(this);
        swsuperquick.setOnCheckedChangeListener(this);
        swweround.setOnCheckedChangeListener(this);
        swquickswitchuser.setOnCheckedChangeListener(this);
        swloginsync.setOnCheckedChangeListener(this);
        swautoaccept.setOnCheckedChangeListener(this);
        swautoonlineorderprint.setOnCheckedChangeListener(this);
        swautobillprint.setOnCheckedChangeListener(this);
        swautokitchenprint.setOnCheckedChangeListener(this);
        swcustdisplay.setOnCheckedChangeListener(this);
        swcustpossiflow.setOnCheckedChangeListener(this);
        swnotification.setOnCheckedChangeListener(this);
        swdeliveryorderbill.setOnCheckedChangeListener(this);
        swoutofstocktm.setOnCheckedChangeListener(this);
        swmultiseating.setOnCheckedChangeListener(this);
        swigst.setOnCheckedChangeListener(this);
        swkotlabel.setOnCheckedChangeListener(this);

        btn_cash_printer.setOnClickListener(this);
        btn_kitchen_printer.setOnClickListener(this);

        btncatKitchen.setOnClickListener(this);
        llcountrycode.setOnClickListener(this);

        lldownload.setOnClickListener(this);
        ivwa.setOnClickListener(this);
        ivsunmi.setOnClickListener(this);
        ivdinein.setOnClickListener(this);
        ivother.setOnClickListener(this);
        ivprinter.setOnClickListener(this);
        llweamtround.setOnClickListener(this);
        tvportrait.setOnClickListener(this);
        tvlandscape.setOnClickListener(this);
        tvresetprinter.setOnClickListener(this);
        tvcolortype.setOnClickListener(this);
        btnreset.setOnClickListener(this);
        llminamt.setOnClickListener(this);
        llshowcat.setOnClickListener(this);
        tvbrowse.setOnClickListener(this);
        ivshare.setOnClickListener(this);
        llcds.setOnClickListener(this);
        tvpwd.setOnClickListener(this);
        lltblrow.setOnClickListener(this);
        tvreport.setOnClickListener(this);
        btnupdate.setOnClickListener(this);
        tvweighscaleURL.setOnClickListener(this);
        tvweighscaleUSB.setOnClickListener(this);

        // checks if Bluetooth is supported on the device
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            Log.d(TAG, "There is no Bluetooth support on this device");
            // Returning here skips everything below. On devices without a Bluetooth adapter, the
            // kiosk, online, waiter-server, menu UI, tax, language, default order, default payment
            // and payment-device rows are never configured, their click handlers are not attached,
            // and handlePlan and setDTHint do not run.
            return;
        }
        // The kiosk row, whose tvbrowse and ivshare actions both use the stored kiosk URL, is
        // visible only when that URL is non-blank.
        if (M.getKiosk(context) != null && !M.getKiosk(context).trim().isEmpty()) {
            llkiosk.setVisibility(View.VISIBLE);
        } else {
            llkiosk.setVisibility(View.GONE);
        }

        // The online-order block, including the alarm switch and its listener, is shown only when
        // the customer app or online ordering is enabled.
        if (M.isCustApp(context) || M.isOnlineOrder(context)) {
            llonline.setVisibility(View.VISIBLE);
            swsound.setChecked(M.isPlayAlarm(context));

            swsound.setOnCheckedChangeListener(this);
        } else {
            llonline.setVisibility(View.GONE);
        }
        llwaiterserver = findViewById(R.id.llwserver);
        // The captain/waiter server panel appears only for type "3" when the screen was not opened
        // as dine-in; checkWaiterServer then sets its status texts and buttons.
        if (M.getType(context).equals("3") && !isMainDineIn) {
            llwaiterserver.setVisibility(View.VISIBLE);
            tvws_status = findViewById(R.id.tvws_status);
            tvws_discnn = findViewById(R.id.tvdisconnect);
            tvws_cnn = findViewById(R.id.tvconnect);
            tvtitleCaptain = findViewById(R.id.tvtitleCaptain);
            // Shows the device's IP address, obtained through AppConst.getIPAddress(true), so it
            // can be entered on the captain devices.
            tvtitleCaptain.setText(String.format("%s: %s", getString(R.string.server_ip_address), AppConst.getIPAddress(true)));
            checkWaiterServer();
            tvws_discnn.setOnClickListener(this);
            tvws_cnn.setOnClickListener(this);
        } else {
            llwaiterserver.setVisibility(View.GONE);
        }
        // The starting menu UI value is kept in the tag. onDestroy posts "updateMenuUI" if the
        // stored value differs by then.
        tv_ui_type.setTag(M.getMenuUI(context));
        // MenuUI.ui_vr maps to menu_type1 and ui_barcode to menu_type3; any other value, including
        // null, shows menu_type2.
        if (M.getMenuUI(context) != null && M.getMenuUI(context).equals(MenuUI.ui_vr)) {
            tv_ui_type.setText(context.getString(R.string.menu_type1));
        } else if (M.getMenuUI(context) != null && M.getMenuUI(context).equals(MenuUI.ui_barcode)) {
            tv_ui_type.setText(context.getString(R.string.menu_type3));
        } else {
            tv_ui_type.setText(context.getString(R.string.menu_type2));
        }
        tv_ui_type.setOnClickListener(this);

        // Only AppConst.colorname counts as multi-colour; every other stored style shows the
        // single-colour label.
        if (M.getColorStyle(context).equals(AppConst.colorname)) {
            tvcolortype.setText(R.string.multi_clr);
        } else {
            tvcolortype.setText(R.string.single_clr);
        }

        tvcolortype.setOnClickListener(this);
        llcustomprint.setOnClickListener(this);

        llip = findViewById(R.id.llip);
        // The IP, tsys and presentation rows are forced hidden here whatever the layout says.
        llip.setVisibility(View.GONE);
        lltsys = findViewById(R.id.lltsys);
        tvtsysip = findViewById(R.id.tvtsysip);
        tvresettsys = findViewById(R.id.tvresettsys);

        rbcounter = findViewById(R.id.rbcounter);
        rbcounter.setTypeface(AppConst.font_regular(context));
        rbmini = findViewById(R.id.rbmini);
        rbmini.setTypeface(AppConst.font_regular(context));

        rbmini.setOnCheckedChangeListener(this);
        lltsys.setVisibility(View.GONE);

        llip.setOnClickListener(this);
        tvresettsys.setOnClickListener(this);

        llpresentation = findViewById(R.id.llpresentation);
        tvurl = findViewById(R.id.tvurl);
        llpresentation.setVisibility(View.GONE);
        llpresentation.setOnClickListener(this);

        swdinein = findViewById(R.id.swdinein);
        // Restored before its listener is attached, so the initial state writes nothing back.
        swdinein.setChecked(M.isCustomAllow(M.key_default_dinein, context));
        swdinein.setOnCheckedChangeListener(this);

        cbmrt = findViewById(R.id.cbmrt);
        cbmrt.setTypeface(AppConst.font_regular(context));
        // Here the listener is attached before setChecked. If the stored value differs from the
        // layout default, onCheckedChanged runs once and stores that same value again.
        cbmrt.setOnCheckedChangeListener(this);
        cbmrt.setChecked(M.isCustomAllow(M.key_removetax_price_default, context));
        swremovetax = findViewById(R.id.swremovetax);
        swremovetax.setChecked(M.isCustomAllow(M.key_manual_removetax, context));
        // Snapshot of the manual tax-removal flag as "true" or "false" for the comparison in
        // onDestroy.
        swremovetax.setTag(String.valueOf(swremovetax.isChecked()));
        swremovetax.setOnCheckedChangeListener(this);
        lltaxprice = findViewById(R.id.lltaxprice);
        // Snapshot of the price-with-or-without-tax choice, written as "true" or "false" by string
        // concatenation, for the same onDestroy comparison.
        lltaxprice.setTag("" + M.isCustomAllow(M.key_removetax_price, context));

        // The price-choice row is shown only while manual tax removal is on; the swremovetax
        // branch of onCheckedChanged keeps this in step afterwards.
        if (swremovetax.isChecked()) {
            lltaxprice.setVisibility(View.VISIBLE);
        }
        RadioButton rbprice = findViewById(R.id.rbprice);
        rbprice.setTypeface(AppConst.font_regular(context));
        RadioButton rbpricewt = findViewById(R.id.rbpricewt);
        rbpricewt.setTypeface(AppConst.font_regular(context));

        // Only rbprice carries a listener, so the stored key_removetax_price flag always follows
        // rbprice's own checked state, including when it is unchecked.
        if (M.isCustomAllow(M.key_removetax_price, context)) {
            rbprice.setChecked(true);
        } else {
            rbpricewt.setChecked(true);
        }
        rbprice.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            M.setCustomAllow(M.key_removetax_price, isChecked, context);
        }));
        // The quick-order alert check box uses its own lambda rather than onCheckedChanged, and it
        // is set up before setChecked, so restoring it rewrites the same value.
        cbqmalert.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            M.setCustomAllow(M.key_quickorder_alert, isChecked, context);
        }));
        cbqmalert.setChecked(M.isCustomAllow(M.key_quickorder_alert, context));
        // The quick-order alert option is visible only while quick mode is on; the swquick branch
        // of onCheckedChanged toggles it in the same way.
        if (swquick.isChecked()) {
            cbqmalert.setVisibility(View.VISIBLE);
        } else {
            cbqmalert.setVisibility(View.GONE);
        }
        lllang = findViewById(R.id.lllang);
        TextView tvlang = findViewById(R.id.tvlang);
        tvlang.setText(SelectLanguage.getLang(context));
        lllang.setOnClickListener(this);
        // The label joins the caption and the stored rounding value with ": ", for example the
        // caption, then ": 5" for a stored "5".
        tvweround.setText(context.getString(R.string.scan_item_weight_rounding) + ": " + M.retriveVal(M.weRound, context));
        tvweround.setOnClickListener(this);
        tvdefaultdo = findViewById(R.id.tvdefaultdo);
        tvdefaultpm = findViewById(R.id.tvdefaultpm);
        lldefaultdinein = findViewById(R.id.lldefaultdinein);
        lldefaultdinein.setOnClickListener(this);
        lldefaultpm = findViewById(R.id.lldefaultpm);
        lldefaultpm.setOnClickListener(this);

        // Only the exact stored value "take_away" shows the take-away label; every other value
        // shows dine-in.
        if (M.retriveVal(M.defaultDinein, context).equals("take_away")) {
            tvdefaultdo.setText(context.getString(R.string.txt_take_away));
        } else
            tvdefaultdo.setText(context.getString(R.string.dinein));

        // The default payment mode is stored as an id and shown by name from DBPaymentType; a null
        // or empty id leaves the label unchanged.
        String id = M.retriveVal(M.defaultPaymentMode, context);
        if (id != null && !id.isEmpty()) {
            String name = new DBPaymentType(context).getName(id);
            tvdefaultpm.setText(name);
        }

        // The device row appears only when a device list is stored. The chosen device is kept as
        // JSON and shown as imei-posCode, for example imei "111" and code "22" become "111-22".
        // Malformed JSON is ignored and leaves the label as it was.
        if (M.retriveVal(M.key_pinelab_devices, context) == null) {
            llpinelabdevice.setVisibility(View.GONE);
        } else {
            llpinelabdevice.setVisibility(View.VISIBLE);
            if (M.retriveVal(M.pineLabDevice, context) != null) {
                try {
                    JSONObject obj = new JSONObject(M.retriveVal(M.pineLabDevice, context));
                    String imei = obj.getString("imei");
                    String code = obj.getString("merchant_store_pos_code");
                    String deviceDesc = imei + "-" + code;
                    tvpinelabdevice.setText(deviceDesc);
                } catch (JSONException e) {
                }
            }
        }

        // The terminal row appears only when a terminal list is stored, and the selected terminal
        // value is shown as stored.
        if (M.retriveVal(M.key_paytm_terminals, context) == null) {
            llpaytmterminal.setVisibility(View.GONE);
        } else {
            llpaytmterminal.setVisibility(View.VISIBLE);
            tvpaytmdevice.setText(M.retriveVal(M.payTMDevice, context));
        }
        // The device row and its click handler exist only when mosambee_status is allowed; the
        // label shows the username field of the stored device JSON, and a parse error leaves it
        // unchanged.
        if (M.isCustomAllow(M.mosambee_status, context)) {
            llmosambeedevice.setVisibility(View.VISIBLE);
            llmosambeedevice.setOnClickListener(this);
            if (M.retriveVal(M.deviceMosambee, context) != null) {
                try {
                    JSONObject obj = new JSONObject(M.retriveVal(M.deviceMosambee, context));
                    String username = obj.getString("username");

                    tvmosambeedevice.setText(username);
                } catch (JSONException e) {
                }
            }
        }

        // Runs after all other visibility decisions, so a plan restriction hides a row even if it
        // was made visible above.
        handlePlan();

        setDTHint();
    }

    /**
     * With two-digit tokens the hint describes 01 to 99. Otherwise each bound is prefixed by the
     * waiter id, for example waiter id "3" gives "301 to 399" and a reset to "301". It is called
     * again whenever cbdt2digit changes.
     */
    private void setDTHint() {
        if (M.isCustomAllow(M.key_2digit_displaytoken, context)) {
            tvdt_hint.setText(String.format("%s 01 to 99 . After 99, it will reset to 01.. You can reset start token from Reset button",
                    getString(R.string.display_token_hint)));
        } else
            tvdt_hint.setText(String.format("%s %s01 to %s99 . After %s99, it will reset to %s01.. You can reset start token from Reset button",
                    getString(R.string.display_token_hint), M.getWaiterid(context),
                    M.getWaiterid(context), M.getWaiterid(context)
                    , M.getWaiterid(context)));
    }

    /**
     * PlanHelper.isHide returning true for a feature hides that feature's rows. This method only
     * hides rows and never makes one visible, so rows stay as onCreate left them when the plan
     * allows them.
     */
    private void handlePlan() {

        boolean inventory = planHelper.isHide(PlanHelper.inventory, context);
        boolean captain_app = planHelper.isHide(PlanHelper.captain_app, context);
        boolean category_kitchen_printer = planHelper.isHide(PlanHelper.category_kitchen_printer, context);
        planHelper.isHide(PlanHelper.card_payment, context);
        boolean cds = planHelper.isHide(PlanHelper.cds, context);
        boolean ask_phone = planHelper.isHide(PlanHelper.ps_ask_phone, context);
        boolean reporting_emails = planHelper.isHide(PlanHelper.ps_reporting_email, context);
        boolean dinein_online = planHelper.isHide(PlanHelper.dinein_online, context);

        LinearLayout lllowstock = findViewById(R.id.lllowstock);
        LinearLayout lllowstock1 = findViewById(R.id.lllowstock1);
        LinearLayout lllowstock2 = findViewById(R.id.lllowstock2);
        LinearLayout llsunmi = findViewById(R.id.llsunmi);
        LinearLayout llaskph = findViewById(R.id.llaskph);
        LinearLayout llreportmail = findViewById(R.id.llreportmail);
        LinearLayout llonlinedinine = findViewById(R.id.llonlinedinine);

        if (inventory) {
            lllowstock.setVisibility(View.GONE);
            lllowstock1.setVisibility(View.GONE);
            lllowstock2.setVisibility(View.GONE);
        }
        // The waiter-server panel is hidden by plan even for type "3", overriding the earlier
        // decision in onCreate.
        if (captain_app) {

            llwaiterserver.setVisibility(View.GONE);
        }
        if (category_kitchen_printer) {

            llkitchencat.setVisibility(View.GONE);
        }
        // The customer-display setting and the llsunmi row are both tied to the cds plan feature.
        if (cds) {

            llcds.setVisibility(View.GONE);
            llsunmi.setVisibility(View.GONE);
        }
        if (ask_phone) {

            llaskph.setVisibility(View.GONE);
        }
        if (reporting_emails) {

            llreportmail.setVisibility(View.GONE);
        }
        if (dinein_online) {

            llonlinedinine.setVisibility(View.GONE);
        }
    }

    /**
     * The slideshow block is visible only while dual screen is on. Inside it, the image hint shows
     * for rbimg and the video hint for rbvideo, and exactly one of the two is visible.
     */
    private void updateSlideshowUI() {
        if (swdual.isChecked()) {
            llslideshow.setVisibility(View.VISIBLE);
            if (rbimg.isChecked()) {
                llimghint.setVisibility(View.VISIBLE);
                tvhintclick.setVisibility(View.GONE);
            } else {
                tvhintclick.setVisibility(View.VISIBLE);
                llimghint.setVisibility(View.GONE);
            }

        } else
            llslideshow.setVisibility(View.GONE);
    }

    /**
     * Each branch stores the new state under the key for the switch that fired. Some branches also
     * show or hide dependent rows, post EventBus strings or call the server. Branches that call
     * setChecked on a switch re-enter this method for that switch, which then stores the value it
     * was set to.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == swplaceorder)
            M.setItemsAlert(isChecked, context);
        else if (buttonView == swkot)
            M.setKOTAlert(isChecked, context);
        else if (buttonView == switem)
            M.setItemAlpha(isChecked, context);
        else if (buttonView == swcat)
            M.setCatAlpha(isChecked, context);
        else if (buttonView == swcustomer)
            M.trackCustomer(isChecked, context);
        else if (buttonView == swlsalert) {
            M.setLowStockAlert(isChecked, context);
        } else if (buttonView == swautoprint) {
            M.setAutoPrint(isChecked, context);
        } else if (buttonView == swlsale) {
            M.setallowlowstockpunch(isChecked, context);
        } else if (buttonView == swalertneworder) {
            M.setDineInAlert(isChecked, context);
        } else if (buttonView == swsound) {
            M.setPlayAlarm(isChecked, context);
        } else if (buttonView == swwa) {
            M.setWAFullBill(isChecked, context);
        } else if (buttonView == swquick) {
            // Quick mode also controls whether its alert check box can be seen; the check box
            // keeps its own stored value while hidden.
            M.setQuickMode(isChecked, context);
            if (isChecked) {
                cbqmalert.setVisibility(View.VISIBLE);
            } else {
                cbqmalert.setVisibility(View.GONE);
            }
        } else if (buttonView == swqty) {
            M.qtyDialog(isChecked, context);
        } else if (buttonView == swdisplaytoken) {
            // The flag is read back after saving, so the reset button follows the stored value
            // rather than isChecked.
            M.setAllowDT(isChecked, context);
            if (M.isAllowDT(context)) {
                btnreset.setVisibility(View.VISIBLE);
            } else {
                btnreset.setVisibility(View.GONE);
            }
        } else if (buttonView == cbauto) {
            M.setCustomAllow(M.key_auto_captain, isChecked, context);
        } else if (buttonView == swgrpitem) {
            M.setCustomAllow(M.key_print_group_item, isChecked, context);
        } else if (buttonView == switemimg) {
            M.setCustomAllow(M.key_cart_itemimg, isChecked, context);
        } else if (buttonView == swsitting) {
            // Turning sitting on always saves and posts "resetSitting". Turning it off is allowed
            // only when DBTable reports no sittings in use.
            if (isChecked) {
                M.setCustomAllow(M.key_show_sitting, isChecked, context);
                EventBus.getDefault().post("resetSitting");
            } else {
                DBTable dbTable = new DBTable(context);
                int cnt = dbTable.getSittingCount();
                if (cnt == 0) {
                    M.setCustomAllow(M.key_show_sitting, isChecked, context);
                    EventBus.getDefault().post("resetSitting");
                } else {
                    // With sittings still in use, the switch is forced back on, which re-enters
                    // this method and stores true again before the alert is shown.
                    swsitting.setChecked(true);
                    new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                            .setTitle("")
                            .setMessage(getString(R.string.other_sitting_active_alert_msg))
                            .setPositiveButton(android.R.string.ok, (dialog1, which1) -> {
                            })

                            .create().show();
                }
            }

        } else if (buttonView == swenddayitems) {
            M.setCustomAllow(M.key_print_endday_item, isChecked, context);
        } else if (buttonView == swdelitem) {
            M.setCustomAllow(M.key_dinein_delitem, isChecked, context);
        } else if (buttonView == switemseparate) {
            M.setCustomAllow(M.key_separate_item, isChecked, context);
        } else if (buttonView == swphone) {
            M.setCustomAllow(M.key_customer_number, isChecked, context);
        } else if (buttonView == switemoffer) {
            M.setCustomAllow(M.key_allow_item_offer, isChecked, context);
        } else if (buttonView == swstockalert) {
            M.setCustomAllow(M.key_lowstock_alert, isChecked, context);
        } else if (buttonView == swdinein) {
            M.setCustomAllow(M.key_default_dinein, isChecked, context);
        } else if (buttonView == swremovetax) {
            M.setCustomAllow(M.key_manual_removetax, isChecked, context);
            if (isChecked)
                lltaxprice.setVisibility(View.VISIBLE);
            else
                lltaxprice.setVisibility(View.GONE);
        } else if (buttonView == swreprintkot) {
            M.setCustomAllow(M.key_reprint_kot, isChecked, context);
        } else if (buttonView == swreprintbill) {
            M.setCustomAllow(M.key_reprint_bill, isChecked, context);
        } else if (buttonView == swcustph) {
            M.setCustomAllow(M.key_add_custph, isChecked, context);
        } else if (buttonView == swlargefont) {
            M.setCustomAllow(M.key_large_font, isChecked, context);
        } else if (buttonView == swringbell) {
            M.setCustomAllow(M.online_sound_alert, isChecked, context);
        } else if (buttonView == switemkot) {
            M.setCustomAllow(M.print_item_kot, isChecked, context);
        } else if (buttonView == swdineinview) {
            M.setCustomAllow(M.key_view_dinein, isChecked, context);
        } else if (buttonView == sweditqty) {
            M.setCustomAllow(M.edit_dinein_qty, isChecked, context);
        } else if (buttonView == swpacktakeaway) {
            M.setCustomAllow(M.key_packaging_charge_takeaway, isChecked, context);
        } else if (buttonView == swtvse) {
            M.setCustomAllow(M.tvse_allinone, isChecked, context);
        } else if (buttonView == swdiscpwt) {
            M.setCustomAllow(M.discount_price_without_tax, isChecked, context);
        } else if (buttonView == swcartitemqr) {
            M.setCustomAllow(M.qr_cart_item, isChecked, context);
        } else if (buttonView == sw4103device) {
            M.setCustomAllow(M.tvs4103_device, isChecked, context);
        } else if (buttonView == swpaytmdevice) {
            if (isChecked) {

                // Enabling the device option requires the payment app package to be installed;
                // otherwise the switch is turned back off, and that re-entry stores false.
                if (isAppInstalled(context, AppConst.paytm_payapp)) {

                    M.setCustomAllow(M.paytm_device, isChecked, context);
                    // A payment type for it is created on the server only when DBPaymentType does
                    // not already have one, so repeated toggling does not add duplicates locally.
                    if (!new DBPaymentType(context).payTMExist())
                        addPT("PayTM");
                } else {
                    swpaytmdevice.setChecked(false);
                }
            } else {
                M.setCustomAllow(M.paytm_device, isChecked, context);
            }
        } else if (buttonView == swdineincashier) {
            M.setCustomAllow(M.key_dinein_user_selection, isChecked, context);
        } else if (buttonView == swrestrict_reprintkot) {
            M.setCustomAllow(M.key_restrict_reprint_kot, isChecked, context);
        } else if (buttonView == swrestrict_reprintbill) {
            M.setCustomAllow(M.key_restrict_reprint_bill, isChecked, context);
        } else if (buttonView == swduplicatebillpin) {
            M.setCustomAllow(M.key_pin_duplicate_bill, isChecked, context);
        } else if (buttonView == cbdt2digit) {
            M.setCustomAllow(M.key_2digit_displaytoken, isChecked, context);
            // The hint text is rebuilt for the new token format, and "changeDT" tells the token
            // counter elsewhere to pick up the change.
            setDTHint();
            EventBus.getDefault().post("changeDT");
        } else if (buttonView == swwescale) {
            M.setCustomAllow(M.key_weight_scale, isChecked, context);
        } else if (buttonView == swwescaleusb) {
            M.setCustomAllow(M.key_weight_scale_usb, isChecked, context);
        } else if (buttonView == swweighscalesettingserial) {
            M.setCustomAllow(M.key_weight_scale_serial, isChecked, context);
        } else if (buttonView == swquicktbl) {
            M.setCustomAllow(M.key_quickorder_tbl, isChecked, context);
        } else if (buttonView == cashDrawerSwitch) {
            // report_emails is cleared so this updateData call sends only the drawer state. On
            // success the screen closes; on failure the switch keeps its new position while the
            // stored value stays unchanged.
            report_emails = null;
            if (isChecked)
                cashDrawerState = "on";
            else
                cashDrawerState = "off";
            updateData();
        } else if (buttonView == swcutter) {
            M.autoCutter(isChecked, context);
        } else if (buttonView == swcatkitchen) {
            // The category kitchen printer and the plain kitchen printer exclude each other.
            // Turning one on unchecks the other and also stores false for it explicitly.
            M.setKitchenCatPrinter(isChecked, context);
            if (isChecked) {
                swkitchen.setChecked(false);
                M.setKitchenPrinter(false, context);
            }
        } else if (buttonView == swkitchen) {
            M.setKitchenPrinter(isChecked, context);
            if (isChecked) {
                swcatkitchen.setChecked(false);
                M.setKitchenCatPrinter(false, context);
            }
        } else if (buttonView == swcash) {
            M.setCashPrinter(isChecked, context);
        } else if (buttonView == swdual) {
            // Turning dual screen on marks the download flow as slideshow ("false") and asks for
            // storage permission, and the permission result continues into allowPermission.
            // Turning it off only hides the slideshow rows.
            M.setDualScreen(isChecked, context);
            if (isChecked) {
                lldownload.setTag("false");
                requestForSpecificPermission();
            } else
                updateSlideshowUI();
        } else if (buttonView == cbmrt) {
            M.setCustomAllow(M.key_removetax_price_default, isChecked, context);
        } else if (buttonView == swwtkot) {
            M.setCustomAllow(M.kot_without_print, isChecked, context);
        } else if (buttonView == swsuperquick) {
            M.setCustomAllow(M.superQuickMode, isChecked, context);
        } else if (buttonView == swweround) {
            M.setCustomAllow(M.weRoundStatus, isChecked, context);
        } else if (buttonView == swquickswitchuser) {
            M.setCustomAllow(M.quickUserSwitch, isChecked, context);
        } else if (buttonView == swloginsync) {
            M.setCustomAllow(M.login_menu_sync, isChecked, context);
        } else if (buttonView == swautoaccept) {
            M.setCustomAllow(M.autoAccept, isChecked, context);
        } else if (buttonView == swautoonlineorderprint) {
            M.setCustomAllow(M.autoPrint, isChecked, context);
        } else if (buttonView == swautobillprint) {
            M.setCustomAllow(M.autoPrintBill, isChecked, context);
        } else if (buttonView == swautokitchenprint) {
            M.setCustomAllow(M.autoPrintKOT, isChecked, context);
        } else if (buttonView == swcustdisplay) {
            M.setCustomAllow(M.customrDisplay, isChecked, context);
        } else if (buttonView == swcustpossiflow) {
            M.setCustomAllow(M.possiflowdevice, isChecked, context);
        } else if (buttonView == swnotification) {
            M.setCustomAllow(M.onlineOrderNotification, isChecked, context);
        } else if (buttonView == swdeliveryorderbill) {
            M.setCustomAllow(M.deliveryOrderAutoBill, isChecked, context);
        } else if (buttonView == swoutofstocktm) {
            M.setCustomAllow(M.outofstockTime, isChecked, context);
        } else if (buttonView == swvoiceamount) {
            M.setCustomAllow(M.voiceinwords, isChecked, context);
        } else if (buttonView == cbqmcust) {
            M.setCustomAllow(M.quickMCust, isChecked, context);
        } else if (buttonView == swmultiseating) {
            M.setCustomAllow(M.multi_seating_mode, isChecked, context);
        } else if (buttonView == swigst) {
            M.setCustomAllow(M.manual_igst, isChecked, context);
        } else if (buttonView == swkotlabel) {
            M.setCustomAllow(M.kitchen_label_printer, isChecked, context);
        } else if (buttonView == swpinelab) {
            if (isChecked) {
                if (isAppInstalled(context, AppConst.pinelab_payapp)) {

                    M.setCustomAllow(M.pinelab_device, isChecked, context);
                    // Like the branch above, the payment type is added on the server only if no
                    // local type with that name exists.
                    if (!new DBPaymentType(context).existPT("Pinelab"))
                        addPT("Pinelab");
                } else {
                    swpinelab.setChecked(false);
                }
            } else {
                M.setCustomAllow(M.pinelab_device, isChecked, context);
            }
        }
    }

    /**
     * Creates a payment mode with the given name on the server. When the response reports success
     * "1", getPaymentMode reloads the whole local payment-type table. Without internet only a
     * toast is shown, and the switch that asked for it stays on.
     */
    private void addPT(String name) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            DataAPI tableAPI = APIServiceHeader.createService(context, DataAPI.class);
            tableAPI.addMode(M.getRestID(context),
                    M.getRestUniqueID(context), name).enqueue(new Callback<DataSuccessPojo>() {
                @Override
                public void onResponse(Call<DataSuccessPojo> call, Response<DataSuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        DataSuccessPojo resultAddress = response.body();
                        if (resultAddress != null) {
                            if (resultAddress.getMsg() != null)
                                M.showToast(context, resultAddress.getMsg());
                            // Success is compared as the string "1", so any other value only shows
                            // the server message.
                            if (resultAddress.getSuccess().equals("1")) {
                                getPaymentMode(context);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataSuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });

        } else {
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }

    /**
     * Downloads the full list of payment modes and replaces the local table with it. The loading
     * dialog opened here is closed in both callbacks.
     */
    public void getPaymentMode(final Context context) {
        // The passed context is used for the detector, the database and the API, so the method
        // also works with a context other than this activity.
        connectionDetector = new ConnectionDetector(context);
        DBCusines dbCusines = new DBCusines(context);
        dbCusines.checkField();

        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            OrderAPI authenticationAPI = APIServiceHeader.createService(context, OrderAPI.class);
            authenticationAPI.getPaymentMode(M.getRestID(context), M.getRestUniqueID(context)).enqueue(new Callback<List<PaymentModePojo>>() {
                @Override
                public void onResponse(Call<List<PaymentModePojo>> call, Response<List<PaymentModePojo>> response) {
                    if (response.isSuccessful()) {
                        List<PaymentModePojo> resultAddressList = response.body();
                        if (resultAddressList != null) {
                            DBPaymentType dbPaymentType = new DBPaymentType(context);
                            // All local types are deleted before the list is inserted, so the
                            // table mirrors the server list exactly; an empty list leaves it
                            // empty, while a null body keeps the old rows.
                            dbPaymentType.deletealltype();

                            for (PaymentModePojo paymentModePojo : resultAddressList) {
                                dbPaymentType.addType(paymentModePojo);
                            }
                        }
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<PaymentModePojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        }
    }

    public boolean isAppInstalled(Context context, String packageName) {
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // which is turned into false.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts a fresh kitchen-connection client announcing this device's model name. Discovery sets
     * the shared AppConst.isConnected flag and tells other screens through "connecttokitchen"; a
     * timeout tears everything down again through shutdownClient.
     */
    private void setupClient() {
        localClient = new LocalClient(context);
        localClient.connect(new Payload<>(Build.MODEL));

        localClient.setDiscoveryReceiver(new LocalClient.DiscoveryStatusReceiver() {
            @Override
            public void onServerDiscovered() {
                EventBus.getDefault().post("connecttokitchen");
                AppConst.isConnected = true;
                tvstatus.setText(getString(R.string.txt_connect));
            }

            @Override
            public void onSessionStart() {

            }

            @Override
            public void onDiscoveryTimeout() {

                // Skips the teardown when no context is held.
                if (context != null) {
                    shutdownClient();
                }
            }
        });
    }

    /**
     * Stops the client and ClientService, posts "disconnecttokitchen", clears the shared connected
     * flag and nulls localClient. The null is what makes the next llserver tap call setupClient
     * again.
     */
    private void shutdownClient() {
        if (localClient != null) {
            localClient.shutdown();
        }

        if (AppConst.isMyServiceRunning(ClientService.class, context)) {
            stopService(new Intent(context, ClientService.class));
        }
        EventBus.getDefault().post("disconnecttokitchen");
        AppConst.isConnected = false;
        tvstatus.setText(getString(R.string.txt_disconnect));
        localClient = null;
    }

    public void showcolordialog() {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(PrinterSettings.this, R.style.AlertDialogCustom);
        builderSingle.setTitle(getString(R.string.colorstyle));

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(PrinterSettings.this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(getString(R.string.multi_clr));
        arrayAdapter.add(getString(R.string.single_clr));

        builderSingle.setNegativeButton("cancel", (dialog, which) -> dialog.dismiss());

        // The choice is recognised by comparing the label text, so the two labels must stay
        // distinct. Multi-colour stores AppConst.colorname and anything else stores
        // AppConst.singlecolor.
        builderSingle.setAdapter(arrayAdapter, (dialog, which) -> {
            String strName = arrayAdapter.getItem(which);
            tvcolortype.setText(strName);

            if (strName.equals(getString(R.string.multi_clr))) {
                M.setColorStyle(AppConst.colorname, context);
            } else {
                M.setColorStyle(AppConst.singlecolor, context);
            }
        });

        builderSingle.show();
    }

    /**
     * Builds the country list from the country_phones.json asset, whose country_code array entries
     * provide name and dial_code. Names fill the adapter and dial codes fill codes in the same
     * order.
     */
    private void showcountrydialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setTitle(getString(R.string.select_country_name));
        final ArrayAdapter<String> itemArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset());
            JSONArray jsonArray = obj.getJSONArray("country_code");
            // Both lists are cleared first so reopening the dialog does not append a second copy
            // and shift the indexes.
            codes.clear();
            codescountry.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                codes.add(jsonObject.getString("dial_code"));
                codescountry.add(jsonObject.getString("name"));
                itemArrayAdapter.add(name);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

        builder.setAdapter(itemArrayAdapter, (dialog, which) -> {
            // The tapped position indexes codes, so the dial code, not the country name, is stored
            // and shown.
            String strName = codes.get(which);
            M.countrycode(strName, context);
            tvcountrycodevalue.setText(strName);
            dialog.dismiss();
        });
        builder.show();
    }

    /**
     * Sends report e-mails and cash-drawer state in one settings request, with null meaning
     * "unchanged" for either. On success the non-null value is stored locally, a toast is shown
     * and the activity finishes. Otherwise the server message is shown, or the loading dialog is
     * simply closed.
     */
    private void updateData() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(this);
            WaiterAPI tableAPI = APIServiceHeader.createService(context, WaiterAPI.class);
            // The remaining four settings are sent as null in every call from this screen.
            final Call<SuccessPojo> call = tableAPI.update_setting(M.getRestID(context),
                    M.getRestUniqueID(context), report_emails, cashDrawerState, null, null, null, null);

            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call,
                                       Response<SuccessPojo> response) {
                    if (response.isSuccessful()) {
                        SuccessPojo result = response.body();
                        M.hideLoadingDialog();
                        // The success code is compared as the integer 1, unlike the string check
                        // in addPT.
                        if (result.getSuccess() == 1) {
                            if (cashDrawerState != null) {
                                M.setCashDrawer(cashDrawerState, context);
                                // The switch is re-synced from the stored value; if it already
                                // matches, setChecked changes nothing and does not fire the
                                // listener again.
                                cashDrawerSwitch.setChecked(M.getCashDrawer(PrinterSettings.this.context).equalsIgnoreCase("on"));
                            }
                            if (report_emails != null) {
                                M.setReportingemails(report_emails, context);
                                if (dialogReportEmail != null && dialogReportEmail.isShowing()) {
                                    dialogReportEmail.dismiss();
                                }
                            }
                            Toast.makeText(context, R.string.update_success_msg, Toast.LENGTH_SHORT).show();
                            // The activity closes after each successful save, including a single
                            // cash-drawer toggle.
                            finish();
                        } else {
                            Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        M.hideLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            // The adapter is read again because the result code alone does not show whether
            // Bluetooth was actually enabled.
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Returning without a restart is enough when the screen came from dine-in or when neither
        // alphabetical-sort flag changed since onCreate. Otherwise HomeActivity is started fresh
        // so its lists are rebuilt with the new order.
        if (isMainDineIn || (M.isCatAlpha(context) == iscat && M.isItemAlpha(context) == isitem)) {
            finish();
        } else {
            Intent intent = new Intent(context, HomeActivity.class);
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        AppConst.checkSame(context);

        // Each post below fires only when a snapshot taken in onCreate or a dialog differs from
        // the final state, so other screens refresh only what changed.
        if (ischangecol)
            EventBus.getDefault().post("updateColCount");
        // Unbinds only when onServiceConnected recorded a bind.
        if (mBound)
            unbindService(mConnection);

        mBound = false;
        // The null check on the tag keeps this comparison from running when no tag has been set.
        if (switemoffer.getTag() != null && !switemoffer.getTag().toString().equals(String.valueOf(switemoffer.isChecked()))) {
            EventBus.getDefault().post("updateAllowItemOffer");
        }
        // Both views are set after the Bluetooth check in onCreate, so the comparison runs only
        // when they exist.
        if (swremovetax != null && lltaxprice != null && (!swremovetax.getTag().toString().equals(String.valueOf(swremovetax.isChecked())) ||
                !lltaxprice.getTag().toString().equals(String.valueOf(M.isCustomAllow(M.key_removetax_price, context))))) {
            EventBus.getDefault().post("updateRemoveTax");
        }

        // The tag is the starting menu UI value, or null when onCreate returned early, in which
        // case this check is skipped.
        if (tv_ui_type.getTag() != null && !tv_ui_type.getTag().toString().equals(M.getMenuUI(context)))
            EventBus.getDefault().post("updateMenuUI");

        if (dialogReportEmail != null && dialogReportEmail.isShowing())
            dialogReportEmail.dismiss();
        // "closesettings" is posted on every destroy, whatever changed.
        EventBus.getDefault().post("closesettings");
        // The tag holds the column count from onCreate; the llitemrow dialog updates only the text
        // and preference, so a changed count posts "refreshCol".
        if (tvitemcol.getTag() != null && !tvitemcol.getTag().toString().equals(M.retriveVal(M.key_menuItemRow, context)))
            EventBus.getDefault().post("refreshCol");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Dispatches on the clicked view's identity. Many branches open a dialog whose dismiss
     * listener writes the chosen value to M and refreshes the matching label; the collapsible
     * section headers toggle their panel using the view tag "1" for expanded and "0" for
     * collapsed.
     */
    @Override
    public void onClick(View v) {
        if (v == lllang) {
            startActivity(new Intent(context, ChooseLangActivity.class));
        } else if (v == tvws_cnn) {
            // Starting the captain server needs a valid membership and Wi-Fi switched on.
            // checkWaiterServer then updates the panel and binds to the service when it reports as
            // running.
            if (checkMembership()) {
                final WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
                boolean isWifiEnable = wifiManager.isWifiEnabled();
                if (isWifiEnable) {
                    startService(new Intent(context, WaiterService.class));
                    EventBus.getDefault().post("startWaiterService");
                    checkWaiterServer();
                } else {
                    Toast.makeText(context, getString(R.string.wifi_disable_alert_msg), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v == tvws_discnn) {
            // Stopping the server also turns off and hides auto-captain. The panel is switched to
            // "not created" at once, and the KEY_EXIT_SERVER broadcast is sent for the running
            // server.
            M.setCustomAllow(M.key_auto_captain, false, context);
            cbauto.setVisibility(View.GONE);
            tvws_status.setText(context.getString(R.string.txt_captain_server_not_create));
            tvws_discnn.setVisibility(View.GONE);
            tvws_cnn.setVisibility(View.VISIBLE);
            sendBroadcast(new Intent(WifiHelper.KEY_EXIT_SERVER));
        } else if (btnreset == v) {
            // Dialog for setting the next display token. It writes the token and the current
            // timestamp and posts "resetDT".
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_reset_dt);
            dialog.getWindow().setLayout(dimenHelper.getWidth(PrinterSettings.this, context), ViewGroup.LayoutParams.WRAP_CONTENT);

            final EditText ettxt = dialog.findViewById(R.id.etval);
            ettxt.setTypeface(AppConst.font_regular(context));
            final Button btnsave = dialog.findViewById(R.id.btnsave);
            btnsave.setTypeface(AppConst.font_regular(context));
            final Button btncancel = dialog.findViewById(R.id.btncancel);
            btncancel.setTypeface(AppConst.font_regular(context));

            TextInputLayout til = dialog.findViewById(R.id.til1);
            til.setTypeface(AppConst.font_regular(context));
            btncancel.setOnClickListener(view -> dialog.dismiss());

            btnsave.setOnClickListener(view -> {
                if (ettxt.getText().toString().trim().isEmpty())
                    ettxt.setError(getString(R.string.empty_value));
                else {
                    // Stores one less than the entered number, for example 5 is stored as 4, while
                    // 0 is stored as 0 rather than -1. Blank input is rejected before parsing.
                    int s = Integer.parseInt(ettxt.getText().toString());
                    if (s != 0)
                        M.setDisplayToken(String.valueOf((s - 1)), context);
                    else
                        M.setDisplayToken(String.valueOf((0)), context);
                    // The reset time is stored in dateTimeFormat.ymdhms format alongside the
                    // token.
                    M.setDTDate(dateTimeFormat.ymdhms.format(new Date()), context);
                    dialog.dismiss();
                    EventBus.getDefault().post("resetDT");
                }
            });
            dialog.show();
        } else if (v == lldownload) {
            // Marking the tag "true" first makes both the permission result and allowPermission
            // take the item-image path instead of the slideshow path.
            lldownload.setTag("true");
            new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                    .setTitle(getString(R.string.alert_download))
                    .setMessage(R.string.alert_download_msg)

                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, (dialog1, which1) -> {
                        if (connectionDetector.isConnectingToInternet()) {
                            requestForSpecificPermission();
                        } else {
                            Toast.makeText(context, R.string.no_internet_alert, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .create().show();
        } else if (v == tvbrowse) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(M.getKiosk(context))));
        } else if (v == llcustled) {
            startActivity(new Intent(PrinterSettings.this, PD108Activity.class));
        } else if (v == ivshare) {

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // The shared text is AppConst.share_kiosk followed by a space and the stored kiosk
            // URL.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, AppConst.share_kiosk + " " + M.getKiosk(context));
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_using)));
        } else if (v == llpresentation) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_ip_address);

            dialog.getWindow().setLayout(dimenHelper.getWidth(PrinterSettings.this, context), ViewGroup.LayoutParams.WRAP_CONTENT);
            EditText deviceIP = dialog.findViewById(R.id.deviceIP);
            deviceIP.setTypeface(AppConst.font_regular(context));
            deviceIP.setHint("http://shop.example");
            TextView tvhint = dialog.findViewById(R.id.tvhint);
            tvhint.setText(R.string.enter_url);
            Button btncancel = dialog.findViewById(R.id.btncancel);
            btncancel.setTypeface(AppConst.font_medium(context));
            Button btnsubmit = dialog.findViewById(R.id.btnsubmit);
            btnsubmit.setTypeface(AppConst.font_medium(context));

            btncancel.setOnClickListener(v12 -> dialog.dismiss());
            btnsubmit.setOnClickListener(view -> {
                if (deviceIP.getText().toString().isEmpty()) {
                    deviceIP.setError(context.getString(R.string.empty_field));
                } else if (!Patterns.WEB_URL.matcher(deviceIP.getText().toString()).matches()) {
                    deviceIP.setError(getString(R.string.invalid_url));
                } else {
                    tvurl.setVisibility(View.VISIBLE);
                    tvurl.setText(deviceIP.getText().toString());
                    // The URL is saved and shown at once; nothing else is triggered here.
                    M.saveVal(M.key_presentation_url, deviceIP.getText().toString(), context);

                    dialog.dismiss();
                }
            });
            dialog.show();

        } else if (tvresettbl == v) {
            // Tables are reloaded from the server only when DBTable reports no active table.
            // Otherwise the "activecnt" placeholder in the message is replaced by the count, for
            // example "activecnt" becomes "2".
            DBTable dbTable = new DBTable(context);
            int cnt = dbTable.getActiveTblCount();
            if (cnt > 0) {
                Toast.makeText(context, context.getString(R.string.active_cnt_table_active).replace("activecnt", String.valueOf(cnt)), Toast.LENGTH_SHORT).show();
            } else {
                getTables();
            }
        } else if (llcustomSC == v) {
            final CustomTextDialog customTextDialog = new CustomTextDialog(context, this,
                    M.retriveVal(M.key_custom_service_charge, context),
                    context.getString(R.string.custom_label));
            // Empty input keeps the dialog open with an error; any other text is saved as the
            // custom service-charge label and shown.
            customTextDialog.setClick(view -> {
                customTextDialog.til.setError("");
                if (customTextDialog.ettxt.getText().toString().isEmpty()) {
                    customTextDialog.til.setError(context.getString(R.string.empty_field));
                } else {
                    tvcustomSC.setText(customTextDialog.ettxt.getText().toString());
                    M.saveVal(M.key_custom_service_charge, customTextDialog.ettxt.getText().toString(), context);
                    customTextDialog.dismiss();
                }
            });

            customTextDialog.show();

        } else if (v == tvamt_slot) {
            AmountSlotDialog amountSlotDialog = new AmountSlotDialog(context, this);
            amountSlotDialog.show();
        } else if (v == tvcolortype) {
            showcolordialog();
        } else if (v == llcustomprint) {
            CustomizePrintDialog dialogcust = new CustomizePrintDialog(context, this);
            dialogcust.show();
        } else if (v == tv_ui_type) {
            new MenuUI(context, this, tv_ui_type);
        } else if (v == tvresetprinter) {
            new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                    .setTitle(context.getString(R.string.txt_are_sure))
                    .setMessage(R.string.desc_reset_printers)
                    .setNegativeButton(getString(R.string.no), null)
                    .setPositiveButton(getString(R.string.yes), (dialog1, which1) -> {
                        // Clears both printer preference sets, the stored names, models and IPs
                        // for the cash and kitchen printers, and every saved printer row, then
                        // resets both labels to "select printer".
                        final SharedPreferences preferences = PreferenceManager.
                                getDefaultSharedPreferences(context);
                        Globals.resetPreferences(preferences);
                        KitchenGlobals.resetPreferences(preferences);

                        M.setCashPrinterName(null, context);
                        M.setKitchenPrinterName(null, context);

                        M.setCashPrinterModel(null, context);
                        M.setKitchenPrinterModel(null, context);

                        M.setCashPrinterIP(null, context);
                        M.setKitchenPrinterIP(null, context);

                        new DBPrinter(context).deleteall();
                        txt_cash_pritner.setText(getString(R.string.select_printer));
                        txt_kitchen_pritner.setText(getString(R.string.select_printer));

                    })
                    .create().show();
        } else if (v == tvlandscape) {
            // The choice is saved before orientationUI runs, since that method reads the
            // orientation through AppConst.isPortrait to restyle and rotate.
            M.saveVal(M.key_orientation, "landscape", context);
            orientationUI();
        } else if (v == tvportrait) {
            M.saveVal(M.key_orientation, "portrait", context);
            orientationUI();
        } else if (v == llshowcat) {
            CategoryDialog categoryDialog = new CategoryDialog(context, this);
            categoryDialog.show();
        } else if (v == llweamtround) {
            CustomDialog customDialog = new CustomDialog(context, this, getString(R.string.weight_amount_round_point),
                    M.retriveVal(M.key_weight_amount_round, context), context.getString(R.string.enter_value));
            customDialog.setOnDismissListener(dialog -> {
                // isUpdate is checked because the dismiss listener also runs on cancel; only a
                // confirmed value is saved and shown.
                if (customDialog.isUpdate) {
                    M.saveVal(M.key_weight_amount_round, customDialog.etprice.getText().toString(), context);
                    tvweamtround.setText(customDialog.etprice.getText().toString());
                }
            });
            customDialog.show();
        } else if (v == llminamt) {
            CustomDialog customDialog = new CustomDialog(context, this, getString(R.string.minimum_price),
                    M.retriveVal(M.key_print_min_amt, context), context.getString(R.string.enter_value));
            customDialog.setOnDismissListener(dialog -> {
                if (customDialog.isUpdate) {
                    M.saveVal(M.key_print_min_amt, customDialog.etprice.getText().toString(), context);
                    tvminamt.setText(customDialog.etprice.getText().toString());
                }
            });
            customDialog.show();
        } else if (v == llupipm) {
            ChoosePMDialog choosePMDialog = new ChoosePMDialog(context, this, M.key_upi_pm);
            // The dialog stores the selected id itself; the dismiss listener only resolves it to a
            // name, and an empty selection leaves the label unchanged.
            choosePMDialog.setOnDismissListener(dialog -> {
                if (M.retriveVal(M.key_upi_pm, context) != null && !M.retriveVal(M.key_upi_pm, context).isEmpty()) {
                    String name = new DBPaymentType(context).getName(M.retriveVal(M.key_upi_pm, context));
                    tvupipm.setText(name);
                }
            });
            choosePMDialog.show();
        } else if (v == ivprinter) {
            // The tag must be "1" or "0" from the start, because toString is called on it; "1"
            // collapses the panel and sets the up arrow, anything else expands it and sets the
            // down arrow.
            if (v.getTag().toString().equals("1")) {
                ivprinter.setTag("0");
                llsetprinter.setVisibility(View.GONE);
                ivprinter.setImageDrawable(context.getDrawable(R.drawable.keyboard_arrow_up));
            } else {
                ivprinter.setTag("1");
                llsetprinter.setVisibility(View.VISIBLE);
                ivprinter.setImageDrawable(context.getDrawable(R.drawable.keyboard_arrow_down));
            }

        } else if (v == ivother) {
            if (v.getTag().toString().equals("1")) {
                ivother.setTag("0");
                llsetother.setVisibility(View.GONE);
                ivother.setImageDrawable(context.getDrawable(R.drawable.keyboard_arrow_up));
            } else {
                ivother.setTag("1");
                llsetother.setVisibility(View.VISIBLE);
                ivother.setImageDrawable(context.getDrawable(R.drawable.keyboard_arrow_down));
            }
        } else if (v == ivdinein) {
            if (v.getTag().toString().equals("1")) {
                ivdinein.setTag("0");
                llsetdinein.setVisibility(View.GONE);
                ivdinein.setImageDrawable(context.getDrawable(R.drawable.keyboard_arrow_up));
            } else {
                ivdinein.setTag("1");
                llsetdinein.setVisibility(View.VISIBLE);
                ivdinein.setImageDrawable(context.getDrawable(R.drawable.keyboard_arrow_down));
            }
        } else if (v == ivsunmi) {
            if (v.getTag().toString().equals("1")) {
                ivsunmi.setTag("0");
                llsetsunmi.setVisibility(View.GONE);
                ivsunmi.setImageDrawable(context.getDrawable(R.drawable.keyboard_arrow_up));
            } else {
                ivsunmi.setTag("1");
                llsetsunmi.setVisibility(View.VISIBLE);
                ivsunmi.setImageDrawable(context.getDrawable(R.drawable.keyboard_arrow_down));
            }
        } else if (v == ivwa) {
            if (v.getTag().toString().equals("1")) {
                ivwa.setTag("0");
                llsetwa.setVisibility(View.GONE);
                ivwa.setImageDrawable(context.getDrawable(R.drawable.keyboard_arrow_up));
            } else {
                ivwa.setTag("1");
                llsetwa.setVisibility(View.VISIBLE);
                ivwa.setImageDrawable(context.getDrawable(R.drawable.keyboard_arrow_down));
            }
        } else if (v == llcountrycode) {
            showcountrydialog();
        } else if (v == lltblrow) {
            DineinUIDialog dineinUIDialog = new DineinUIDialog(context, this);
            dineinUIDialog.setOnDismissListener(dialog -> {
                if (dineinUIDialog.isUpdate) {
                    // Records that the dine-in layout changed so onDestroy can post
                    // "updateColCount".
                    ischangecol = true;
                    tvcols.setText(M.retriveVal(M.dinein_ui, context).equals(DineinUIDialog.ui_type1) ? "Type 1" : "Type 2");
                }
            });
            dineinUIDialog.show();
        } else if (v == llcds) {
            Intent intent = new Intent(context, NearMainActivity.class);
            activityLauncher.launch(intent, result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent resultData = result.getData();
                    // The host is taken only from an OK result carrying a "sender_name"
                    // parcelable. It is stored in the static mhost, shown by name, and
                    // "connecttocds" is posted so the customer display connection starts.
                    if (resultData.getExtras() != null) {
                        if (resultData.getParcelableExtra("sender_name") != null) {
                            mhost = resultData.getParcelableExtra("sender_name");
                            tvscreen.setText(mhost.getName());
                            EventBus.getDefault().post("connecttocds");
                        }
                    }
                }
            });
        } else if (v == llserver) {
            // A non-null localClient means a client exists, so the tap disconnects; otherwise it
            // starts discovery.
            if (localClient != null) {
                shutdownClient();
            } else {
                setupClient();
            }
        } else if (v == tvreport) {
            dialogReportEmail = new DialogReportEmail(context, this, view -> {

                // A non-empty list is sent comma-joined, for example "a@x,b@y"; an empty or null
                // list is sent as "" so the stored list is cleared. cashDrawerState is nulled so
                // the drawer setting is not sent.
                if (dialogReportEmail.elist != null && !dialogReportEmail.elist.isEmpty()) {
                    report_emails = TextUtils.join(",", dialogReportEmail.elist);
                } else
                    report_emails = "";
                cashDrawerState = null;
                updateData();
            });
            dialogReportEmail.show();

        } else if (v == tvweighscaleURL) {
            // The weight-scale screens are launched through activityLauncher with empty callbacks,
            // so their results are ignored.
            Intent intent = new Intent(context, WieghScaleSettings.class);
            activityLauncher.launch(intent, result -> {

            });
        } else if (v == tvweighscaleUSB) {
            Intent intent = new Intent(context, WeightScaleUSBActivity.class);
            activityLauncher.launch(intent, result -> {

            });
        } else if (v == tvpwd) {
            startActivity(new Intent(context, ChangePasswordActivity.class));
        } else if (v == btnupdate) {
            // Goes straight to allowPermission without a permission request, following whatever
            // the lldownload tag currently says.
            allowPermission();

        } else if (v == btncatKitchen) {
            startActivity(new Intent(context, KitchencategoryActivity.class));
        } else if (v == btn_cash_printer) {
            Intent intent = new Intent(context, PrintMainActivity.class);
            activityLauncher.launch(intent, result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // The picker returns the device name under the key from the DeviceType string
                    // resource; every "*" is removed, so "ab*c" becomes "abc", before it is shown
                    // and saved.
                    String selectedDeviceAddress = result.getData().getStringExtra(getString(R.string.DeviceType)).replace("*", "");
                    if (M.isadvanceprint(M.key_bill, context)) {
                        txt_cash_pritner.setText(String.format("%s %s", selectedDeviceAddress, context.getString(R.string.txt_advance)));
                    } else {
                        txt_cash_pritner.setText(selectedDeviceAddress);
                    }
                    M.setCashPrinterName(selectedDeviceAddress, PrinterSettings.this);
                }
            });
        } else if (v == btn_kitchen_printer) {
            Intent intent = new Intent(context, KitchenPrintMainActivity.class);
            activityLauncher.launch(intent, result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    String selectedDeviceAddress = result.getData().getStringExtra(getString(R.string.DeviceType)).replace("*","");
                    if (M.isadvanceprint(M.key_kitchen, context)) {
                        txt_kitchen_pritner.setText(String.format("%s %s", selectedDeviceAddress, context.getString(R.string.txt_advance)));
                    } else {
                        txt_kitchen_pritner.setText(selectedDeviceAddress);
                    }
                    M.setKitchenPrinterName(selectedDeviceAddress, PrinterSettings.this);
                }
            });
        } else if (v == llitemrow) {
            // Menu grids offer 3 to 6 items per row. The value is saved only when a row was picked
            // (selPos not -1) and it differs from the stored one.
            ArrayList<String> list = new ArrayList<>();
            list.add("3");
            list.add("4");
            list.add("5");
            list.add("6");

            TblColDialog tblColDialog = new TblColDialog(context, this, getString(R.string.sel_menu_item_col_cnt), list, tvitemcol.getText().toString());
            tblColDialog.setOnDismissListener(dialog -> {
                if (tblColDialog.selPos != -1 && !list.get(tblColDialog.selPos).equals(M.retriveVal(M.key_menuItemRow, context))) {
                    M.saveVal(M.key_menuItemRow, list.get(tblColDialog.selPos), context);
                    tvitemcol.setText(M.retriveVal(M.key_menuItemRow, context));
                }
            });
            tblColDialog.show();
        } else if (v == tvweround) {
            CustomDialog customDialog = new CustomDialog(context, this, context.getString(R.string.scan_item_weight_rounding), M.retriveVal(M.weRound, context), context.getString(R.string.enter_value));
            // Restricts the input to digits before the dialog is shown.
            customDialog.onlyDigit();
            customDialog.setOnDismissListener(dialog -> {
                if (customDialog.isUpdate) {
                    M.saveVal(M.weRound, customDialog.etprice.getText().toString(), context);
                    tvweround.setText(context.getString(R.string.scan_item_weight_rounding) + ":" + customDialog.etprice.getText().toString());
                }
            });
            customDialog.show();
        } else if (v == lldefaultdinein) {
            ArrayList<String> list = new ArrayList<>();

            list.add(getString(R.string.txt_take_away));
            list.add(getString(R.string.dinein));
            TblColDialog tblColDialog = new TblColDialog(context, this, getString(R.string.txt_dinein_option), list, tvdefaultdo.getText().toString());
            tblColDialog.setOnDismissListener(dialog -> {

                // The picked label is mapped back to the stored key "take_away" or "dinein", and
                // it is saved only when it differs from the current value.
                String dineinActionVal = null;
                if (tblColDialog.selPos != -1) {
                    String val = list.get(tblColDialog.selPos);
                    if (val.equals(getString(R.string.txt_take_away)))
                        dineinActionVal = "take_away";
                    else
                        dineinActionVal = "dinein";

                    if (!dineinActionVal.equals(M.retriveVal(M.defaultDinein, context))) {
                        M.saveVal(M.defaultDinein, dineinActionVal, context);
                        tvdefaultdo.setText(val);
                    }
                }

            });
            tblColDialog.show();

        } else if (v == lldefaultpm) {
            ChoosePMDialog choosePMDialog = new ChoosePMDialog(context, this, M.defaultPaymentMode);
            choosePMDialog.setOnDismissListener(dialog -> {
                if (M.retriveVal(M.defaultPaymentMode, context) != null && !M.retriveVal(M.defaultPaymentMode, context).isEmpty()) {
                    String name = new DBPaymentType(context).getName(M.retriveVal(M.defaultPaymentMode, context));
                    tvdefaultpm.setText(name);
                }
            });
            choosePMDialog.show();
        } else if (v == ivonlineorder) {
            if (v.getTag().toString().equals("1")) {
                ivonlineorder.setTag("0");
                llsetonlineorder.setVisibility(View.GONE);
                ivonlineorder.setImageDrawable(context.getDrawable(R.drawable.keyboard_arrow_up));
            } else {
                ivonlineorder.setTag("1");
                llsetonlineorder.setVisibility(View.VISIBLE);
                ivonlineorder.setImageDrawable(context.getDrawable(R.drawable.keyboard_arrow_down));
            }
        } else if (v == llkotlabel) {
            Intent intent = new Intent(context, KPCategoryMainActivity.class);
            // The action "kotLabel" tells KPCategoryMainActivity which mode to open in.
            intent.setAction("kotLabel");
            startActivity(intent);
        } else if (v == llpinelabdevice) {

            PaytmTerminalDialog paytmTerminalDialog = new PaytmTerminalDialog(context, this, "pinelab");
            paytmTerminalDialog.setOnDismissListener(dialog -> {
                if (M.retriveVal(M.pineLabDevice, context) != null) {
                    try {
                        JSONObject obj = new JSONObject(M.retriveVal(M.pineLabDevice, context));
                        String imei = obj.getString("imei");
                        String code = obj.getString("merchant_store_pos_code");
                        // Shown as imei-posCode, as in onCreate; bad JSON leaves the label
                        // unchanged.
                        String deviceDesc = imei + "-" + code;

                        tvpinelabdevice.setText(deviceDesc);
                    } catch (JSONException e) {
                    }
                }
            });
            paytmTerminalDialog.show();
        } else if (v == llpaytmterminal) {
            PaytmTerminalDialog paytmTerminalDialog = new PaytmTerminalDialog(context, this, "paytm");
            paytmTerminalDialog.setOnDismissListener(dialog -> {
                // Shows the stored terminal value after the dialog closes, or null when none is
                // stored.
                tvpaytmdevice.setText(M.retriveVal(M.payTMDevice, context) != null ? M.retriveVal(M.payTMDevice, context) : null);
            });
            paytmTerminalDialog.show();
        } else if (v == ivcloudpay) {
            if (v.getTag().toString().equals("1")) {
                ivcloudpay.setTag("0");
                llcloudpay.setVisibility(View.GONE);
                ivcloudpay.setImageDrawable(context.getDrawable(R.drawable.keyboard_arrow_up));
            } else {
                ivcloudpay.setTag("1");
                llcloudpay.setVisibility(View.VISIBLE);
                ivcloudpay.setImageDrawable(context.getDrawable(R.drawable.keyboard_arrow_down));
            }
        } else if (v == llmosambeedevice) {
            PaytmTerminalDialog paytmTerminalDialog = new PaytmTerminalDialog(context, this, "mosambee");
            paytmTerminalDialog.setOnDismissListener(dialog -> {
                if (M.retriveVal(M.deviceMosambee, context) != null) {
                    try {
                        JSONObject obj = new JSONObject(M.retriveVal(M.deviceMosambee, context));
                        // Only the username field of the stored device JSON is shown.
                        String username = obj.getString("username");
                        tvmosambeedevice.setText(username);
                    } catch (JSONException e) {
                    }
                }
            });
            paytmTerminalDialog.show();
        }
    }


    /**
     * The selected orientation gets the button colours and medium font and the other gets the
     * accent background and regular font. The orientation is requested again and the content width
     * is recalculated with "max" in portrait and "min" in landscape.
     */
    void orientationUI() {
        if (AppConst.isPortrait(context)) {
            tvportrait.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));
            tvlandscape.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));

            tvportrait.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));
            tvlandscape.setTextColor(context.getResources().getColor(R.color.primary_text));
            tvportrait.setTypeface(AppConst.font_medium(context));
            tvlandscape.setTypeface(AppConst.font_regular(context));
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            tvportrait.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
            tvlandscape.setBackgroundColor(context.getResources().getColor(R.color.BTNBGCLR));

            tvportrait.setTextColor(context.getResources().getColor(R.color.primary_text));
            tvlandscape.setTextColor(context.getResources().getColor(R.color.BTNTXTCLR));

            tvportrait.setTypeface(AppConst.font_regular(context));
            tvlandscape.setTypeface(AppConst.font_medium(context));
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        final LinearLayout llmain = findViewById(R.id.llmain);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(dimenHelper.getWidth(this, context, AppConst.isPortrait(this) ? "max" : "min"), ViewGroup.LayoutParams.WRAP_CONTENT);
        llmain.setLayoutParams(parms);
    }

    /**
     * Replaces the local table list with the server's after the active-table check in onClick has
     * passed.
     */
    void getTables() {

        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            TableAPI tableAPI = APIServiceHeader.createService(context, TableAPI.class);
            final Call<List<TablePojo>> call = tableAPI.getAllTables(M.getRestID(context), M.getRestUniqueID(context));

            call.enqueue(new Callback<List<TablePojo>>() {
                @Override
                public void onResponse(Call<List<TablePojo>> call, Response<List<TablePojo>> response) {
                    if (response.isSuccessful()) {
                        List<TablePojo> categoryList = response.body();
                        if (categoryList != null) {
                            DBTable dbTable = new DBTable(context);
                            // All rows are deleted before inserting, so the local table list
                            // mirrors the server list; a null body changes nothing and shows no
                            // success toast.
                            dbTable.deleteall();
                            for (TablePojo tablePojo : categoryList) {
                                dbTable.addTable(tablePojo);
                            }
                            Toast.makeText(context, getString(R.string.reset_table_success), Toast.LENGTH_SHORT).show();
                        }
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<TablePojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                    Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the panel from whether WaiterService is running. Auto-captain is visible only with a
     * running server, and the running case also binds to the service so mService becomes
     * available.
     */
    private void checkWaiterServer() {
        if (!Boolean.valueOf(AppConst.isMyServiceRunning(WaiterService.class, context))) {
            tvws_status.setText(getString(R.string.txt_captain_server_not_create));
            tvws_discnn.setVisibility(View.GONE);
            tvws_cnn.setVisibility(View.VISIBLE);
            cbauto.setVisibility(View.GONE);
        } else {
            cbauto.setVisibility(View.VISIBLE);
            tvws_status.setText(getString(R.string.txt_captain_server_created));
            tvws_discnn.setVisibility(View.VISIBLE);
            tvws_cnn.setVisibility(View.GONE);
            bindService(new Intent(this, WaiterService.class), mConnection, Context.BIND_AUTO_CREATE);

        }
    }

    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("country_phones.json");
            // The whole asset is read in one call into a buffer sized from available() and decoded
            // as UTF-8; an IOException returns null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * A null or blank expiry counts as valid. Otherwise the stored yyyyMMdd date must still be in
     * the future, or a dialog shows the expiry date and the method returns false.
     */
    public Boolean checkMembership() {
        String membership = M.getExpiry(context);
        if (membership != null && !membership.trim().isEmpty()) {
            Date expiryDate = dateTimeFormat.convertStringToDate(membership, dateTimeFormat.yyyyMMdd);
            if (new Date().before(expiryDate))
                return true;
            else {
                dialog_membership = new Dialog(context);
                dialog_membership.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_membership.setContentView(R.layout.dialog_membership);
                dialog_membership.getWindow().setLayout(dimenHelper.getWidth(PrinterSettings.this, context), ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView txt = dialog_membership.findViewById(R.id.txt);
                txt.setText(getString(R.string.txt_membership_expire) + "\n" + dateTimeFormat.ddMMMyyyy.format(expiryDate));
                TextView btnskip = dialog_membership.findViewById(R.id.btnskip);
                btnskip.setVisibility(View.GONE);
                TextView btnok = dialog_membership.findViewById(R.id.btnok);
                // The button that leads to MyAccount is hidden when a device code is stored, so
                // the dialog then offers no way onward.
                if (M.getDeviceCode(context) != null && !M.getDeviceCode(context).trim().isEmpty())
                    btnok.setVisibility(View.GONE);
                btnok.setOnClickListener(v12 -> {
                    dialog_membership.dismiss();
                    Intent intent = new Intent(context, MyAccount.class);
                    // The settings screen finishes before MyAccount is opened, so back does not
                    // return here.
                    finish();
                    startActivity(intent);
                });
                dialog_membership.show();
                return false;
            }
        }
        return true;
    }

    /**
     * Request Bluetooth permissions as required by the Android SDK.
     *
     * @param act         Activity
     * @param requestCode Unique request code value
     */
    public static void requestBlePermissions(Activity act, int requestCode) {
        // Build.VERSION_CODES.S is API 31; older devices receive the location permissions instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(act, ANDROID_12_BLE_PERMISSIONS, requestCode);
        } else {
            ActivityCompat.requestPermissions(act, BLE_PERMISSIONS, requestCode);
        }
    }

    private void requestForSpecificPermission() {
        // From API 33 the request for AppConst.storge_permissions_33 is always made and its result
        // goes through onRequestPermissionsResult. Below that, allowPermission runs directly when
        // both storage permissions are already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, AppConst.storge_permissions_33, 101);
        } else if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) && (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)) {
            allowPermission();
        } else {
            ActivityCompat.requestPermissions(PrinterSettings.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            // Only the first grant result is checked. If it is denied for a slideshow request,
            // dual screen is switched off, and that re-enters onCheckedChanged, which stores the
            // off state.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                allowPermission();
            } else {
                // When the tag is "true", the denied request was for item images, so the
                // dual-screen setting is left alone and only the toast is shown.
                if (!lldownload.getTag().toString().equals("true")) {
                    swdual.setChecked(false);
                    updateSlideshowUI();
                }
                Toast.makeText(context, R.string.no_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Continues the download flow chosen by the lldownload tag. "true" downloads item images;
     * anything else refreshes the slideshow rows and, for image slideshows, offers to replace the
     * ads. Video slideshows download nothing here.
     */
    private void allowPermission() {
        if (lldownload.getTag().toString().equals("true")) {
            itemImgDownload();
        } else {
            updateSlideshowUI();
            if (rbimg.isChecked()) {
                // The ads folder is created before confirmation so it exists by the time
                // DownloadManager writes into it.
                if (!adsDirectory.exists())
                    adsDirectory.mkdirs();

                new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                        .setTitle(getString(R.string.alert_download))
                        .setMessage(getString(R.string.alert_msg_download))

                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, (dialog1, which1) -> {
                            if (connectionDetector.isConnectingToInternet()) {
                                M.showLoadingDialog(context);
                                AuthenticationAPI authenticationAPI = APIServiceHeader.createService(context, AuthenticationAPI.class);
                                authenticationAPI.getAds(M.getRestID(context), M.getRestUniqueID(context)).enqueue(new Callback<List<String>>() {
                                    @Override
                                    public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                                        if (response.isSuccessful()) {
                                            List<String> categoryList = response.body();
                                            // Existing ad files are deleted only when the server
                                            // returns at least one entry, so an empty or failed
                                            // reply keeps the current slideshow.
                                            if (categoryList != null && !categoryList.isEmpty()) {
                                                if (adsDirectory.isDirectory()) {
                                                    String[] children = adsDirectory.list();
                                                    for (String child : children) {
                                                        new File(adsDirectory, child).delete();
                                                    }

                                                }

                                                for (int i = 0; i < categoryList.size(); i++) {
                                                    String img = categoryList.get(i);
                                                    // Entries not starting with "http" are treated as
                                                    // file names and prefixed with the fixed upload path
                                                    // containing the brand id from M.getBrandId; full
                                                    // URLs are used unchanged.
                                                    if (!img.startsWith("http")) {
                                                        img = "https://shop.example/app/public/uploads/" + M.getBrandId(context) + "/advertisements_images/" + img;
                                                    }
                                                    Uri downloadUri = Uri.parse(img);

                                                    DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                                    DownloadManager.Request request = new DownloadManager.Request(
                                                            downloadUri);
                                                    // Downloads may run over Wi-Fi or mobile data,
                                                    // roaming included.
                                                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                                                            | DownloadManager.Request.NETWORK_MOBILE)
                                                            .setAllowedOverRoaming(true);

                                                    // The file name is the last segment after "/", so
                                                    // ".../images/banner.png" is saved as banner.png in
                                                    // the ads folder. Two URLs ending in the same name
                                                    // write to the same file.
                                                    String str[] = img.split("/");
                                                    Uri destinationUri = Uri.fromFile(new File(AppConst.ads_dir, str[str.length - 1]));
                                                    request.setDestinationUri(destinationUri);

                                                    request.setTitle(str[str.length - 1]);

                                                    request.setDescription(AppConst.ads_dir);
                                                    request.setVisibleInDownloadsUi(true);
                                                    // A failed enqueue is logged and the loop continues
                                                    // with the next ad.
                                                    try {
                                                        mgr.enqueue(request);

                                                    } catch (Exception e) {
                                                        Log.d(TAG, "download img error:" + e.getMessage());
                                                    }
                                                }
                                            }

                                        }
                                        M.hideLoadingDialog();
                                    }

                                    @Override
                                    public void onFailure(Call<List<String>> call, Throwable t) {
                                        M.hideLoadingDialog();
                                    }
                                });

                            }
                        })
                        .create().show();
            }
        }
    }

    /**
     * Rebuilds the item-image folder from scratch. It deletes the files already there, then queues
     * one DownloadManager request per dish with an image URL. If queueing fails, it switches to
     * downloading every image one at a time with Picasso.
     */
    private void itemImgDownload() {
        M.showToast(context, getString(R.string.img_downloading));
        // Replaces the process VM policy with one built from an empty builder, so no VM-policy
        // checks remain enabled for the rest of the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        try {
            File file = new File(AppConst.folder_dir);
            if (!file.exists())
                file.mkdirs();
        } catch (Exception e) {
            Log.d("exceptionn----", "exception---" + e.getMessage());
            e.printStackTrace();
        }
        // mkdir is tried first and mkdirs second, so the folder is created even when its parent
        // folders are missing.
        File myDir = new File(AppConst.item_img_dir);
        if (!myDir.exists())
            myDir.mkdir();
        if (!myDir.exists())
            myDir.mkdirs();
        // Emptying the folder first means the folder afterwards holds only the images from this
        // run.
        if (myDir.isDirectory()) {
            String[] children = myDir.list();
            for (String child : children) {
                new File(myDir, child).delete();
            }
        }
        Log.d("Downloading---", "Downloading...");
        if (myDir.exists()) {
            DBDishes dbDishes = new DBDishes(context);
            List<DishPojo> dlist = dbDishes.getDishes("-1", context, null);
            // The shared counter is reset before the loop so a fallback to startDownload begins at
            // the first dish.
            cnt = 0;
            for (DishPojo dishPojo : dlist) {
                // Dishes without an image URL are skipped.
                if (dishPojo.getDishimage() != null && !dishPojo.getDishimage().trim().isEmpty()) {
                    String img = dishPojo.getDishimage();
                    Uri downloadUri = Uri.parse(img);

                    DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(
                            downloadUri);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE)
                            .setAllowedOverRoaming(true);

                    // As with ads, the saved file name is the last URL segment.
                    String str[] = img.split("/");
                    Uri destinationUri = Uri.fromFile(new File(AppConst.item_img_dir, str[str.length - 1]));
                    request.setDestinationUri(destinationUri);

                    request.setTitle(str[str.length - 1]);

                    request.setDescription(AppConst.item_img_dir);
                    request.setVisibleInDownloadsUi(true);
                    try {
                        mgr.enqueue(request);

                    } catch (Exception e) {
                        // fall back to downloading the images one by one
                        startDownload(dlist, myDir);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Position in the dish list for the sequential fallback; startDownload reads and advances it,
     * and itemImgDownload resets it to 0.
     */
    int cnt;

    /**
     * Downloads images one at a time. Each call takes the dish at cnt and advances cnt; dishes
     * without an image are skipped by calling again at once, and downloadImg calls back here when
     * its image is done. For example, with three dishes where the second has no image, cnt goes 0
     * to 1 (load), 1 to 2 (skip), 2 to 3 (load), then 3 equals the size and the loading dialog is
     * hidden.
     */
    private void startDownload(List<DishPojo> dlist, File myDir) {

        Log.d(TAG, "chk:" + cnt);
        if (cnt < dlist.size()) {
            DishPojo dishPojo = dlist.get(cnt);
            cnt++;
            if (dishPojo.getDishimage() != null && !dishPojo.getDishimage().trim().isEmpty()) {
                Log.d(TAG, cnt + " " + dishPojo.getDishname()+"\n"+ dishPojo.getDishimage());
                downloadImg(dishPojo.getDishimage(), dlist, myDir);
            } else {
                startDownload(dlist, myDir);
            }

        }else
            M.hideLoadingDialog();
    }

    /**
     * Loads one image with Picasso into a Target and writes it under the last segment of its URL.
     * Success, failure and a write exception all continue with startDownload, so one bad image
     * does not stop the chain.
     */
    private void downloadImg(final String ImageUrl, final List<DishPojo> dlist, final File myDir) {
        final Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                Log.d(TAG, "onBitmapLoaded");
                try {
                    String st[] = ImageUrl.split("/");
                    String filename = st[st.length - 1];
                    File file = new File(myDir, filename);
                    Log.d(TAG, "desti:" + file.getPath());
                    FileOutputStream ostream = new FileOutputStream(file);
                    // Saved as PNG, which is lossless, so Bitmap.compress ignores the quality
                    // value of 90.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, ostream);
                    ostream.flush();
                    ostream.close();
                    Log.d(TAG, "Image downloaded---");
                    // The next download starts only after this file is closed, which keeps the
                    // downloads strictly sequential.
                    startDownload(dlist, myDir);
                } catch (Exception e) {
                    Log.d(TAG, "exp:" + e.getMessage());
                    startDownload(dlist, myDir);
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.d(TAG, "onBitmapFailed\n" + e.getMessage());
                startDownload(dlist, myDir);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Log.d(TAG, "onPrepareLoad");
            }
        };
        Picasso.get().load(ImageUrl).into(target);
    }
}
