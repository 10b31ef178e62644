/*
 * Part of the stand-in for the vendor's backend server (which can't be had here): the in-memory
 * data. One table (a list of JsonObject rows) per entity kind, one id counter per kind. Rows that
 * belong to an outlet carry "restaurant_id". Keys starting with "_" are private to the server
 * (passwords, tokens, device codes) and are dropped by view(). Route classes of every part read
 * and write these same tables; the kind names below are the shared convention.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Store {
    public static final String BRANDS = "brands";
    public static final String OUTLETS = "outlets";
    public static final String MEMBERS = "members";          // staff: cashiers, drivers, ... (Waiter)
    public static final String CATEGORIES = "categories";
    public static final String ITEMS = "items";
    public static final String VARIATIONS = "variations";    // variation/modifier groups (SendVariationPojo)
    public static final String TAXES = "taxes";
    public static final String UNITS = "units";
    public static final String PAY_MODES = "payment_modes";
    public static final String TABLES = "tables";
    public static final String SECTIONS = "sections";
    public static final String IE_CATEGORIES = "income_expense_categories";
    public static final String ITEM_COMMENTS = "item_comments";
    public static final String CATEGORY_GROUPS = "category_groups";
    public static final String TIME_GROUPS = "time_groups";
    public static final String OFFERS = "offers";            // DiscountPojo rows, "type" bill|loyalty
    public static final String COUNTRIES = "countries";
    public static final String STATES = "states";
    public static final String BUSINESS_TYPES = "business_types";
    public static final String SETTINGS = "settings";        // global key/value rows
    public static final String DEVICES = "devices";          // register_device rows
    public static final String DAILY_BALANCES = "daily_balances"; // shifts: restaurant_id, user_id, op_time, cl_time
    public static final String ORDERS = "orders";
    public static final String MAILS = "mails";              // what the vendor would have e-mailed

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();
    /** The outlet of the latest request that named one (for the few calls that carry no outlet). */
    public String lastOutletId;
    /** Per brand, the outlet of the latest request that named one of its outlets. */
    private final Map<String, String> lastOutletOfBrand = new HashMap<>();

    private static final Set<String> RESERVED_IDS = new HashSet<>(Arrays.asList(
            "schmi194", "pizza785", "aplap534", "capta945", "royce498", "royal884", "narma501", "choco852"));

    public Store() {
        seed();
    }

    // ---------------------------------------------------------------- tables

    public synchronized List<JsonObject> list(String kind) {
        List<JsonObject> l = tables.get(kind);
        if (l == null) {
            l = new ArrayList<>();
            tables.put(kind, l);
        }
        return l;
    }

    public synchronized String nextId(String kind) {
        Integer n = counters.get(kind);
        n = n == null ? 1 : n + 1;
        counters.put(kind, n);
        return String.valueOf(n);
    }

    /** Adds a row; gives it the next "id" of its kind when it has none. */
    public synchronized JsonObject insert(String kind, JsonObject row) {
        if (!row.has("id") || row.get("id").isJsonNull()) row.addProperty("id", nextId(kind));
        list(kind).add(row);
        return row;
    }

    public synchronized JsonObject find(String kind, String key, String value) {
        for (JsonObject o : list(kind)) if (value != null && value.equals(str(o, key))) return o;
        return null;
    }

    public JsonObject byId(String kind, String id) {
        return find(kind, "id", id);
    }

    /** An order line's dish name: the one stored with the line, else its item's (counter lines carry only dishid). */
    public String dishName(JsonObject line) {
        JsonObject item = byId(ITEMS, str(line, "dishid", ""));
        return str(line, "dish_name", str(line, "dishname", item == null ? "" : str(item, "dish_name", "")));
    }

    /** An order line's unit as the app shows it after a weight ("kg"): the name of its unit_id. */
    public String unitName(JsonObject line) {
        return str(byId(UNITS, str(line, "unit_id", "")), "unit_name", "");
    }

    /** Rows whose key equals the value. */
    public synchronized List<JsonObject> where(String kind, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(kind)) if (value != null && value.equals(str(o, key))) out.add(o);
        return out;
    }

    /** Rows of an outlet. */
    public List<JsonObject> ofOutlet(String kind, String restaurantId) {
        return where(kind, "restaurant_id", restaurantId);
    }

    public synchronized boolean delete(String kind, String id) {
        JsonObject o = byId(kind, id);
        return o != null && list(kind).remove(o);
    }

    // ---------------------------------------------------------------- outlets

    public JsonObject outlet(String restaurantId) {
        return byId(OUTLETS, restaurantId);
    }

    /** Marks the outlet's master data as changed (sync_data then answers is_data_updated "yes"). */
    public void touch(String restaurantId) {
        JsonObject o = outlet(restaurantId);
        if (o != null) o.addProperty("_data_updated_at", now());
    }

    /** Remembers the outlet a request names, for the calls that carry none. */
    void noteOutlet(Request req) {
        String id = namedOutlet(req);
        if (id == null) return;
        lastOutletId = id;
        lastOutletOfBrand.put(str(outlet(id), "brand_user_id"), id);
    }

    private String namedOutlet(Request req) {
        String id = req.f("restaurant_id");
        if (id == null) id = req.f("outlet_id");
        if (id == null) id = req.f("rest_id");
        return id != null && outlet(id) != null ? id : null;
    }

    /**
     * The outlet a request is for: the one it names; else, for a call that names none, the latest
     * outlet its brand (brand_id header) named, or the brand's first outlet while it named none;
     * without a brand, the latest outlet named at all.
     */
    public String outletOf(Request req) {
        String id = namedOutlet(req);
        if (id != null) return id;
        if (req.brandId == null || req.brandId.isEmpty()) return lastOutletId;
        id = lastOutletOfBrand.get(req.brandId);
        return id != null ? id : str(find(OUTLETS, "brand_user_id", req.brandId), "id");
    }

    /** An id like the vendor's: 5 letters of the name and 3 digits, e.g. "green101". */
    public String uniqueId(String name, String kind) {
        String letters = name == null ? "" : name.toLowerCase().replaceAll("[^a-z]", "");
        letters = (letters + "xxxxx").substring(0, 5);
        while (true) {
            String candidate = letters + (100 + Integer.parseInt(nextId("unique_" + kind)));
            if (!RESERVED_IDS.contains(candidate)) return candidate;
        }
    }

    // ---------------------------------------------------------------- mail

    /** Keeps a message the vendor would have e-mailed; tests read it back with mailbox(). */
    public JsonObject mail(String to, String subject, JsonObject content) {
        JsonObject m = new JsonObject();
        m.addProperty("to", to);
        m.addProperty("subject", subject);
        m.addProperty("sent_at", now());
        m.add("content", content);
        return insert(MAILS, m);
    }

    public List<JsonObject> mailbox(String to) {
        return where(MAILS, "to", to);
    }

    // ---------------------------------------------------------------- settings

    public String setting(String key) {
        JsonObject o = find(SETTINGS, "key", key);
        return o == null ? null : str(o, "value");
    }

    public void setSetting(String key, String value) {
        JsonObject o = find(SETTINGS, "key", key);
        if (o == null) {
            o = new JsonObject();
            o.addProperty("key", key);
            insert(SETTINGS, o);
        }
        o.addProperty("value", value);
    }

    // ---------------------------------------------------------------- helpers

    public static String str(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }

    public static String str(JsonObject o, String key, String def) {
        String v = str(o, key);
        return v == null ? def : v;
    }

    /** A sold line's amount: its price less its discount (a free offer line's discount is its price). */
    public static double net(JsonObject line) {
        return num(str(line, "price")) - num(str(line, "discount"));
    }

    public static double num(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A copy without the private "_" keys; each customer custom field stored as sent (field_id)
     * names its field as id, as the app reads it back.
     */
    public static JsonObject view(JsonObject row) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            if (!e.getKey().startsWith("_")) out.add(e.getKey(), e.getValue().deepCopy());
        }
        if (out.get("customer_custom_fields") instanceof JsonArray)
            for (JsonElement f : out.getAsJsonArray("customer_custom_fields"))
                if (f.isJsonObject() && !f.getAsJsonObject().has("id")) f.getAsJsonObject().add("id", f.getAsJsonObject().get("field_id"));
        return out;
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(view(o));
        return a;
    }

    /** A JSON array, also when it was sent (or stored) as a JSON string; null when it is neither. */
    public static JsonArray jsonArray(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonArray()) return e.getAsJsonArray();
        if (e.isJsonPrimitive()) {
            String s = e.getAsString().trim();
            if (s.startsWith("[")) return JsonParser.parseString(s).getAsJsonArray();
        }
        return null;
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String nowTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    /** A date before today: the plan of every outlet here has already ended. */
    public static String expiredDate() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** Money with two decimals, as the vendor's replies carry it. */
    public static String money(double v) {
        return String.format(java.util.Locale.US, "%.2f", v);
    }

    // ---------------------------------------------------------------- reference data

    private void seed() {
        String[][] countries = {
                {"India", "91", "IN", "INR"}, {"United States", "1", "US", "USD"},
                {"United Kingdom", "44", "GB", "GBP"}, {"United Arab Emirates", "971", "AE", "AED"},
                {"Australia", "61", "AU", "AUD"}, {"Canada", "1", "CA", "CAD"},
                {"Germany", "49", "DE", "EUR"}, {"Singapore", "65", "SG", "SGD"}};
        for (String[] c : countries) {
            JsonObject o = new JsonObject();
            o.addProperty("name", c[0]);
            o.addProperty("phonecode", c[1]);
            o.addProperty("sortname", c[2]);
            o.addProperty("currency", c[3]);
            insert(COUNTRIES, o);
        }
        String[] states = {"Andhra Pradesh", "Delhi", "Goa", "Gujarat", "Karnataka", "Kerala",
                "Madhya Pradesh", "Maharashtra", "Punjab", "Rajasthan", "Tamil Nadu", "Telangana",
                "Uttar Pradesh", "West Bengal"};
        for (String s : states) {
            JsonObject o = new JsonObject();
            o.addProperty("name", s);
            o.addProperty("country_id", "1");
            insert(STATES, o);
        }
        // id "1" (self ordering) is added by the app itself in front of this list
        String[][] types = {{"2", "Salon / Service Business"}, {"3", "Fine Dine Restaurant"},
                {"4", "Retail Store"}};
        for (String[] t : types) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t[0]);
            o.addProperty("type", t[1]);
            insert(BUSINESS_TYPES, o);
        }
        counters.put(BUSINESS_TYPES, 4);
        // unit_value = size in the base unit of its type (gm, ml, pcs)
        String[][] units = {{"kg", "1000", "weight"}, {"gm", "1", "weight"}, {"ltr", "1000", "volume"},
                {"ml", "1", "volume"}, {"pcs", "1", "each"}, {"dozen", "12", "each"}};
        for (String[] u : units) {
            JsonObject o = new JsonObject();
            o.addProperty("unit_name", u[0]);
            o.addProperty("unit_value", u[1]);
            o.addProperty("unit_type", u[2]);
            insert(UNITS, o);
        }
        setSetting("free_trial_days", "0");
        setSetting("app_version", "4.21.26");
    }

    /** The settings every new outlet starts with (keys of Restaurant / RoundingPojo). */
    public static Map<String, String> outletDefaults() {
        Map<String, String> d = new LinkedHashMap<>();
        String[] empty = {"logo", "gst_no", "reporting_emails", "recipt_footer_phone", "pin",
                "interval_number", "rounding_tag", "food_court_id", "food_court_uniqueid", "business_id",
                "report_restriction_pin", "upi_id", "edc_terminal_id", "customer_custom_fields",
                "take_away_price", "delivery_price", "dine_in_price", "kiosk_url", "werafood_merchant_id",
                "phonepe_mapped_pay_mode", "dynamicqr_payment_mode", "edc_payment_mode",
                "paymentrequest_payment_mode", "pinelabs_mapped_pay_mode", "pinelabs_device_extra",
                "bharatpe_dynamicqr_payment_mode", "bharatpe_edc_payment_mode", "nmi_payment_mode",
                "razorpay_instore_cloud_payment_mode", "mosambee_devices", "mosambee_payment_mode",
                "cancel_order_pin", "cancel_item_dinein_pin", "end_day_pin", "change_pay_mode_pin",
                "duplicate_print_pin", "manual_discount_pin", "printer_settings_pin",
                "add_wallet_balance_pin", "orders_list_pin", "device_summary_pin", "wallet_name",
                "wallet_setting", "wallet_credit", "price_label", "sms_setting", "payment_wise_charges",
                "po_request_to", "address", "phno", "state"};
        for (String k : empty) d.put(k, "");
        String[] off = {"is_rounding_on", "online_order_status", "urbanpiper_status", "werafoods_status",
                "advance_bank_deposite", "cash_drawer", "settlement_restriction"};
        for (String k : off) d.put(k, "off");
        String[] disable = {"service_charges", "barcode_receipt_payment", "allow_update_order",
                "allow_item_wise_discount", "category_tag", "salesman_selection_setting", "canteen_module",
                "capto_dinein_status", "dinein_order_update_after_print_status",
                "upload_photo_per_order_status", "multiple_price", "b2b_invoice", "porter_status",
                "advance_order", "tip_calculation", "wallet_status", "wallet_accessibility",
                "report_restriction_pin_status", "admin_access_from_order_screen_status",
                "cancel_order_pin_status", "cancel_item_dinein_pin_status", "end_day_pin_status",
                "change_pay_mode_pin_status", "duplicate_print_pin_status", "manual_discount_pin_status",
                "printer_settings_pin_status", "add_wallet_balance_pin_status", "orders_list_pin_status",
                "stock_expiry_module", "brand_stock_expiry_date_module", "cust_card_membership_enable",
                "cancel_previous_date_orders_status", "cashier_price_update_status",
                "cashier_stock_add_status", "cashier_reconsile_stock_status", "add_item_stock_status",
                "item_stock_consumption_status", "item_stock_request_status", "transfer_item_stock_status",
                "add_recipe_stock_status", "item_wise_recipe_consumption_status",
                "recipe_stock_consumption_status", "raw_material_stock_request_status",
                "reconcile_recipe_stock_status", "reconcile_item_stock_status",
                "transfer_recipe_stock_status", "po_stock_approval", "self_ordering"};
        for (String k : disable) d.put(k, "disable");
        String[] falses = {"check_pin_admin", "check_pin_cashier", "check_foc", "outlet_show_item_price_without_tax",
                "show_item_price_without_tax", "pinelabs_enable", "bharatpe_dynamicqr_status",
                "bharatpe_edc_status", "nmi_enable", "allow_other_pay_modes", "bingage_enable",
                "loyalty_offer_exist", "ckka_enable", "reelo_enable", "mosambee_enable", "phonepe_enable",
                "phonepe_upi_dynamic_qrcode", "paytm_enable", "dynamicqr_status", "edc_status",
                "paymentrequest_status", "bharatpe_enable", "razorpay_instore_cloud_enable"};
        for (String k : falses) d.put(k, "false");
        d.put("allow_payment", "true");
        d.put("item_master_on_app", "enable");
        d.put("item_wise_tax", "on");
        d.put("is_customer_app_enabled", "no");
        d.put("is_bharat_plan", "no");
        d.put("rounding_id", "0");
        d.put("foc_amt", "0");
        d.put("decimal_value", "2");
        d.put("recipe_inventory", "off");
        d.put("start_stock_deduct", "0");
        d.put("packaging_charge", "0");
        d.put("points_per_one_currency", "0");
        d.put("outlet_points_per_one_currency", "0");
        d.put("adv_order_duration", "0");
        d.put("tip_calculation_preference", "");
        d.put("plan_id", "1");
        d.put("outlet_type", "1");
        d.put("status", "active");
        return d;
    }
}
