package com.brileno.royalpos.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.os.Environment;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.brileno.royalpos.model.CustStatisticsPojo;
import com.brileno.royalpos.model.CustomerPojo;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Modifier_cat;
import com.brileno.royalpos.model.ReceipeStockPojo;
import com.brileno.royalpos.model.RestaurantPojo;
import com.brileno.royalpos.model.UserPojo;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.model.Waiter;
import com.mivanor.wisepos.demo.sdk.data.AppSharedPrefrences;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * App-wide constants, the cart and selection state shared between screens, and small static
 * helpers (fonts, number and date tidying, device and brand checks).
 */
public class AppConst {

    /**
     * Base URL of the backend for both Retrofit factories (APIServiceHeader, APIServiceN). Ends in
     * "/" because every endpoint path is relative. The system property "royalpos.base_url", when
     * set, wins over this value.
     */
    public static String BASE_URL = System.getProperty("royalpos.base_url", "http://127.0.0.1:8080/");

    /** When true, M stores string settings AES-encrypted in "rp_settings". */
    public static boolean secureSave = true;

    // ---------------- shared order / selection state ----------------
    public static List<DishOrderPojo> dishorederlist = new ArrayList<>();
    public static List<Integer> selidlist = new ArrayList<>();
    /** Runs parallel to dishorederlist and selidlist on the dine-in screens. */
    public static List<DishOrderPojo> placelist = new ArrayList<>();
    public static List<DishOrderPojo> tempItemList = new ArrayList<>();
    public static List<Integer> tempIdList = new ArrayList<>();
    public static List<KitchenPrinterPojo> kplist = new ArrayList<>();
    public static List<Integer> totlist = new ArrayList<>();
    public static List<String> vidlist = new ArrayList<>();
    public static List<VarPojo> vlist = new ArrayList<>();
    public static List<Modifier_cat> mList = new ArrayList<>();
    public static List<ReceipeStockPojo> slist = new ArrayList<>();
    public static List<Integer> sidlist = new ArrayList<>();
    public static List<Waiter> waiters;

    public static RestaurantPojo restaurant;
    public static CustomerPojo selCust;
    public static CustStatisticsPojo selCustInfo;
    public static UserPojo.User selfTokenUser;
    public static Bitmap upi_qrcode;
    public static UsbDeviceConnection usbDeviceConnection;
    public static UsbEndpoint usbEndPointOut;

    public static String currency = "";
    public static String type = "";
    public static String fcm_id;

    public static boolean isConnected = false;
    public static boolean choose_lang = true;
    public static boolean isAppointment = false;
    public static boolean isDelivered = false;
    public static boolean iskitchenusb = false;
    public static boolean isusb = false;
    public static boolean iskitchenprint = false;

    // ---------------- constants ----------------
    public static String folder_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RoyalPOS/";
    public static String item_img_dir = folder_dir + "items/";
    public static String ads_dir = folder_dir + "ads/";
    public static String pdf_dir = folder_dir + "pdf/";

    public static String tbl_active_status = "active";
    public static String tbl_inactive_status = "inactive";

    /** Menu colour styles stored by M.setColorStyle: one colour per category, or one colour. */
    public static String colorname = "multicolor";
    public static String singlecolor = "singlecolor";

    public static String paytm_payapp = "com.paytm.pos";
    public static String pinelab_payapp = "com.pinelabs.masterapp";

    public static String whatsappnum = "910000000000";
    public static String share = "Run your shop with Royal POS: billing, orders, tables and stock on one app.";
    public static String share_kiosk = "Order from our kiosk: ";

    public static String sendBillFormat = "Thank you for visiting {{brandname}}.\nOrder No: {{order_no}}\nAmount: {{amount}}\nYour bill:";
    public static String sendBillFormat_loyalty = "Thank you for visiting {{brandname}}.\nOrder No: {{order_no}}\nAmount: {{amount}}\nLoyalty points: {{loyalty_points}}\nYour bill:";
    public static String sendBillURL = BASE_URL + "bill/";

    /** No keys are shipped; Places and the YouTube player get empty keys. */
    public static String PLACES_API_KEY = "";
    public static String ANDROID_YOUTUBE_API_KEY = "";

    /** Media permissions asked for on Android 13 and later instead of external storage. */
    public static String[] storge_permissions_33 = {
            "android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_AUDIO",
            "android.permission.READ_MEDIA_VIDEO"
    };

    // ---------------- brand ids ----------------
    private static final String BRAND_SCHMITTEN = "schmi194";
    private static final String BRAND_CAPTAIN_EGG = "capta945";
    private static final List<String> SELF_TOKEN_BRANDS = Collections.singletonList("aplap534");
    /** Brands with these outlet rules; none is known in this build, so each check is false. */
    private static final List<String> TRUST_BRANDS = Collections.emptyList();
    private static final List<String> TEMPLE_BRANDS = Collections.emptyList();
    private static final List<String> MORADIYA_BRANDS = Collections.emptyList();
    private static final List<String> EURO_BRANDS = Collections.emptyList();
    private static final List<String> CARATS24_BRANDS = Collections.emptyList();
    private static final List<String> HIDE_REPRINT_BRANDS = Collections.emptyList();
    private static final List<String> KEYPAD_BRANDS = Collections.emptyList();

    private static Typeface fontRegular, fontMedium, fontItalic;

    // ---------------- fonts ----------------
    public static Typeface font_regular(Context context) {
        if (fontRegular == null)
            fontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoRegular.ttf");
        return fontRegular;
    }

    public static Typeface font_medium(Context context) {
        if (fontMedium == null)
            fontMedium = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoMedium.ttf");
        return fontMedium;
    }

    public static Typeface font_italic(Context context) {
        if (fontItalic == null)
            fontItalic = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoItalic.ttf");
        return fontItalic;
    }

    // ---------------- device ----------------

    /**
     * The orientation chosen on the language, main or printer settings screen. Until one is chosen,
     * phones (smallest width under 600dp) are portrait and tablets landscape.
     */
    public static boolean isPortrait(Context context) {
        String orientation = M.retriveVal(M.key_orientation, context);
        if (orientation != null && !orientation.isEmpty())
            return orientation.equals("portrait");
        Configuration config = context.getResources().getConfiguration();
        return config.smallestScreenWidthDp < 600;
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    public static boolean appInstalledOrNot(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The first non-loopback address of this device, IPv4 or IPv6; "" when there is none. */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = addr instanceof Inet4Address;
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else if (!isIPv4) {
                            int delim = sAddr.indexOf('%');
                            return delim < 0 ? sAddr.toUpperCase(Locale.ENGLISH) : sAddr.substring(0, delim).toUpperCase(Locale.ENGLISH);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /** Order platform sent with orders placed from this app. */
    public static String getPlatform(Context context) {
        return "android";
    }

    /**
     * A fixed stamp of this installation (its first install time in milliseconds), used as the
     * prefix of order numbers of the older token scheme.
     */
    public static String getTimestamp(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /** Records whether the cash and kitchen printers are the same device (M.isSamePrinter). */
    public static void checkSame(Context context) {
        String cashModel = M.getCashPrinterModel(context);
        String kitchenModel = M.getKitchenPrinterModel(context);
        String cashIP = M.getCashPrinterIP(context);
        String kitchenIP = M.getKitchenPrinterIP(context);
        boolean same = cashModel != null && !cashModel.equals("-1") && cashModel.equals(kitchenModel)
                && cashIP != null && cashIP.equals(kitchenIP);
        M.setSamePrinter(same, context);
    }

    /** Shows the text and lets it pulse while the work behind it runs. */
    public static void animation(String text, TextView textView, Context context) {
        textView.setText(text);
        AlphaAnimation anim = new AlphaAnimation(0.3f, 1.0f);
        anim.setDuration(800);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        textView.startAnimation(anim);
    }

    // ---------------- numbers ----------------

    /** Turns Arabic-Indic and Persian digits (and the Arabic decimal sign) into ASCII. */
    public static String arabicToEng(String str) {
        if (str == null)
            return null;
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= '\u0660' && c <= '\u0669')
                sb.append((char) ('0' + (c - '\u0660')));
            else if (c >= '\u06F0' && c <= '\u06F9')
                sb.append((char) ('0' + (c - '\u06F0')));
            else if (c == '\u066B')
                sb.append('.');
            else
                sb.append(c);
        }
        return sb.toString();
    }

    /** Rounds to the outlet's number of decimals (M.getDecimalVal). */
    public static Double setdecimalfmt(double value, Context context) {
        return Double.parseDouble(String.format(Locale.ENGLISH, "%." + M.getDecimalVal(context) + "f", value));
    }

    /** Rounds with a DecimalFormat pattern such as "#.###". */
    public static double setdecimalfmt1(double value, String pattern) {
        DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        return Double.parseDouble(df.format(value));
    }

    // ---------------- outlet and brand checks ----------------

    private static String brandId(Context context) {
        String id = M.getBrandId(context);
        return id == null ? "" : id;
    }

    public static boolean checkschmitten(Context context) {
        return brandId(context).equals(BRAND_SCHMITTEN);
    }

    public static boolean iscaptainegg(Context context) {
        return brandId(context).equals(BRAND_CAPTAIN_EGG);
    }

    public static boolean selfTokenBrand(String brandId) {
        return SELF_TOKEN_BRANDS.contains(brandId);
    }

    public static boolean isTrust(String brandUserId) {
        return TRUST_BRANDS.contains(brandUserId);
    }

    public static boolean isTemple(String brandId) {
        return TEMPLE_BRANDS.contains(brandId);
    }

    public static boolean ismoradiya(Context context) {
        return MORADIYA_BRANDS.contains(brandId(context));
    }

    public static boolean isEurobrand(Context context) {
        return EURO_BRANDS.contains(brandId(context));
    }

    public static boolean is24carats(Context context) {
        return CARATS24_BRANDS.contains(brandId(context));
    }

    public static boolean hidereprint(Context context) {
        return HIDE_REPRINT_BRANDS.contains(brandId(context));
    }

    public static boolean customKeyPad(Context context) {
        return KEYPAD_BRANDS.contains(brandId(context));
    }

    /** Outlets billing in euro keep prices tax-inclusive. */
    public static boolean isEuro(Context context) {
        String cur = M.getCurrency(context);
        return cur != null && (cur.trim().equals("\u20AC") || cur.trim().equalsIgnoreCase("EUR"));
    }

    /** SMS sending is offered when the outlet's sms setting is enabled. */
    public static boolean smsavailable(Context context) {
        return "enable".equalsIgnoreCase(M.retriveVal(M.key_sms_settings, context));
    }

    /** The card reader merchant is logged in when its reference id is set. */
    public static boolean isMerchantAuthenticated() {
        String ref = AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId();
        return ref != null && ref.length() != 0;
    }
}
