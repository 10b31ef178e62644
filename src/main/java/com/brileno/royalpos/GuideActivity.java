/*
 * Builds an in-app help screen: an expandable list of help groups and their child topics, each
 * with a description, an optional menu path shown as text and an optional video. setData fills the
 * shared list field with GroupPojo and ChildPojo entries, choosing which entries and texts to add
 * from M.getType, and then othersData appends the last group and binds ExampleAdapter to the
 * ExpandableListView. Tapping a group's path text calls groupClick with the group id, and tapping
 * a linked child path calls childClick with its redirect string; both open other screens. Admin
 * pages stay behind an outlet password dialog until the isverified flag is set, while stock
 * reconcile and transfer pages ask for a PIN on every tap.
 */
package com.brileno.royalpos;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.brileno.royalpos.dialog.OutletLoginDialog;
import com.brileno.royalpos.dialog.PinLoginDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.inventory.AddRecipeActivity;
import com.brileno.royalpos.inventory.AddStockActivity;
import com.brileno.royalpos.inventory.ConsumptionActivity;
import com.brileno.royalpos.inventory.ItemRecipeConsumptionActivity;
import com.brileno.royalpos.inventory.RecipeConsumptionActivity;
import com.brileno.royalpos.inventory.ReconcileRecipeActivity;
import com.brileno.royalpos.inventory.ReconcileStockActivity;
import com.brileno.royalpos.inventory.TransferRecipeActivity;
import com.brileno.royalpos.inventory.TransferStockActivity;
import com.brileno.royalpos.localnetwork.CDSActivity;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.RestaurantPojo;
import com.brileno.royalpos.ordermaster.itemmaster.ItemListActivity;
import com.brileno.royalpos.ordermaster.report.ReportListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole help tree is rebuilt from string resources and M settings on each onCreate, so a
 * change to the type code or the PIN setting shows the next time the screen is created.
 */
public class GuideActivity extends AppCompatActivity {

    String TAG = "GuideActivity";

    ConnectionDetector connectionDetector;
    /**
     * Holds this activity; intents, dialogs and toasts use it, including those made inside the
     * adapter's click listeners.
     */
    Context context;

    /**
     * Group rows in display order, each holding its own child list. ExampleAdapter reads this same
     * object. Position 0 must stay the web dashboard group, because onGroupExpanded and
     * onGroupCollapsed open the dashboard link by position, not by id.
     */
    ArrayList<GroupPojo> list;
    /**
     * Found in onCreate before setData runs, because othersData sets the adapter on it and would
     * throw on a null view.
     */
    ExpandableListView elv;

    /**
     * Whether admin pages open without the outlet password. It is set once in onCreate and turns
     * true after a successful outlet login. It lives only in this instance, so a recreated
     * activity works it out again from M.getPin.
     */
    Boolean isverified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait when AppConst.isPortrait says so; otherwise it allows
        // either landscape side through the sensor, but never portrait.
        if (AppConst.isPortrait(GuideActivity.this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_guide);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow on the toolbar; onOptionsItemSelected turns a tap on it into a back
        // press.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        context = GuideActivity.this;
        connectionDetector = new ConnectionDetector(context);

        // When M.getPin returns true the screen starts unverified, so the first tap on an admin
        // group or an item or report child opens the outlet login dialog first.
        if (M.getPin(context)) {
            isverified = false;
        } else {
            isverified = true;
        }

        elv = findViewById(R.id.elv);

        // Must run after elv is set, since the adapter is attached at the end of this call chain.
        setData();

    }

    /**
     * Fills list with the fixed help groups, some of them only for certain type codes, and then
     * hands over to othersData. Example of the group count: the unconditional groups with ids -1,
     * 1 to 7, 11, 12, 13, 15, 16, 17 and 0 make 15. Code "3" adds ids 8, 10 and 14 for 18, code
     * "1" adds 10 and 14 for 17, and codes "2" and "4" stay at 15.
     */
    private void setData() {
        // A new list on each call, so the groups are never doubled even if setData runs again.
        list = new ArrayList<>();
        list.clear();

        // ************************   Group

        GroupPojo g1 = new GroupPojo();
        // The web dashboard group goes first, at position 0, which the adapter's expand and
        // collapse callbacks rely on to open the dashboard link.
        g1.setImg(R.drawable.ic_browser);
        // Id -1 is the value groupClick treats as "open the dashboard in a browser"; groupClick
        // dispatches on these ids and not on positions, because positions shift when
        // type-dependent groups are left out.
        g1.setId(-1);
        g1.setTitle(getString(R.string.group_web_dashboard));
        g1.setDesc(getString(R.string.group_webdashboard_desc));
        // It has no path, so its path row is hidden and cannot be tapped. The link opens only
        // through expanding or collapsing the group.
        g1.setIsRedirect("no");
        // A video id; a non-empty value shows the video icon, which starts YouTubePlayerActivity
        // with this id as "video_id".
        g1.setYt_url("3rGdvDJhIxE");
        list.add(g1);

        g1 = new GroupPojo();
        g1.setImg(R.drawable.account);
        g1.setId(1);
        g1.setTitle(getString(R.string.group_my_account));
        g1.setPath(getString(R.string.item_admin) + " -> " + getString(R.string.myaccount));
        g1.setDesc(getString(R.string.group_my_ac_desc));
        // On groups, "yes" only draws the link icon next to the path. The click listener that
        // calls groupClick is attached to every group path regardless of this value.
        g1.setIsRedirect("yes");
        list.add(g1);

        g1 = new GroupPojo();
        g1.setImg(R.drawable.profile);
        g1.setId(2);
        g1.setTitle(getString(R.string.group_profile));
        g1.setPath(getString(R.string.item_admin) + " -> " + getString(R.string.item_profile));
        g1.setDesc(getString(R.string.group_profile_desc));
        g1.setIsRedirect("yes");
        list.add(g1);

        g1 = new GroupPojo();
        g1.setImg(R.drawable.setting);
        g1.setId(3);
        g1.setTitle(getString(R.string.group_settings));
        g1.setPath(getString(R.string.item_admin) + " -> " + getString(R.string.txt_settings));
        g1.setDesc(getString(R.string.group_settings_desc));
        g1.setIsRedirect("yes");
        list.add(g1);

        g1 = new GroupPojo();
        // The report group is filled here but added to list only after its children are built, so
        // it still takes position 4, after account, profile and settings.
        g1.setImg(R.drawable.report);
        g1.setId(4);
        g1.setTitle(getString(R.string.group_report));
        g1.setPath(getString(R.string.item_admin) + " -> " + getString(R.string.item_reports));
        g1.setDesc(getString(R.string.group_report_desc));
        g1.setIsRedirect("yes");

        // ************************   Child

        ArrayList<ChildPojo> list_child1 = new ArrayList<>();
        ChildPojo c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gr_child1));
        // childClick splits this value on hyphens and passes only the second piece as the report
        // page name. For example, "report-" plus a label "Sales" reaches ReportListActivity as
        // "Sales". A label that itself contains a hyphen would arrive cut short at that hyphen.
        c2.setIsRedirect("report-" + getString(R.string.report_sale_summary));
        // Report child paths keep the resource text's own case, unlike the item children below,
        // which uppercase their first two segments.
        c2.setPath(getString(R.string.item_admin) + " -> " + getString(R.string.item_reports) + " -> " + getString(R.string.report_sale_summary));
        c2.setDesc(getString(R.string.gr_child1_desc));
        list_child1.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gr_child2));
        c2.setIsRedirect("report-" + getString(R.string.report_sales));
        c2.setPath(getString(R.string.item_admin) + " -> " + getString(R.string.item_reports) + " -> " + getString(R.string.report_sales));
        c2.setDesc(getString(R.string.gr_child2_desc));
        list_child1.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gr_child3));
        c2.setIsRedirect("report-" + getString(R.string.report_monthly));
        c2.setPath(getString(R.string.item_admin) + " -> " + getString(R.string.item_reports) + " -> " + getString(R.string.report_monthly));
        c2.setDesc(getString(R.string.gr_child3_desc));
        list_child1.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gr_child4));
        c2.setIsRedirect("report-" + getString(R.string.report_balance));
        c2.setPath(getString(R.string.item_admin) + " -> " + getString(R.string.item_reports) + " -> " + getString(R.string.report_balance));
        c2.setDesc(getString(R.string.gr_child4_desc));
        list_child1.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gr_child5));
        c2.setIsRedirect("report-" + getString(R.string.report_category_item));
        c2.setPath(getString(R.string.item_admin) + " -> " + getString(R.string.item_reports) + " -> " + getString(R.string.report_category_item));
        c2.setDesc(getString(R.string.gr_child5_desc));
        list_child1.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gr_child12));
        c2.setIsRedirect("report-" + getString(R.string.report_item_wise_sales));
        c2.setPath(getString(R.string.item_admin) + " -> " + getString(R.string.item_reports) + " -> " + getString(R.string.report_item_wise_sales));
        c2.setDesc(getString(R.string.gr_child12_desc));
        list_child1.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gr_child6));
        c2.setIsRedirect("report-" + getString(R.string.report_cash_in_out));
        c2.setPath(getString(R.string.item_admin) + " -> " + getString(R.string.item_reports) + " -> " + getString(R.string.report_cash_in_out));
        c2.setDesc(getString(R.string.gr_child6_desc));
        list_child1.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gr_child7));
        c2.setIsRedirect("report-" + getString(R.string.report_stock));
        c2.setPath(getString(R.string.item_admin) + " -> " + getString(R.string.item_reports) + " -> " + getString(R.string.report_stock));
        c2.setDesc(getString(R.string.gr_child7_desc));
        list_child1.add(c2);
        // The recipe stock report topic is listed only for type codes "1" and "3". The purchase
        // recipe report below uses the same rule, so the report group has 11 children for those
        // codes and 9 for any other code.
        if (M.getType(context).equals("1") || M.getType(context).equals("3")) {
            c2 = new ChildPojo();
            c2.setTitle(getString(R.string.gr_child8));
            c2.setIsRedirect("report-" + getString(R.string.report_recipe_stock));
            c2.setPath(getString(R.string.item_admin) + " -> " + getString(R.string.item_reports) + " -> " + getString(R.string.report_recipe_stock));
            c2.setDesc(getString(R.string.gr_child8_desc));
            list_child1.add(c2);
        }
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gr_child10));
        c2.setIsRedirect("report-" + getString(R.string.report_purchase_item_stock));
        c2.setPath(getString(R.string.item_admin) + " -> " + getString(R.string.item_reports) + " -> " + getString(R.string.report_purchase_item_stock));
        c2.setDesc(getString(R.string.gr_child10_desc));
        list_child1.add(c2);
        if (M.getType(context).equals("1") || M.getType(context).equals("3")) {
            c2 = new ChildPojo();
            c2.setTitle(getString(R.string.gr_child11));
            c2.setIsRedirect("report-" + getString(R.string.report_purchase_recipe_stock));
            c2.setPath(getString(R.string.item_admin) + " -> " + getString(R.string.item_reports) + " -> " + getString(R.string.report_purchase_recipe_stock));
            c2.setDesc(getString(R.string.gr_child11_desc));
            list_child1.add(c2);
        }

        // The group keeps a reference to this child list, not a copy.
        g1.setChilds(list_child1);
        list.add(g1);


        // Group

        g1 = new GroupPojo();
        g1.setImg(R.drawable.list);
        g1.setId(5);
        g1.setTitle(getString(R.string.group_items));
        g1.setPath(getString(R.string.item_admin) + " -> " + getString(R.string.item_master));
        g1.setIsRedirect("yes");
        // An empty description hides the description row for this group in getGroupView.
        g1.setDesc("");

        // Child

        ArrayList<ChildPojo> list_child2 = new ArrayList<>();
        c2 = new ChildPojo();
        // Type code "4" swaps in other title and description texts for the first item topic; every
        // other code uses the default pair.
        if (M.getType(context).equals("4"))
            c2.setTitle(getString(R.string.gi_child1_4));
        else
            c2.setTitle(getString(R.string.gi_child1));
        // Shown to the user as the menu path to follow. The redirect value below is what a tap on
        // it actually does.
        c2.setPath(getString(R.string.item_admin).toUpperCase() + " -> " + getString(R.string.item_master).toUpperCase() + " -> " + getString(R.string.txt_items));
        // An "item-" redirect opens ItemListActivity with the part after the hyphen as its "page"
        // extra, once the outlet login check has passed.
        c2.setIsRedirect("item-" + getString(R.string.txt_items));
        if (M.getType(context).equals("4"))
            c2.setDesc(getString(R.string.child_item_desc_4));
        else
            c2.setDesc(getString(R.string.child_item_desc));
        c2.setYt_url("i5-bdU1nbZI");
        list_child2.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gi_child9));
        c2.setPath(getString(R.string.item_admin).toUpperCase() + " -> " + getString(R.string.item_master).toUpperCase() + " -> " + getString(R.string.txt_item_import_csv));
        c2.setIsRedirect("item-" + getString(R.string.txt_item_import_csv));
        c2.setDesc(getString(R.string.child_import_item_desc));
        list_child2.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gi_child2));
        c2.setPath(getString(R.string.item_admin).toUpperCase() + " -> " + getString(R.string.item_master).toUpperCase() + " -> " + getString(R.string.txt_categories));
        c2.setIsRedirect("item-" + getString(R.string.txt_categories));
        c2.setDesc(getString(R.string.child_category_desc));
        c2.setYt_url("xSvixjAvQhQ");
        list_child2.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gi_child3));
        c2.setPath(getString(R.string.item_admin).toUpperCase() + " -> " + getString(R.string.item_master).toUpperCase() + " -> " + getString(R.string.txt_taxes));
        c2.setIsRedirect("item-" + getString(R.string.txt_taxes));
        c2.setDesc(getString(R.string.child_tax_desc));
        c2.setYt_url("r2peSeiPo1A");
        list_child2.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gi_child4));
        c2.setPath(getString(R.string.item_admin).toUpperCase() + " -> " + getString(R.string.item_master).toUpperCase() + " -> " + getString(R.string.payment_type));
        c2.setIsRedirect("item-" + getString(R.string.payment_type));
        c2.setDesc(getString(R.string.child_payment_type_desc));
        c2.setYt_url("tpldqa7CpHY");
        list_child2.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gi_child5));
        c2.setPath(getString(R.string.item_admin).toUpperCase() + " -> " + getString(R.string.item_master).toUpperCase() + " -> " + getString(R.string.txt_variations));
        c2.setIsRedirect("item-" + getString(R.string.txt_variations));
        c2.setDesc(getString(R.string.child_variation_desc));
        c2.setYt_url("v9Wzntp1NnI");
        list_child2.add(c2);
        // The table topic exists only for type code "3", giving 9 item children for that code and
        // 8 for the rest.
        if (M.getType(context).equals("3")) {
            c2 = new ChildPojo();
            c2.setTitle(getString(R.string.gi_child6));
            c2.setPath(getString(R.string.item_admin).toUpperCase() + " -> " + getString(R.string.item_master).toUpperCase() + " -> " + getString(R.string.table));
            c2.setIsRedirect("item-" + getString(R.string.table));
            c2.setDesc(getString(R.string.child_table_desc));
            list_child2.add(c2);
        }
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gi_child7));
        c2.setPath(getString(R.string.item_admin).toUpperCase() + " -> " + getString(R.string.item_master).toUpperCase() + " -> " + getString(R.string.members));
        c2.setIsRedirect("item-" + getString(R.string.members));
        c2.setDesc(getString(R.string.child_member_desc));
        list_child2.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gi_child8));
        c2.setPath(getString(R.string.item_admin).toUpperCase() + " -> " + getString(R.string.item_master).toUpperCase() + " -> " + getString(R.string.txt_settings));
        c2.setIsRedirect("item-" + getString(R.string.txt_settings));
        c2.setDesc(getString(R.string.child_setting_desc));
        list_child2.add(c2);

        g1.setChilds(list_child2);
        list.add(g1);

        // Group

        g1 = new GroupPojo();
        g1.setImg(R.drawable.list);
        g1.setId(6);
        g1.setTitle(getString(R.string.group_inventory));
        g1.setDesc(getString(R.string.group_inv_desc));
        // With no path, this group's row has nothing to tap. Its children carry "stock-" redirects
        // that childClick does not gate behind the outlet password.
        g1.setIsRedirect("no");

        // Child

        ArrayList<ChildPojo> list_child3 = new ArrayList<>();
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.ginv_child1));
        c2.setDesc(getString(R.string.child_add_itemstock_desc));
        c2.setPath(getString(R.string.item_admin).toUpperCase() + " -> " + getString(R.string.item_manage_stock).toUpperCase());
        // The part after "stock-" must match one of the names tested in childClick's stock branch
        // exactly, or tapping the path does nothing.
        c2.setIsRedirect("stock-addstock");
        list_child3.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.ginv_child2));
        c2.setDesc(getString(R.string.child_minus_itemstock_desc));
        c2.setPath(getString(R.string.item_admin).toUpperCase() + " -> " + getString(R.string.Item_Stock_Consumption).toUpperCase());
        c2.setIsRedirect("stock-minusstock");
        list_child3.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.ginv_child3));
        c2.setDesc(getString(R.string.child_add_rstock_desc));
        c2.setPath(getString(R.string.item_admin).toUpperCase() + " -> " + getString(R.string.item_recipe_stock).toUpperCase());
        c2.setIsRedirect("stock-addrecipestock");
        list_child3.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.ginv_child4));
        c2.setDesc(getString(R.string.child_minus_rstock_desc));
        c2.setPath(getString(R.string.item_admin).toUpperCase() + " -> " + getString(R.string.Recipe_Stock_Consumption).toUpperCase());
        c2.setIsRedirect("stock-minusrecipestock");
        list_child3.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.ginv_child5));
        c2.setDesc(getString(R.string.child_minus_irstock_desc));
        c2.setPath(getString(R.string.item_admin).toUpperCase() + " -> " + getString(R.string.item_wise_recipe_consumption).toUpperCase());
        c2.setIsRedirect("stock-minusitemrecipe");
        list_child3.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.ginv_child6));
        c2.setDesc(getString(R.string.child_reconcile_istock_desc));
        c2.setPath(getString(R.string.item_admin).toUpperCase() + " -> " + getString(R.string.reconcile_item_stock).toUpperCase());
        c2.setIsRedirect("stock-reconcileitem");
        list_child3.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.ginv_child7));
        c2.setDesc(getString(R.string.child_reconcile_irstock_desc));
        c2.setPath(getString(R.string.item_admin).toUpperCase() + " -> " + getString(R.string.reconcile_recipe_stock).toUpperCase());
        c2.setIsRedirect("stock-reconcilerecipe");
        list_child3.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.ginv_child8));
        c2.setDesc(getString(R.string.child_transfer_istock_desc));
        c2.setPath(getString(R.string.item_admin).toUpperCase() + " -> " + getString(R.string.transfer_item_stock).toUpperCase());
        c2.setIsRedirect("stock-transferitem");
        list_child3.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.ginv_child9));
        c2.setDesc(getString(R.string.child_transfer_rstock_desc));
        c2.setPath(getString(R.string.item_admin).toUpperCase() + " -> " + getString(R.string.transfer_recipe_stock).toUpperCase());
        c2.setIsRedirect("stock-transferrecipe");
        list_child3.add(c2);

        g1.setChilds(list_child3);
        list.add(g1);

        g1 = new GroupPojo();
        g1.setImg(R.drawable.takeaway);
        g1.setId(7);
        g1.setTitle(getString(R.string.group_start_order));
        g1.setPath(getString(R.string.item_start_order) + " -> " + getString(R.string.item_home));
        // Code "3" gets its own start-order description; every other code shares the second text.
        if (M.getType(context).equals("3")) {
            g1.setDesc(getString(R.string.group_startorder_desc1));
        } else {
            g1.setDesc(getString(R.string.group_startorder_desc11));
        }
        g1.setIsRedirect("no");
        g1.setYt_url("a2W-0jeKJxM");


        ArrayList<ChildPojo> list_child5 = new ArrayList<>();
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gs_child1));
        c2.setIsRedirect("no");
        c2.setDesc(getString(R.string.child_start_order_desc));
        c2.setYt_url("LV8ABJi1tNo");
        list_child5.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gs_child2));
        c2.setIsRedirect("no");
        c2.setDesc(getString(R.string.child_delivery_order_desc));
        c2.setYt_url("vHjecQdNTz4");
        list_child5.add(c2);
        // Extra start-order topics depend on the type code: "3" adds one, "2" and "4" add a
        // different one. Codes "2", "3" and "4" therefore end with 3 children, and "1" or any
        // other code ends with 2.
        if (M.getType(context).equals("3")) {
            c2 = new ChildPojo();
            c2.setTitle(getString(R.string.gs_child3));
            c2.setDesc(getString(R.string.child_dinein_order_desc));
            c2.setIsRedirect("no");
            list_child5.add(c2);
        }
        if (M.getType(context).equals("2") || (M.getType(context).equals("4"))) {
            c2 = new ChildPojo();
            c2.setTitle(getString(R.string.gs_child4));
            c2.setDesc(getString(R.string.child_book_appointment_desc));
            c2.setIsRedirect("no");
            list_child5.add(c2);
        }

        g1.setChilds(list_child5);
        list.add(g1);

        // The dine-in group and its single child exist only for type code "3". That child has no
        // path and no redirect, so it shows no link.
        if (M.getType(context).equals("3")) {
            g1 = new GroupPojo();
            g1.setImg(R.drawable.table);
            g1.setId(8);
            g1.setTitle(getString(R.string.group_dinein));
            g1.setPath(getString(R.string.item_dine_in));
            g1.setDesc("");
            g1.setYt_url("gxKWXZJcVdM");
            g1.setIsRedirect("no");

            ArrayList<ChildPojo> list_child6 = new ArrayList<>();
            c2 = new ChildPojo();
            c2.setTitle(getString(R.string.gdi_child1));
            c2.setDesc(getString(R.string.child_dinein_desc));
            list_child6.add(c2);

            g1.setChilds(list_child6);
            list.add(g1);
        }

        // The kitchen display group is shown only for codes "1" and "3". It has no children, so
        // expanding it shows nothing.
        if (M.getType(context).equals("1") || (M.getType(context).equals("3"))) {
            g1 = new GroupPojo();
            g1.setYt_url("kvir8kptU98");
            g1.setImg(R.drawable.kds);
            g1.setId(10);
            g1.setTitle(getString(R.string.group_kds));
            g1.setPath(getString(R.string.item_kitchen));
            g1.setDesc(getString(R.string.group_kds_desc));
            g1.setIsRedirect("no");
            list.add(g1);
        }

        g1 = new GroupPojo();
        g1.setImg(R.drawable.cds);
        // Id 11 is the only id outside 1 to 5 that groupClick acts on. It opens CDSActivity
        // without the outlet password.
        g1.setId(11);
        g1.setTitle(getString(R.string.group_cds));
        g1.setPath(getString(R.string.item_cds));
        g1.setDesc(getString(R.string.group_cds_desc));
        g1.setIsRedirect("yes");
        list.add(g1);


        g1 = new GroupPojo();
        g1.setImg(R.drawable.ic_coins);
        g1.setId(12);
        g1.setTitle(getString(R.string.group_cash_flow));
        g1.setDesc(getString(R.string.group_cash_flow_dwsc));
        g1.setIsRedirect("no");

        ArrayList<ChildPojo> list_child7 = new ArrayList<>();
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gcf_child1));
        // Cash-flow topics have paths but the redirect "no", so their path text shows without a
        // link icon and is not clickable.
        c2.setPath(getString(R.string.item_start_order).toUpperCase() + "/" + getString(R.string.item_dine_in).toUpperCase() + " -> " + getString(R.string.item_cash_in).toUpperCase());
        c2.setDesc(getString(R.string.child_cashin_desc));
        c2.setIsRedirect("no");
        list_child7.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gcf_child2));
        c2.setPath(getString(R.string.item_start_order).toUpperCase() + "/" + getString(R.string.item_dine_in).toUpperCase() + " -> " + getString(R.string.item_cash_out).toUpperCase());
        c2.setDesc(getString(R.string.child_cashout_desc));
        c2.setIsRedirect("no");
        list_child7.add(c2);

        g1.setChilds(list_child7);
        list.add(g1);

        // Group

        g1 = new GroupPojo();
        g1.setImg(R.drawable.list);
        g1.setId(13);
        g1.setTitle(getString(R.string.group_view_orders));
        g1.setDesc("");
        g1.setIsRedirect("no");

        // Child

        ArrayList<ChildPojo> list_child4 = new ArrayList<>();
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gvo_child1));
        // For code "3" the path names both start-order and dine-in screens; other codes name only
        // start-order. The double space after the arrow in the other branch shows as written.
        if (M.getType(context).equals("3")) {
            c2.setPath(getString(R.string.item_start_order).toUpperCase() + "/" + getString(R.string.item_dine_in).toUpperCase() + " -> " + getString(R.string.item_orders).toUpperCase());
        } else {
            c2.setPath(getString(R.string.item_start_order).toUpperCase() + " ->  " + getString(R.string.item_orders).toUpperCase());
        }
        c2.setIsRedirect("no");
        // Several description strings joined with newlines, so the child description spans several
        // lines.
        c2.setDesc(getString(R.string.child_order_desc1) + "\n" + getString(R.string.child_order_desc2) + "\n" + getString(R.string.child_order_desc3));
        list_child4.add(c2);

        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gvo_child2));
        c2.setPath(getString(R.string.item_start_order).toUpperCase() + " -> " + getString(R.string.title_localorder_list).toUpperCase());
        c2.setDesc(getString(R.string.child_localorder_desc1) + "\n" + getString(R.string.child_localorder_desc2));
        c2.setIsRedirect("no");
        list_child4.add(c2);

        if (M.getType(context).equals("3")) {
            c2 = new ChildPojo();
            c2.setTitle(getString(R.string.gvo_child3));
            c2.setPath(getString(R.string.item_start_order).toUpperCase() + " -> " + getString(R.string.title_localorder_list).toUpperCase());
            c2.setDesc(getString(R.string.child_dinein_offline_desc1) + "\n" + getString(R.string.child_dinein_offline_desc2));
            c2.setIsRedirect("no");
            list_child4.add(c2);
        }

        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gvo_child4));
        c2.setPath(getString(R.string.item_start_order).toUpperCase() + " -> " + getString(R.string.customer).toUpperCase());
        c2.setDesc(getString(R.string.child_cutsomer_order_desc));
        c2.setIsRedirect("no");
        list_child4.add(c2);

        g1.setChilds(list_child4);
        list.add(g1);

        // list_child4 is already attached to the view-orders group and added to list, but the
        // group holds the list by reference, so this appointment topic for code "4" still appears
        // as that group's last child.
        if (M.getType(context).equals("4")) {
            c2 = new ChildPojo();
            c2.setTitle(getString(R.string.gvo_child5));
            c2.setPath(getString(R.string.item_start_order).toUpperCase() + " -> " + getString(R.string.txt_appointments));
            c2.setDesc(getString(R.string.child_appointment_list_desc));
            c2.setIsRedirect("no");
            list_child4.add(c2);
        }

        // Group

        if (M.getType(context).equals("1") || (M.getType(context).equals("3"))) {
            g1 = new GroupPojo();
            g1.setImg(R.drawable.list);
            g1.setId(14);
            g1.setTitle(getString(R.string.group_kot));
            g1.setPath(getString(R.string.item_start_order) + "/" + getString(R.string.item_dine_in) + " -> " + getString(R.string.item_kot));
            g1.setDesc(getString(R.string.group_kot_desc));
            g1.setIsRedirect("no");
            list.add(g1);

        }

        g1 = new GroupPojo();
        g1.setImg(R.drawable.ic_sync);
        g1.setId(15);
        g1.setTitle(getString(R.string.group_sync));
        g1.setIsRedirect("no");
        // Sync, end-day and printer-setting paths all follow the same rule: code "3" names
        // start-order and dine-in, other codes name only start-order.
        if (M.getType(context).equals("3")) {
            g1.setPath(getString(R.string.item_start_order) + "/" + getString(R.string.item_dine_in) + " -> " + getString(R.string.item_sync));
        } else {
            g1.setPath(getString(R.string.item_start_order) + " -> " + getString(R.string.item_sync));
        }
        if (M.getType(context).equals("3")) {
            g1.setDesc(getString(R.string.group_sync_desc1));
        } else {
            g1.setDesc(getString(R.string.group_sync_desc11));
        }
        list.add(g1);

        g1 = new GroupPojo();
        g1.setImg(R.drawable.end_day);
        g1.setId(16);
        g1.setTitle(getString(R.string.group_end_day));
        if (M.getType(context).equals("3")) {
            g1.setPath(getString(R.string.item_start_order) + "/" + getString(R.string.item_dine_in) + " -> " + getString(R.string.item_end_day));
        } else {
            g1.setPath(getString(R.string.item_start_order) + " ->  " + getString(R.string.item_end_day));
        }
        g1.setDesc(getString(R.string.group_end_day_desc));
        g1.setIsRedirect("no");
        list.add(g1);

        g1 = new GroupPojo();
        g1.setImg(R.drawable.print);
        g1.setId(17);
        g1.setTitle(getString(R.string.group_printer_setting));
        if (M.getType(context).equals("3")) {
            g1.setPath(getString(R.string.item_start_order) + "/" + getString(R.string.item_dine_in) + " -> " + getString(R.string.item_print_setting));
        } else {
            g1.setPath(getString(R.string.item_start_order) + " ->  " + getString(R.string.item_print_setting));
        }

        g1.setDesc(getString(R.string.group_printer_setting_desc));
        g1.setIsRedirect("no");

        // Child

        ArrayList<ChildPojo> list_child8 = new ArrayList<>();
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gps_child1));
        c2.setIsRedirect("no");
        c2.setYt_url("hZd6qX0PHa8");
        // Printer topic texts depend on the code: "1" has its own pair, "2" and "4" share one
        // text, and "3" together with any unlisted code falls to the last branch.
        if (M.getType(context).equals("1")) {
            c2.setDesc(getString(R.string.child_ps_desc1_1) + "\n" + getString(R.string.child_ps_desc2_1));
        } else if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
            c2.setDesc(getString(R.string.child_ps_desc1_2));
        } else {
            c2.setDesc(getString(R.string.child_ps_desc1_3) + "\n" + getString(R.string.child_ps_desc2_3));
        }

        list_child8.add(c2);

        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.gps_child2));
        c2.setIsRedirect("no");
        if (M.getType(context).equals("1")) {
            c2.setDesc(getString(R.string.child_os_desc1_1) + "\n" + getString(R.string.child_os_desc2_1) + "\n" + getString(R.string.child_os_desc3_1));
        } else if (M.getType(context).equals("2") || M.getType(context).equals("4")) {
            c2.setDesc(getString(R.string.child_os_desc1_2) + "\n" + getString(R.string.child_os_desc2_2) + "\n" + getString(R.string.child_os_desc3_2));
        } else {
            c2.setDesc(getString(R.string.child_os_desc1_3) + "\n" + getString(R.string.child_os_desc2_3) + "\n" + getString(R.string.child_os_desc3_3));
        }
        list_child8.add(c2);

        g1.setChilds(list_child8);
        list.add(g1);

        // Must stay the last step: othersData appends the final group and only then attaches the
        // adapter.
        othersData();

    }

    /**
     * Appends the "others" group last and binds the finished list to the expandable list view.
     */
    private void othersData() {
        // Group

        GroupPojo g1 = new GroupPojo();
        g1.setImg(R.drawable.list);
        // Id 0 passes groupClick's password check and matches no branch there, so tapping this
        // group's path does nothing; the group also has no path, so its path row is hidden.
        g1.setId(0);
        g1.setTitle(getString(R.string.group_others));
        g1.setIsRedirect("no");

        // Child

        ArrayList<ChildPojo> list_child = new ArrayList<>();
        ChildPojo c2 = new ChildPojo();
        c2.setTitle(getString(R.string.go_child1));
        c2.setPath(getString(R.string.item_start_order).toUpperCase() + " -> " + getString(R.string.item_home).toUpperCase());
        c2.setDesc(getString(R.string.child_change_cashier_desc));
        c2.setIsRedirect("no");
        list_child.add(c2);
        c2 = new ChildPojo();
        c2.setTitle(getString(R.string.go_child2));
        c2.setPath(getString(R.string.item_start_order).toUpperCase() + " -> " + getString(R.string.item_queue).toUpperCase());
        c2.setDesc(getString(R.string.child_queue_desc));
        c2.setIsRedirect("no");
        list_child.add(c2);

        g1.setChilds(list_child);
        list.add(g1);

        // The adapter keeps a reference to list, so it shows exactly the groups built above, in
        // the same order.
        ExampleAdapter adapter = new ExampleAdapter(context);
        elv.setAdapter(adapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home arrow is handled here, as a back press. Every item still goes on
        // to the superclass, and its result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the action for a group id. Id -1 opens the dashboard link. Ids 1 to 5 need isverified
     * and otherwise open the outlet login dialog first. Id 11 opens CDSActivity directly, and any
     * other id does nothing. Example: id 4 while unverified shows the dialog; after a successful
     * login the dismiss listener sets isverified and calls this method again with 4, which now
     * builds the restaurant object and opens the report list.
     */
    private void groupClick(int id) {

        if (id == -1) {
            // Opens the dashboard page in whatever app handles a view intent for that address.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://dashboard.example/public/")));
        } else {
            // admin sections need the outlet password unless already verified
            if (isverified || (id != 1 && id != 2 && id != 3 && id != 4 && id != 5)) {
                if (id == 1) {
                    Intent intentMyAcc = new Intent(GuideActivity.this, MyAccount.class);
                    // The action string tells MyAccount which content to show; the other group
                    // targets start with plain intents.
                    intentMyAcc.setAction("showAccount");
                    startActivity(intentMyAcc);
                } else if (id == 2) {
                    Intent goto_profile = new Intent(context, ProfileActivity.class);
                    startActivity(goto_profile);
                } else if (id == 3) {

                    Intent i = new Intent(context, ChangePasswordActivity.class);
                    startActivity(i);

                } else if (id == 4) {
                    // The report screen gets the current restaurant's id, name and unique id
                    // through the static AppConst.restaurant field, not through intent extras, so
                    // the field is set before the screen starts.
                    RestaurantPojo restaurantPojo = new RestaurantPojo();
                    restaurantPojo.setId(M.getRestID(context));
                    restaurantPojo.setName(M.getRestName(context));
                    restaurantPojo.setRest_unique_id(M.getRestUniqueID(context));

                    Intent in = new Intent(context, ReportListActivity.class);
                    AppConst.restaurant = restaurantPojo;
                    startActivity(in);

                } else if (id == 5) {
                    // Sets a static flag on ItemListActivity before launching it. childClick sets
                    // the same flag for its item redirects.
                    ItemListActivity.isGuide = true;
                    Intent i = new Intent(context, ItemListActivity.class);
                    startActivity(i);
                } else if (id == 11) {
                    Intent i = new Intent(context, CDSActivity.class);
                    startActivity(i);
                }
            } else {
                // Asks for the outlet password for the stored restaurant user name. Nothing opens
                // until the dialog is dismissed with a successful login.
                OutletLoginDialog dialog = new OutletLoginDialog(context, GuideActivity.this, getString(R.string.outletpassword), M.getRestUserName(context));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Closing the dialog without logging in leaves isverified false and ends
                        // the flow silently, so the next admin tap asks again.
                        if (dialog.isLogin) {
                            isverified = true;
                            groupClick(id);
                        }
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Runs a child topic's redirect string of the form prefix-name. "item-" and "report-" need the
     * outlet login unless already verified, and then open the item list or the report list with
     * the name as the "page" extra and the action "redirect". "stock-" names start inventory
     * screens, some of them only when an M setting is "true" and some after a PIN check. Any other
     * string does nothing.
     */
    private void childClick(String redirectTo) {

        // admin item and report pages need the outlet password unless already verified
        if (!isverified && (redirectTo.startsWith("item-") || redirectTo.startsWith("report-"))) {
            OutletLoginDialog dialog = new OutletLoginDialog(context, GuideActivity.this, getString(R.string.outletpassword), M.getRestUserName(context));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (dialog.isLogin) {
                        isverified = true;
                        // After a successful login the same redirect runs again. With isverified
                        // now true it skips this check and reaches the matching branch below.
                        childClick(redirectTo);
                    }
                }
            });
            dialog.show();
            return;
        }

        String name = "";

        // Example: "stock-reconcileitem" splits into "stock" and "reconcileitem", so name becomes
        // "reconcileitem". A string without a hyphen keeps name empty and matches no branch below.
        if (redirectTo.contains("-")) {
            String[] clickedAction = redirectTo.split("-");
            name = clickedAction[1];
        }
        if (redirectTo.startsWith("item-")) {
            ItemListActivity.isGuide = true;
            Intent i = new Intent(context, ItemListActivity.class);
            i.setAction("redirect");
            i.putExtra("page", name);
            startActivity(i);
        } else if (redirectTo.startsWith("report-")) {
            RestaurantPojo restaurantPojo = new RestaurantPojo();
            restaurantPojo.setId(M.getRestID(context));
            restaurantPojo.setName(M.getRestName(context));
            restaurantPojo.setRest_unique_id(M.getRestUniqueID(context));

            Intent in = new Intent(context, ReportListActivity.class);
            AppConst.restaurant = restaurantPojo;
            in.setAction("redirect");
            in.putExtra("page", name);
            startActivity(in);
        } else if (redirectTo.startsWith("stock-")) {
            // Adding and consuming item stock open straight away, with neither the outlet password
            // nor the PIN.
            if (name.equals("addstock")) {
                startActivity(new Intent(context, AddStockActivity.class));
            } else if (name.equals("minusstock")) {
                startActivity(new Intent(context, ConsumptionActivity.class));

            } else if (name.equals("addrecipestock")) {
                // Each setting is checked for null before equals so that an unset value counts as
                // disabled and shows the toast instead of throwing.
                if (M.getTrackInventory(context) != null && M.getTrackInventory(context).equals("true")) {
                    startActivity(new Intent(context, AddRecipeActivity.class));
                } else {
                    Toast.makeText(context, R.string.txt_disable_receipe_stock_add, Toast.LENGTH_SHORT).show();
                }

            } else if (name.equals("minusrecipestock")) {
                // Recipe consumption is tied to the deduction setting, while recipe add, item-wise
                // recipe consumption and recipe transfer are tied to the track-inventory setting.
                if (M.getDeduction(context) != null && M.getDeduction(context).equals("true")) {
                    startActivity(new Intent(context, RecipeConsumptionActivity.class));
                } else {
                    Toast.makeText(context, R.string.txt_disable_receipe_consumtion, Toast.LENGTH_SHORT).show();
                }

            } else if (name.equals("minusitemrecipe")) {
                if (M.getTrackInventory(context) != null && M.getTrackInventory(context).equals("true")) {
                    startActivity(new Intent(context, ItemRecipeConsumptionActivity.class));
                } else {
                    Toast.makeText(context, R.string.txt_disable_item_wise_receipe_consumtion, Toast.LENGTH_SHORT).show();
                }

            } else if (name.equals("reconcileitem")) {
                // Reconcile and transfer screens go through a PIN check whose key selects the
                // target screen. Recipe transfer checks track-inventory first and only then asks
                // for the PIN.
                checkOutletPin("item");
            } else if (name.equals("reconcilerecipe")) {
                checkOutletPin("recipe");
            } else if (name.equals("transferitem")) {
                checkOutletPin("itemtransfer");
            } else if (name.equals("transferrecipe")) {
                if (M.getTrackInventory(context) != null && M.getTrackInventory(context).equals("true")) {
                    checkOutletPin("recipetransfer");
                } else {
                    Toast.makeText(context, "Recipe transfer is disable. Contact to admin for enable it.", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Shows a PIN dialog and opens the screen for the given key only from the dialog's success
     * callback. Known keys are "item", "recipe", "itemtransfer" and "recipetransfer"; any other
     * key passes the PIN and opens nothing. The check does not read or set isverified, so it is
     * asked again on every tap.
     */
    private void checkOutletPin(final String redirect) {

        PinLoginDialog dialog = new PinLoginDialog(context);
        dialog.setResult(new PinLoginDialog.HandleResult() {
            @Override
            public void successFun() {
                if (redirect.equals("item")) {
                    Intent i = new Intent(context, ReconcileStockActivity.class);
                    startActivity(i);
                } else if (redirect.equals("recipe")) {
                    Intent i = new Intent(context, ReconcileRecipeActivity.class);
                    startActivity(i);
                } else if (redirect.equals("itemtransfer")) {
                    Intent i = new Intent(context, TransferStockActivity.class);
                    startActivity(i);
                } else if (redirect.equals("recipetransfer")) {
                    Intent i = new Intent(context, TransferRecipeActivity.class);
                    startActivity(i);
                }
            }
        });
        dialog.show();

    }

    /**
     * Row views cached in the row's tag, so a recycled group row skips the findViewById lookups.
     */
    private static class GroupHolder {
        ImageView ivimg, ivvideo;
        TextView tvtitle, tvdesc, tvpath;
    }

    /**
     * Same caching for child rows, with title, description and path text views plus the video
     * icon.
     */
    private static class ChildHolder {
        ImageView ivvideo;
        TextView tvst, tvsd, tvsp;
    }

    /**
     * One help group. The adapter reads its fields directly rather than through the getters. id
     * picks the action in groupClick, img is a drawable resource id, and isRedirect only decides
     * whether the path shows a link icon. A null childs list means the group has no children.
     */
    private class GroupPojo {
        String title, desc, isRedirect, yt_url;
        int id;
        int img;
        List<ChildPojo> childs;
        String path;

        public List<ChildPojo> getChilds() {
            return childs;
        }

        public String getDesc() {
            return desc;
        }

        public int getId() {
            return id;
        }

        public int getImg() {
            return img;
        }

        public String getIsRedirect() {
            return isRedirect;
        }

        public String getPath() {
            return path;
        }

        public String getTitle() {
            return title;
        }

        public String getYt_url() {
            return yt_url;
        }

        public void setChilds(List<ChildPojo> childs) {
            this.childs = childs;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImg(int img) {
            this.img = img;
        }

        public void setIsRedirect(String isRedirect) {
            this.isRedirect = isRedirect;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setYt_url(String yt_url) {
            this.yt_url = yt_url;
        }
    }

    /**
     * One help topic under a group. isRedirect holds the route string that childClick runs; null,
     * blank or "no" means the path text is shown but not clickable. A blank yt_url hides the video
     * icon.
     */
    private class ChildPojo {
        String title, desc, isRedirect, yt_url;
        String path;

        public String getDesc() {
            return desc;
        }

        public String getIsRedirect() {
            return isRedirect;
        }

        public String getPath() {
            return path;
        }

        public String getTitle() {
            return title;
        }

        public String getYt_url() {
            return yt_url;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setIsRedirect(String isRedirect) {
            this.isRedirect = isRedirect;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setYt_url(String yt_url) {
            this.yt_url = yt_url;
        }
    }

    /**
     * Adapter over the shared group list that fills the group and child rows and forwards path
     * taps to groupClick and childClick. Expanding or collapsing the first group opens the
     * dashboard link.
     */
    private class ExampleAdapter implements ExpandableListAdapter {

        private LayoutInflater inflater;

        private List<GroupPojo> items;

        /**
         * Takes the activity's list field itself, so the list must be filled before the adapter is
         * created, as othersData makes sure.
         */
        public ExampleAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            items = list;
        }

        public void setData(List<GroupPojo> items) {
            this.items = items;
        }

        @Override
        public ChildPojo getChild(int groupPosition, int childPosition) {
            // Only asked for positions below getChildrenCount, which is 0 for a group with null
            // childs, so the null list is never indexed here.
            return items.get(groupPosition).childs.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are positions within the group; hasStableIds holds only because the lists
            // do not change after binding.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final ChildPojo item = getChild(groupPosition, childPosition);
            ChildHolder holder;
            View rowView = convertView;
            // A new row is inflated only when there is no recycled view; a recycled row brings
            // back its holder from the tag.
            if (rowView == null) {
                holder = new ChildHolder();
                rowView = inflater.inflate(R.layout.guide_child_row, parent, false);
                holder.tvst = rowView.findViewById(R.id.tvstitle);
                holder.tvsd = rowView.findViewById(R.id.tvsdesc);
                holder.tvsp = rowView.findViewById(R.id.tvspath);
                holder.ivvideo = rowView.findViewById(R.id.ivvideo);

                rowView.setTag(holder);
            } else {
                holder = (ChildHolder) rowView.getTag();
            }
            holder.tvst.setText(item.title);
            holder.tvsd.setText(item.desc);

            // Every visibility, icon and listener is set in both branches, because a recycled row
            // would otherwise keep the settings of the topic it showed before.
            if (item.path != null && item.path.trim().length() > 0) {
                holder.tvsp.setVisibility(View.VISIBLE);
                holder.tvsp.setText(item.path);
            } else {
                holder.tvsp.setVisibility(View.GONE);
            }

            // Any non-blank redirect other than "no" makes the path a link. The listener is
            // cleared in the other branch so that a reused row cannot still run an earlier topic's
            // redirect.
            if (item.isRedirect != null && item.isRedirect.trim().length() > 0 && !item.isRedirect.equals("no")) {
                holder.tvsp.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_link, 0);
                holder.tvsp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        childClick(item.isRedirect);
                    }
                });
            } else {
                holder.tvsp.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.tvsp.setOnClickListener(null);
            }

            // The video icon shows only when a video id is present.
            if (item.yt_url != null && item.yt_url.trim().length() > 0) {
                holder.ivvideo.setVisibility(View.VISIBLE);
            } else {
                holder.ivvideo.setVisibility(View.GONE);
            }

            // The listener is attached on every bind, but a hidden icon gets no taps, so it only
            // fires for topics that have a video id.
            holder.ivvideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, YouTubePlayerActivity.class);
                    i.putExtra("video_id", item.yt_url);
                    startActivity(i);
                }
            });

            return rowView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Groups that never got setChilds report no children, so they expand to nothing.
            if (items.get(groupPosition).childs == null) {
                return 0;
            } else {
                return items.get(groupPosition).childs.size();
            }
        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return 0;
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return 0;
        }

        @Override
        public GroupPojo getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are positions, which stay stable because the list is fixed once the
            // adapter is bound.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            final GroupPojo item = getGroup(groupPosition);
            GroupHolder holder;
            View rowView = convertView;
            if (rowView == null) {
                holder = new GroupHolder();
                rowView = inflater.inflate(R.layout.guide_group_row, parent, false);
                holder.tvtitle = rowView.findViewById(R.id.tvtitle);
                holder.tvdesc = rowView.findViewById(R.id.tvdesc);
                holder.tvpath = rowView.findViewById(R.id.tvpath);
                holder.ivimg = rowView.findViewById(R.id.iv);
                holder.ivvideo = rowView.findViewById(R.id.ivvideo);

                rowView.setTag(holder);
            } else {
                holder = (GroupHolder) rowView.getTag();
            }
            // The same reset-on-every-bind rule as the child rows applies to description, path and
            // icons.
            holder.tvtitle.setText(item.title);

            if (item.desc != null && item.desc.trim().length() > 0) {
                holder.tvdesc.setVisibility(View.VISIBLE);
                holder.tvdesc.setText(item.desc);
            } else {
                holder.tvdesc.setVisibility(View.GONE);
            }

            if (item.path != null && item.path.trim().length() > 0) {
                holder.tvpath.setVisibility(View.VISIBLE);
                holder.tvpath.setText(item.path);
            } else {
                holder.tvpath.setVisibility(View.GONE);
            }

            // On groups only the exact value "yes" shows the link icon; any other value, or none,
            // clears it.
            if (item.isRedirect != null && item.isRedirect.trim().length() > 0 && item.isRedirect.equals("yes")) {
                holder.tvpath.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_link, 0);
            } else {
                holder.tvpath.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // The listener is attached to every group's path, link icon or not. A tap runs
            // groupClick with the group's id, which does nothing for ids with no branch there. A
            // group with no path has its path row hidden, so it cannot be tapped.
            holder.tvpath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    groupClick(item.id);
                }
            });

            // Picasso loads the drawable resource id into the group image.
            Picasso.get().load(item.img).into(holder.ivimg);

            if (item.yt_url != null && item.yt_url.trim().length() > 0) {
                holder.ivvideo.setVisibility(View.VISIBLE);
            } else {
                holder.ivvideo.setVisibility(View.GONE);
            }

            // As with child rows, the video listener is always attached but can fire only when the
            // icon is visible.
            holder.ivvideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, YouTubePlayerActivity.class);
                    i.putExtra("video_id", item.yt_url);
                    startActivity(i);
                }
            });

            return rowView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            // Position 0 is the web dashboard group. It has no children, and both expanding and
            // collapsing it open the dashboard link, so each tap on its header starts the browser.
            if (groupPosition == 0) {
                groupClick(-1);
            }
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            if (groupPosition == 0) {
                groupClick(-1);
            }
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }
    }

}
