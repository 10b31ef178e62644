/*
 * Shows the restaurant's dine-in tables in one of two layouts picked by the stored dine-in UI
 * setting: type1 lists active table orders in rv through ActiveTableAdapter, and type2 lists every
 * table in rvtbls through TableAdapter. The adapters and other screens report taps as EventBus
 * string events, which onEventMainThread routes to opening an order, accepting pending items,
 * starting an order on a free table or moving an order to another table. Server work runs as
 * Retrofit callbacks that show a loading dialog first, hide it on response or failure, and often
 * end by reloading through getData. Starting an order needs generateToken to fill order_no,
 * token_number and display_token first. Kitchen slips read the OnlineOrderDetailDialog last shown
 * by getOrderDetail, and the shared static order lists in AppConst and OfferHelper are cleared
 * whenever the screen is built or refreshed.
 */
package com.brileno.royalpos;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.adapter.ActiveTableAdapter;
import com.brileno.royalpos.adapter.TableAdapter;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.database.DBKP;
import com.brileno.royalpos.database.DBPrinter;
import com.brileno.royalpos.database.DBTable;
import com.brileno.royalpos.dialog.OnlineOrderDetailDialog;
import com.brileno.royalpos.dialog.printersetting.DineinUIDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.GenerateToken;
import com.brileno.royalpos.helper.MemoryCache;
import com.brileno.royalpos.helper.OfferHelper;
import com.brileno.royalpos.helper.RoleHelper;
import com.brileno.royalpos.model.ActiveTablePojo;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.KitchenPrinterPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OrderData;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.StartOrderPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.TablePojo;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.ordermaster.DeliverOrderListActivity;
import com.brileno.royalpos.ordermaster.itemmaster.TableDialog;
import com.brileno.royalpos.print.KitchenPrintActivity;
import com.brileno.royalpos.print.PrintActivity;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.newbluetooth.AsyncNewPrintNew;
import com.brileno.royalpos.print.newbluetooth.KitchenGlobalsNew;
import com.brileno.royalpos.print.newbluetooth.KitchenPrintActivityNew;
import com.brileno.royalpos.universalprinter.KitchenGlobals;
import com.brileno.royalpos.utils.AidlUtil;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;
import com.brileno.royalpos.webservices.OrderAPI;
import com.brileno.royalpos.webservices.TableAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TableFragment extends Fragment implements View.OnClickListener {

    View view;

    /**
     * Read once in onCreateView. The event handlers use this cached value to decide which adapter
     * a position belongs to, while the updateColCount event rereads the preference itself.
     */
    String dineinUI;

    /**
     * Both lists get the same span count, but only the one that matches dineinUI is filled and
     * made visible by getData.
     */
    RecyclerView rv, rvtbls;
    /**
     * lldata holds the table lists. llnodata replaces it when the local cuisine table is empty.
     * llnotbl replaces it when the server returns no tables in getTables.
     */
    LinearLayout lldata, llnodata, llnotbl;
    Button btndemo, btnlogout;

    Context context;
    ConnectionDetector connectionDetector;
    /**
     * Taken from M when the view is created and passed to most API calls here. getOrderDetail,
     * acceptItems and changetable read the restaurant ids from M again at call time.
     */
    String restaurantid, userid, runiqueid;
    /**
     * Each adapter is replaced only after a successful non-empty load for its layout. A later
     * empty or failed load leaves the previous adapter in the field, and event positions are
     * resolved against it.
     */
    ActiveTableAdapter adapter;
    TableAdapter tableAdapter;

    LinearLayout lltype1, lltype2;
    Button btnadd;
    /**
     * tvneworder opens the free-table picker. tvtakeaway is hidden in onCreateView but still wired
     * to open HomeActivity.
     */
    TextView tvneworder, tvtakeaway;
    /**
     * Kept as a field so that the start-order response and the No button of the member-count
     * dialog can close the picker after it has handed over the chosen table.
     */
    Dialog dialog_inactive_table;

    DateTimeFormat dateTimeFormat;
    /**
     * order_no starts empty and is overwritten by generateToken whenever the generated JSON has an
     * "orderno" key.
     */
    String TAG = "TableFragment", order_no = "";
    /**
     * Both are filled by generateToken before startneworder runs. When the server answers success
     * "2", token_number is replaced with the token the server returns.
     */
    String display_token, token_number;
    /**
     * Grid span count. It comes from the stored row setting of the active layout, or from
     * orientation when nothing is stored.
     */
    int col = 1;
    /**
     * One formatter is shared by both receipt builders. Each builder sets the paper size first, so
     * the width always follows the printer being used.
     */
    PrintFormat pf;

    //KITCHEN CONFIG
    String kitchenprintermodel;
    String kitchenprintertarget;
    /**
     * Default shared preferences, handed to KitchenGlobals.loadPreferences when the view is
     * created.
     */
    private SharedPreferences sharedPrefs = null;
    /**
     * Category printers used by kitchenPrint. onCreateView adds only the all-category printer (id
     * "-1"), and only when category printing is on and DBPrinter reports all categories.
     */
    ArrayList<KitchenPrinterPojo> kplist = new ArrayList<>();
    /**
     * The accept dialog last shown by getOrderDetail. kitchenreciept reads its order and actTbl,
     * so a kitchen slip is built only from an order that went through that dialog.
     */
    OnlineOrderDetailDialog onlineOrderDetailDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked by the host activity.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Builds the view, resolves the ids used by API calls, chooses the layout and column
        // count, clears any order left over in memory, decides from local database counts what to
        // load, and sets up printer state for kitchen slips.
        view = inflater.inflate(R.layout.fragment_table, container, false);
        context = getActivity();
        connectionDetector = new ConnectionDetector(context);
        pf = new PrintFormat(context);
        restaurantid = M.getRestID(context);
        runiqueid = M.getRestUniqueID(context);
        userid = M.getWaiterid(context);
        dateTimeFormat = new DateTimeFormat();

        MemoryCache memoryCache = new MemoryCache();
        memoryCache.clear();

        lldata = view.findViewById(R.id.lldata);
        llnodata = view.findViewById(R.id.llnodata);
        // Both empty-state panels start hidden until the local counts below decide which panel to
        // show.
        llnodata.setVisibility(View.GONE);
        llnotbl = view.findViewById(R.id.llnotbl);
        llnotbl.setVisibility(View.GONE);

        lltype1 = view.findViewById(R.id.lltype1);
        lltype2 = view.findViewById(R.id.lltype2);
        tvneworder = view.findViewById(R.id.tvneworder);
        tvtakeaway = view.findViewById(R.id.tvtakeaway);
        tvtakeaway.setVisibility(View.GONE);
        rv = view.findViewById(R.id.rvtables);
        rvtbls = view.findViewById(R.id.rvtbls);

        // Chooses the layout and its span count. For example, type2 with no stored key_tableRow2
        // gives 3 columns in portrait and 5 in landscape, and type1 with no stored row gives 1 or
        // 3. A stored value must be an integer string, because it goes straight to
        // Integer.parseInt.
        dineinUI = M.retriveVal(M.dinein_ui, context);
        if (dineinUI.equals(DineinUIDialog.ui_type2)) {
            lltype2.setVisibility(View.VISIBLE);
            lltype1.setVisibility(View.GONE);
            if (M.retriveVal(M.key_tableRow2, context) == null) {
                col = AppConst.isPortrait(context) ? 3 : 5;
            } else col = Integer.parseInt(M.retriveVal(M.key_tableRow2, context));
        } else {
            lltype1.setVisibility(View.VISIBLE);
            lltype2.setVisibility(View.GONE);
            if (M.getTableRow(context) == null) {
                col = AppConst.isPortrait(context) ? 1 : 3;
            } else col = Integer.parseInt(M.getTableRow(context));
        }

        // GridLayoutManager takes the span count at construction, so a later change of col needs a
        // new manager, as the updateColCount event does.
        rv.setLayoutManager(new GridLayoutManager(context, col));
        rv.setHasFixedSize(true);
        rvtbls.setLayoutManager(new GridLayoutManager(context, col));
        rvtbls.setHasFixedSize(true);

        btnadd = view.findViewById(R.id.btnadd);
        btnadd.setTypeface(AppConst.font_medium(context));
        btndemo = view.findViewById(R.id.btndemo);
        btndemo.setTypeface(AppConst.font_regular(context));
        btnlogout = view.findViewById(R.id.btnlogout);
        btnlogout.setTypeface(AppConst.font_regular(context));

        // The dish and selection lists are static and shared with the order screens. Clearing them
        // here keeps picks from an earlier order out of the next one.
        if (AppConst.dishorederlist != null) {
            AppConst.dishorederlist.clear();
        }
        if (AppConst.selidlist != null) {
            AppConst.selidlist.clear();
        }

        // With no dishes stored, only the no-data panel shows. With dishes but no tables stored,
        // getTables fetches and saves the tables. Otherwise the list is loaded from the server.
        long itemcount = new DBCusines(context).getDataCounts();
        long tblCount = new DBTable(context).getDataCounts();

        if (itemcount == 0) {
            llnodata.setVisibility(View.VISIBLE);
            lldata.setVisibility(View.GONE);
        } else {
            if (tblCount == 0) {
                // getTables stores the tables and switches the panels but does not call getData,
                // so no list is requested in this branch.
                getTables();
            } else {
                llnodata.setVisibility(View.GONE);
                lldata.setVisibility(View.VISIBLE);
                getData();
            }
        }

        // The guard keeps the fragment from being registered twice if its view is recreated. The
        // matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        tvneworder.setOnClickListener(this);
        tvtakeaway.setOnClickListener(this);
        btnlogout.setOnClickListener(this);
        btndemo.setOnClickListener(this);
        btnadd.setOnClickListener(this);

        kitchenprintermodel = M.getKitchenPrinterModel(context);
        kitchenprintertarget = M.getKitchenPrinterIP(context);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Connects the AIDL printer service and loads the kitchen printer settings up front,
        // before the print methods read KitchenGlobals.deviceType.
        AidlUtil.getInstance().connectPrinterService(context);
        KitchenGlobals.loadPreferences(sharedPrefs);

        DBPrinter dbPrinter = new DBPrinter(context);
        kplist.clear();
        // kplist is rebuilt from scratch on every view creation. When category printing is off, or
        // not all categories are covered, it stays empty and kitchenPrint falls back to the single
        // global kitchen printer.
        if (M.isKitchenCatPrinter(context)) {
            if (dbPrinter.isAllCat()) {
                KitchenPrinterPojo pojo = dbPrinter.getCatPrinters("-1");
                kplist.add(pojo);
            }
        }

        return view;
    }

    /**
     * EventBus calls this on the main thread for every posted String. Events that carry a position
     * append it to the name, so "acceptItem3" resolves item 3 of the adapter for the current
     * layout. In type2 the adapter item is a TablePojo whose order is read through getOrder_data.
     */
    public void onEventMainThread(String event) {
        // Rereads the layout preference and changes the grid only when the stored count for that
        // layout is present and non-empty. For example, a stored "4" under type1 rebuilds rv with
        // 4 spans and reloads.
        if (event.equals("updateColCount")) {
            if (M.retriveVal(M.dinein_ui, context).equals(DineinUIDialog.ui_type1)
                    && M.getTableRow(context) != null && !M.getTableRow(context).isEmpty()) {
                col = Integer.parseInt(M.getTableRow(context));
                rv.setLayoutManager(new GridLayoutManager(context, Integer.parseInt(M.getTableRow(context))));
                getData();
            } else if (M.retriveVal(M.dinein_ui, context).equals(DineinUIDialog.ui_type2)
                    && M.retriveVal(M.key_tableRow2, context) != null
                    && !M.retriveVal(M.key_tableRow2, context).isEmpty()) {
                col = Integer.parseInt(M.retriveVal(M.key_tableRow2, context));
                rvtbls.setLayoutManager(new GridLayoutManager(context, Integer.parseInt(M.retriveVal(M.key_tableRow2, context))));
                getData();
            }
        } else if (event.equals("refreshList")) {
            if (AppConst.dishorederlist != null) {
                AppConst.dishorederlist.clear();
            }
            if (AppConst.selidlist != null) {
                AppConst.selidlist.clear();
            }
            if (OfferHelper.offerItemList != null) {
                OfferHelper.offerItemList.clear();
            }
            if (OfferHelper.offerIds != null) {
                OfferHelper.offerIds.clear();
            }
            getData();
        } else if (event.startsWith("acceptItem")) {
            int pos = Integer.parseInt(event.replace("acceptItem", ""));
            ActiveTablePojo pojo;
            if (dineinUI.equals(DineinUIDialog.ui_type1))
                pojo = adapter.getSelectItem(pos);
            else
                pojo = tableAdapter.getSelectItem(pos).getOrder_data();
            getOrderDetail(pojo);
        } else if (event.startsWith("openOrder")) {
            int pos = Integer.parseInt(event.replace("openOrder", ""));
            ActiveTablePojo pojo;
            if (dineinUI.equals(DineinUIDialog.ui_type1))
                pojo = adapter.getSelectItem(pos);
            else
                pojo = tableAdapter.getSelectItem(pos).getOrder_data();
            // An order with pending items first goes through the accept dialog, with the flag set
            // so that the order opens when the dialog closes. With none pending it opens at once.
            if (pojo.getPendingCount() > 0) {
                getOrderDetail(pojo, true);
            } else {
                openTableOrder(pojo);
            }
        } else if (event.equals("setdelivery")) {
            getActivity().finish();
        } else if (event.startsWith("transferTbl")) {
            String json = event.replaceFirst("transferTbl:", "");
            if (M.isKitchenPrinter(context)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String papersize = M.retriveVal(M.key_kitchen_width, context);
                    boolean adv = M.isadvanceprint(M.key_kitchen, context);
                    transferTblreciept(KitchenGlobals.deviceType, adv, papersize, jsonObject);
                } catch (JSONException e) {
                }
            }
        } else if (event.startsWith("inactiveClick")) {
            // Only tableAdapter is read here, so this event assumes the type2 layout, where free
            // tables appear in the grid and tapping one starts an order.
            int pos = Integer.parseInt(event.replace("inactiveClick", ""));
            TablePojo pojo = tableAdapter.getSelectItem(pos);
            inActiveClick(pojo);
        } else if (event.startsWith("changeTable")) {
            // Resolves the active order the same way as acceptItem and opens the change-table
            // dialog for it.
            int pos = Integer.parseInt(event.replace("changeTable", ""));
            ActiveTablePojo pojo;
            if (dineinUI.equals(DineinUIDialog.ui_type1))
                pojo = adapter.getSelectItem(pos);
            else
                pojo = tableAdapter.getSelectItem(pos).getOrder_data();
            changeTblClick(pojo);
        }
    }

    /**
     * Posts clearorder_tbl before launching, so listeners drop the previous order state.
     * OrderScreen gets action "orderprocess" with the existing order's id, table, token, number
     * and server start time. When the host is TableMainActivity it is finished first, so it is no
     * longer on the back stack.
     */
    private void openTableOrder(ActiveTablePojo pojo) {
        EventBus.getDefault().post("clearorder_tbl");
        Intent i = new Intent(context, OrderScreen.class);
        i.setAction("orderprocess");
        i.putExtra("orderid", pojo.getOrder_id());
        i.putExtra("tbl_id", "" + pojo.getTable_id());
        i.putExtra("tbl_nm", pojo.getTable_name());
        i.putExtra("token", pojo.getToken());
        i.putExtra("order_no", pojo.getOrder_no());
        i.putExtra("display_token", pojo.getDisplay_token());
        i.putExtra("ordertime", pojo.getStart_time());
        if (context instanceof TableMainActivity) {
            ((TableMainActivity) context).finish();
            context.startActivity(i);
        } else context.startActivity(i);
    }

    /**
     * Hides both lists, then requests active orders (type1) or all tables (type2). Only a
     * successful, non-empty answer makes the matching list visible with a fresh adapter. An empty
     * body, an error, a failure or no connection leaves both lists hidden.
     */
    private void getData() {
        rv.setVisibility(View.INVISIBLE);
        rvtbls.setVisibility(View.INVISIBLE);

        if (connectionDetector.isConnectingToInternet()) {

            M.showLoadingDialog(context);

            TableAPI apiService = APIServiceHeader.createService(context, TableAPI.class);
            if (dineinUI.equals(DineinUIDialog.ui_type1)) {
                apiService.getActiveTables(restaurantid, runiqueid, userid).enqueue(new Callback<List<ActiveTablePojo>>() {
                    @Override
                    public void onResponse(Call<List<ActiveTablePojo>> call, Response<List<ActiveTablePojo>> response) {
                        M.hideLoadingDialog();
                        if (response.isSuccessful()) {
                            List<ActiveTablePojo> table = response.body();

                            if (table != null && !table.isEmpty()) {
                                rv.setVisibility(View.VISIBLE);
                                adapter = new ActiveTableAdapter(table, context);
                                rv.setAdapter(adapter);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ActiveTablePojo>> call, Throwable t) {
                        M.hideLoadingDialog();
                    }
                });
            } else {
                apiService.getTables(restaurantid, runiqueid).enqueue(new Callback<List<TablePojo>>() {
                    @Override
                    public void onResponse(Call<List<TablePojo>> call, Response<List<TablePojo>> response) {
                        M.hideLoadingDialog();
                        if (response.isSuccessful()) {
                            List<TablePojo> tables = response.body();

                            if (tables != null && !tables.isEmpty()) {
                                rvtbls.setVisibility(View.VISIBLE);
                                tableAdapter = new TableAdapter(tables, context, getActivity());
                                rvtbls.setAdapter(tableAdapter);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<TablePojo>> call, Throwable t) {
                        M.hideLoadingDialog();
                    }
                });
            }
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the fields set in onCreateView.
        if (view == tvneworder) {
            getInactiveTbl();
        } else if (view == tvtakeaway) {
            startActivity(new Intent(context, HomeActivity.class));
        } else if (view == btndemo) {
            if (connectionDetector.isConnectingToInternet()) {
                M.showLoadingDialog(context);

                CuisineDishAPI apiService = APIServiceHeader.createService(context, CuisineDishAPI.class);
                // Asks the server to add demo data. Success 1 and 0 both post synctabledata so the
                // data is synced again, and 0 also tells the user data already exists. Any other
                // value, or an error response, only hides the loading dialog.
                apiService.addDemoData(restaurantid, runiqueid).enqueue(new Callback<SuccessPojo>() {
                    @Override
                    public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                        if (response.isSuccessful()) {
                            SuccessPojo pojo = response.body();
                            M.hideLoadingDialog();
                            if (pojo != null) {
                                if (pojo.getSuccess() == 1) {
                                    EventBus.getDefault().post("synctabledata");
                                } else if (pojo.getSuccess() == 0) {
                                    Toast.makeText(context, R.string.data_avaliable, Toast.LENGTH_SHORT).show();
                                    EventBus.getDefault().post("synctabledata");
                                }
                            }
                        } else M.hideLoadingDialog();
                    }

                    @Override
                    public void onFailure(Call<SuccessPojo> call, Throwable t) {
                        M.hideLoadingDialog();
                    }
                });
            } else {
                M.showToast(context, getString(R.string.no_internet_error));
                M.hideLoadingDialog();
            }
        } else if (view == btnlogout) {
            // Goes to LoginActivity when a non-blank device code is stored, otherwise to
            // MainActivity. The waiter is logged out before the start, and the task flags clear
            // the whole back stack, so Back cannot return to this screen.
            Intent inttmp = new Intent(context, MainActivity.class);
            if (M.getDeviceCode(context) != null && !M.getDeviceCode(context).trim().isEmpty())
                inttmp = new Intent(context, LoginActivity.class);
            M.waiterlogOut(context);
            inttmp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            inttmp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(inttmp);
        } else if (view == btnadd) {
            // A null third argument opens TableDialog for a new table. The list reloads only when
            // the dialog reports that it changed something.
            TableDialog dialog = new TableDialog(context, getActivity(), null);
            dialog.setOnDismissListener((dialogInterface) -> {
                if (dialog.isUpdate) getData();
            });
            dialog.show();
        }
    }

    /**
     * With no argument, picking a table starts an order on it. When changeTblClick passes its
     * new-table EditText, picking only fills that field. A successful but empty list shows
     * nothing.
     */
    private void getInactiveTbl(EditText... editfortbl) {
        if (connectionDetector.isConnectingToInternet()) {

            M.showLoadingDialog(context);

            TableAPI apiService = APIServiceHeader.createService(context, TableAPI.class);
            apiService.getInActiveTables(restaurantid, runiqueid).enqueue(new Callback<List<TablePojo>>() {
                @Override
                public void onResponse(Call<List<TablePojo>> call, Response<List<TablePojo>> response) {
                    if (response.isSuccessful()) {
                        List<TablePojo> tables = response.body();
                        M.hideLoadingDialog();
                        if (tables != null && !tables.isEmpty()) {
                            setInactiveTable(tables, editfortbl);
                        }
                    } else M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<TablePojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }

    /**
     * Builds one label per table in list order, so the clicked row index i also indexes list. In
     * start-order mode a table with a pin is shown as its name, three spaces and the pin. Picker
     * mode shows only names.
     */
    private void setInactiveTable(List<TablePojo> list, EditText... editfortbl) {
        ArrayList<String> toShow = new ArrayList<>();
        toShow.clear();

        for (TablePojo pojo : list) {
            if (editfortbl.length > 0) {
                toShow.add(pojo.getName());
            } else if (pojo.getPin() != null && !pojo.getPin().isEmpty()) {
                toShow.add(pojo.getName() + "   " + pojo.getPin());
            } else {
                toShow.add(pojo.getName());
            }
        }

        if (!toShow.isEmpty()) {
            dialog_inactive_table = new Dialog(context);
            dialog_inactive_table.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_inactive_table.setContentView(R.layout.dialog_inactive_table);
            // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout constants: full width, height
            // fitted to the content.
            dialog_inactive_table.getWindow().setLayout(-1, -2);

            TextView tvheading = dialog_inactive_table.findViewById(R.id.tvheading);
            tvheading.setText(context.getString(R.string.txt_select_table));

            ImageView ivclose = dialog_inactive_table.findViewById(R.id.ivclose);
            ivclose.setOnClickListener(view -> {
                dialog_inactive_table.dismiss();
            });

            ListView lvtable = dialog_inactive_table.findViewById(R.id.lvtable);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.inactive_table_row, R.id.txt, toShow);
            lvtable.setAdapter(arrayAdapter);
            lvtable.setOnItemClickListener((adapterView, view, i, l) -> {
                if (editfortbl.length > 0) {
                    editfortbl[0].setText(list.get(i).getName());
                    editfortbl[0].setSelection(editfortbl[0].getText().length());
                    // The tag carries the chosen table id, which the change-table button reads.
                    // Clearing the error removes an earlier "table not selected" message.
                    editfortbl[0].setTag(list.get(i).getId());
                    editfortbl[0].setError(null);
                } else inActiveClick(list.get(i));

                dialog_inactive_table.dismiss();
            });

            dialog_inactive_table.show();
        }
    }

    /**
     * Captures the start time as epoch milliseconds in a string and refreshes the generated
     * numbers before either path. This way startneworder always sends numbers produced for this
     * tap.
     */
    private void inActiveClick(TablePojo pojo) {
        String tid = pojo.getId();
        String tnm = pojo.getName();

        String time = "" + new Date().getTime();
        generateToken();

        // With the dine-in alert on, a non-cancelable dialog asks for a member count. Yes passes
        // the typed text, possibly empty, as masterno. No also closes the table picker.
        if (M.getDineInAlert(context)) {

            DimenHelper dimenHelper = new DimenHelper();
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_add_no_member);
            dialog.getWindow().setLayout(dimenHelper.getWidth(getActivity(), context), -2);

            TextInputLayout tilno = (TextInputLayout) dialog.findViewById(R.id.tilno);
            tilno.setTypeface(AppConst.font_regular(context));
            TextView tvyes = dialog.findViewById(R.id.tvyes);
            TextView tvno = dialog.findViewById(R.id.tvno);
            EditText etno = dialog.findViewById(R.id.etno);
            etno.setTypeface(AppConst.font_regular(context));

            tvyes.setOnClickListener(view -> {
                dialog.dismiss();
                String masterno = etno.getText().toString();
                startneworder(tid, tnm, masterno, time);
            });

            tvno.setOnClickListener(view -> {
                dialog.dismiss();
                if (dialog_inactive_table != null)
                    dialog_inactive_table.dismiss();
            });

            dialog.show();

            // Back is consumed and treated as No, since setCancelable(false) alone would leave
            // Back doing nothing.
            dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    tvno.performClick();
                    return true;
                }
                return false;
            });
        } else {
            // Without the alert, the order starts at once with an empty member count.
            startneworder(tid, tnm, "", time);
        }
    }

    /**
     * Prefills the current table name. Tapping the new-table field opens the free-table picker in
     * fill mode, and the button submits only once a table has been picked.
     */
    private void changeTblClick(ActiveTablePojo table) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_table);
        dialog.getWindow().setLayout(-1, -2);

        TextView tvheading = dialog.findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.txt_change_table));

        EditText etoldtbl = dialog.findViewById(R.id.etoldtbl);
        EditText etnewtbl = dialog.findViewById(R.id.etnewtbl);
        Button btnchange = dialog.findViewById(R.id.btnchange);

        ImageView ivclose = dialog.findViewById(R.id.ivclose);
        ivclose.setOnClickListener(view -> dialog.dismiss());

        etoldtbl.setText(table.getTable_name());
        etoldtbl.setSelection(etoldtbl.getText().length());
        etnewtbl.setOnClickListener(view -> getInactiveTbl(etnewtbl));

        btnchange.setOnClickListener(view -> {
            // Only a pick from the list sets the tag. Typed text alone leaves it null, so the move
            // is refused with an error on the field.
            if (etnewtbl.getTag() == null) {
                etnewtbl.setError(context.getString(R.string.txt_table_not_select));
            } else
                changetable(etnewtbl.getTag().toString(), etnewtbl.getText().toString(), table.getTable_id(), table.getOrder_id(), table, dialog);
        });

        dialog.show();
    }

    /**
     * Sends the generated order number and token, the display token only when display tokens are
     * allowed, the member count, the start time and the platform. The reply decides whether
     * OrderScreen opens.
     */
    private void startneworder(String tid, String tnm, String masterno, String time) {
        if (connectionDetector.isConnectingToInternet()) {

            M.showLoadingDialog(context);

            String platform = AppConst.getPlatform(context);
            TableAPI apiService = APIServiceHeader.createService(context, TableAPI.class);
            apiService.startOrder(restaurantid, runiqueid, tid, userid, order_no, token_number,
                    M.isAllowDT(context) ? display_token : null, masterno, time, platform).enqueue(new Callback<StartOrderPojo>() {
                @Override
                public void onResponse(Call<StartOrderPojo> call, Response<StartOrderPojo> response) {
                    if (response.isSuccessful()) {
                        StartOrderPojo pojo = response.body();
                        M.hideLoadingDialog();
                        if (dialog_inactive_table != null && dialog_inactive_table.isShowing())
                            dialog_inactive_table.dismiss();

                        String orderid = pojo.getOrderid();
                        // "1" and "2" both start the order. "2" also replaces the local token with
                        // the server's token. "3" reports the table as already active. Any other
                        // value only closes the loading dialog and picker.
                        if (pojo.getSuccess() != null && (pojo.getSuccess().equals("1") || pojo.getSuccess().equals("2"))) {
                            // An order id that is blank or "0" is treated as no order, and nothing
                            // opens.
                            if (orderid != null && !orderid.trim().isEmpty() && !orderid.equalsIgnoreCase("0")) {

                                EventBus.getDefault().post("clearorder");

                                String orderno = pojo.getOrderno();

                                if (pojo.getSuccess().equals("2")) {
                                    token_number = pojo.getToken();
                                }

                                // Stores the returned order number through M.setToken, as
                                // acceptItems also does after accepting.
                                M.setToken(orderno, context);

                                // The display token and the time it was saved are stored only when
                                // display tokens are allowed and the server returned a non-empty
                                // one.
                                if (M.isAllowDT(context) && pojo.getDisplay_token() != null && !pojo.getDisplay_token().isEmpty()) {
                                    M.setDisplayToken(pojo.getDisplay_token(), context);
                                    M.setDTDate(dateTimeFormat.ymdhms.format(new Date()), context);
                                }
                                EventBus.getDefault().post("regenerateToken");
                                // The static lists are recreated if null and then emptied, so
                                // OrderScreen starts the new order with no dishes, selections or
                                // places.
                                if (AppConst.dishorederlist == null)
                                    AppConst.dishorederlist = new ArrayList<>();
                                AppConst.dishorederlist.clear();
                                if (AppConst.selidlist == null) {
                                    AppConst.selidlist = new ArrayList<>();
                                }
                                AppConst.selidlist.clear();
                                if (AppConst.placelist == null) {
                                    AppConst.placelist = new ArrayList<>();
                                }
                                AppConst.placelist.clear();

                                Intent i = new Intent(context, OrderScreen.class);
                                i.setAction("startorder");
                                i.putExtra("orderid", orderid);
                                i.putExtra("tbl_id", tid);
                                i.putExtra("tbl_nm", tnm);
                                i.putExtra("token", token_number);
                                i.putExtra("order_no", orderno);
                                i.putExtra("display_token", pojo.getDisplay_token());
                                // Unlike openTableOrder, which passes the server's start time, a
                                // new order is stamped with the device's current time.
                                i.putExtra("ordertime", dateTimeFormat.ymdhms.format(new Date()));
                                if (context instanceof TableMainActivity) {
                                    ((TableMainActivity) context).finish();
                                    context.startActivity(i);
                                } else context.startActivity(i);
                            }
                        } else if (pojo.getSuccess() != null && pojo.getSuccess().equals("3")) {
                            //TABLE ALREADY ACTIVE
                            Toast.makeText(context, tnm + getString(R.string.already_active), Toast.LENGTH_SHORT).show();
                        }
                    } else
                        M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<StartOrderPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, getString(R.string.no_internet_alert));
        }
    }

    /**
     * Copies "orderno", "token" and "display_token" from the generated JSON into the fields. A
     * missing key keeps the field's earlier value. For example, with no "display_token" key, the
     * previous display_token is still sent.
     */
    private void generateToken() {
        GenerateToken generateToken = new GenerateToken();
        JSONObject obj = generateToken.generateToken(context);
        if (obj != null) {
            try {
                if (obj.has("orderno")) {
                    order_no = obj.getString("orderno");
                }
                if (obj.has("token")) {
                    token_number = obj.getString("token");
                }
                if (obj.has("display_token")) {
                    display_token = obj.getString("display_token");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, order_no + " {" + token_number + "}");
    }

    /**
     * Fetches every table and saves to DBTable each one whose id is not stored yet, so repeated
     * calls add no duplicates. An empty list shows the no-table panel. A failure changes no panel.
     */
    private void getTables() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            TableAPI apiService = APIServiceHeader.createService(context, TableAPI.class);
            apiService.getAllTables(restaurantid, runiqueid).enqueue(new Callback<List<TablePojo>>() {
                @Override
                public void onResponse(Call<List<TablePojo>> call, Response<List<TablePojo>> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        List<TablePojo> list = response.body();

                        if (list != null && !list.isEmpty()) {
                            llnotbl.setVisibility(View.GONE);
                            lldata.setVisibility(View.VISIBLE);

                            DBTable db = new DBTable(context);
                            for (TablePojo pojo : list) {
                                if (!db.Exists(pojo.getId())) {
                                    db.addTable(pojo);
                                }
                            }
                        } else {
                            llnotbl.setVisibility(View.VISIBLE);
                            lldata.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<TablePojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * The optional flag, when true, means the order should open after items are accepted. The
     * fetched order gets the table row's order number and display token, which kitchenreciept
     * later prints.
     */
    public void getOrderDetail(final ActiveTablePojo tblActiveOrderDetail, boolean... openOrder) {
        String order_id = tblActiveOrderDetail.getOrder_id();
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            OrderAPI apiService = APIServiceHeader.createService(context, OrderAPI.class);
            apiService.getOrderDetail(M.getRestID(context), M.getRestUniqueID(context), order_id)
                    .enqueue(new Callback<OrderData>() {
                        @Override
                        public void onResponse(Call<OrderData> call, Response<OrderData> response) {
                            M.hideLoadingDialog();
                            if (response.isSuccessful()) {

                                OrderData orderData = response.body();
                                orderData.setOrder_no(tblActiveOrderDetail.getOrder_no());
                                orderData.setDisplay_token(tblActiveOrderDetail.getDisplay_token());

                                // With pending items the accept dialog is shown. When it closes, a
                                // slip prints if the dialog set isUpdate, and then either the
                                // order opens (flag set) or the list reloads.
                                if (tblActiveOrderDetail.getPendingCount() > 0) {
                                    //open accept dialog
                                    onlineOrderDetailDialog = new OnlineOrderDetailDialog(context, orderData, order_id);
                                    onlineOrderDetailDialog.actTbl = tblActiveOrderDetail;
                                    onlineOrderDetailDialog.isUpdate = false;
                                    onlineOrderDetailDialog.setOnDismissListener((dialogInterface) -> {
                                        if (onlineOrderDetailDialog.isUpdate)
                                            kitchenPrint();
                                        if (openOrder != null && openOrder.length > 0 && openOrder[0])
                                            openTableOrder(tblActiveOrderDetail);
                                        else getData();
                                    });
                                    onlineOrderDetailDialog.show();
                                }
                                else {
                                    // With nothing pending, work happens only when the table row
                                    // has no token yet. Fresh numbers are generated, with any
                                    // missing key becoming an empty string, and acceptItems runs.
                                    // The row is passed along only when the order should open
                                    // afterwards.
                                    if (tblActiveOrderDetail.getToken().isEmpty()) {
                                        GenerateToken generateToken = new GenerateToken();
                                        JSONObject obj = generateToken.generateToken(context);
                                        if (obj != null) {
                                            try {
                                                String orderno = obj.has("orderno") ? obj.getString("orderno") : "";
                                                String token = obj.has("token") ? obj.getString("token") : "";
                                                String display_token = obj.has("display_token") ? obj.getString("display_token") : "";
                                                if (openOrder != null && openOrder.length > 0 && openOrder[0])
                                                    acceptItems(orderno, token, display_token, tblActiveOrderDetail.getOrder_id(), tblActiveOrderDetail);
                                                else
                                                    acceptItems(orderno, token, display_token, tblActiveOrderDetail.getOrder_id());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<OrderData> call, Throwable t) {
                            M.hideLoadingDialog();
                        }
                    });
        } else M.showToast(context, context.getString(R.string.no_internet_error));

    }

    /**
     * Accepts the order's items with the given numbers. On success 1 the order number is stored.
     * With a table row the row takes the new token, number and, when allowed, display token, and
     * the order opens. Without one the list reloads.
     */
    public void acceptItems(String orderno, String token, String display_token, String orderid, ActiveTablePojo... actTbl) {
        if (connectionDetector.isConnectingToInternet()) {

            M.showLoadingDialog(context);

            TableAPI apiService = APIServiceHeader.createService(context, TableAPI.class);
            apiService.acceptCapto(M.getRestID(context), M.getRestUniqueID(context), orderid,
                    orderno, token, M.isAllowDT(context) ? display_token : null,
                    M.getWaiterid(context), null)
                    .enqueue(new Callback<SuccessPojo>() {
                        @Override
                        public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                            M.hideLoadingDialog();
                            if (response.isSuccessful()) {
                                SuccessPojo success = response.body();
                                if (success.getSuccess() == 1) {
                                    M.setToken(orderno, context);
                                    if (actTbl != null && actTbl.length > 0) {
                                        ActiveTablePojo tablePojo = actTbl[0];
                                        tablePojo.setToken(token);
                                        tablePojo.setOrder_no(orderno);
                                        if (M.isAllowDT(context))
                                            tablePojo.setDisplay_token(display_token);
                                        openTableOrder(tablePojo);
                                    } else {
                                        getData();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<SuccessPojo> call, Throwable t) {
                            M.hideLoadingDialog();
                        }
                    });
        } else {
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }

    /**
     * This endpoint answers 0 for a completed move. The old and new table names are then posted as
     * a transferTbl event, which this fragment prints as a slip, and the dialog closes before the
     * reload. Any other value shows the server message and keeps the dialog open.
     */
    public void changetable(String newtblid, String newtblnm, int oldtblid, String orderid, ActiveTablePojo pojo, Dialog changeTblDialog) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            TableAPI apiService = APIServiceHeader.createService(context, TableAPI.class);
            apiService.changetable(M.getRestID(context), M.getRestUniqueID(context),
                    orderid, "" + oldtblid,
                    newtblid).enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        SuccessPojo successPojo = response.body();
                        if (successPojo.getSuccess() == 0) {
                            String text = pojo.getTable_name();
                            try {
                                JSONObject object = new JSONObject();
                                object.put("old_tbl", text);
                                object.put("new_tbl", newtblnm);
                                EventBus.getDefault().post("transferTbl:" + object);
                            } catch (JSONException e) {
                            }
                            changeTblDialog.dismiss();
                            getData();
                        } else Toast.makeText(context, successPojo.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            M.showToast(context, context.getString(R.string.no_internet_error));
        }
    }

    /////CATRGORY WISE PRINT
    private void kitchenPrint() {
        // Kitchen slips are built only for M.getType values "1" and "3".
        String type = M.getType(context);
        if (type.equals("1") || type.equals("3")) {
            if (M.isKitchenCatPrinter(context)) {
                // Each category printer with a device type that is set and not "0" is scheduled
                // after a cumulative delay of AppConst.totlist seconds, indexed like kplist,
                // skipped printers included. For example, totlist [2, 3] prints the first at 0 ms
                // and the second at 2000 ms.
                if (kplist != null && !kplist.isEmpty()) {
                    int i = 0;
                    int delay = 0;
                    for (KitchenPrinterPojo pojo : kplist) {
                        if (pojo.getDeviceType() != null && !pojo.getDeviceType().trim().isEmpty()
                                && !pojo.getDeviceType().equals("0")) {

                            // Handler() binds to the calling thread's looper. Here that is the
                            // main thread, since this runs from the dialog's dismiss listener.
                            new Handler().postDelayed(() -> {
                                kitchenreciept(pojo.getCategoryid(), pojo.getId(),
                                        Integer.parseInt(pojo.getDeviceType()), pojo.isAdv(), pojo.getPaper_width());
                            }, delay);
                        }
                        delay = delay + (AppConst.totlist.get(i) * 1000);
                        i++;
                    }
                } else {
                    // Without category printers, a single slip with no category filter goes to the
                    // global kitchen printer using the saved kitchen width and print mode.
                    boolean adv = M.isadvanceprint(M.key_kitchen, context);
                    String papersize = M.retriveVal(M.key_kitchen_width, context);
                    kitchenreciept(null, null, KitchenGlobals.deviceType, adv, papersize);
                }
            } else {
                boolean adv = M.isadvanceprint(M.key_kitchen, context);
                String papersize = M.retriveVal(M.key_kitchen_width, context);
                kitchenreciept(null, null, KitchenGlobals.deviceType, adv, papersize);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_table, menu);

        // Extra items appear only for the takeaway view role. Quick finishes the host activity,
        // and the delivery list appears only in landscape. Their action views get their own click
        // listeners, because taps on an action view do not reach onOptionsItemSelected.
        boolean isview = RoleHelper.takeaway.equals(M.getView(context));
        if (isview) {
            if (!AppConst.isPortrait(context)) {
                MenuItem item_delivery = menu.findItem(R.id.item_delivery);
                item_delivery.setVisible(true);

                View deliverorderlist = item_delivery.getActionView();
                deliverorderlist.setOnClickListener(v -> startActivity(new Intent(context, DeliverOrderListActivity.class)));
            }

            MenuItem item_quick = menu.findItem(R.id.item_quick);
            item_quick.setVisible(true);

            View clearcart = item_quick.getActionView();
            clearcart.setOnClickListener(v -> getActivity().finish());
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh reloads the list, and Add reuses the add button's handler so both open the same
        // dialog.
        if (item.getItemId() == R.id.item_refresh) {
            getData();
        } else if (item.getItemId() == R.id.item_add) {
            btnadd.performClick();
        }
        return super.onOptionsItemSelected(item);
    }

    ///////////////////////KITCHEN RECIEPT
    private boolean kitchenreciept(String dishcatinclude, String printerid, int deviceType, boolean adv, String sizenm) {
        String printertext = "";

        // The time on the slip is the table's start time from the accepted row, not the time of
        // printing.
        String kottime = onlineOrderDetailDialog.actTbl.getStart_time();

        StringBuilder sb = new StringBuilder();
        if (deviceType < 5) {
            sb.append("$al_center$$al_center$");
        }

        JSONObject kitchenobj = new JSONObject();
        pf.setPaperSize(sizenm);

        try {
            String token = onlineOrderDetailDialog.order.getToken();

            if (M.getCustomPrint(M.key_top_space, context))
                sb.append("\n\n\n");

            if (deviceType < 5) {
                sb.append("$bigw$ $al_center$");
                sb.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token, "") + " $big$\n");
            } else sb.append(pf.padLine2(context.getResources().getString(R.string.txt_token) + " # " + token, "") + "\n");

            String rest_name = M.getRestName(context);
            sb.append(pf.padLine2(rest_name, "") + "\n");
            kitchenobj.put("restname", rest_name);
            sb.append(pf.divider() + "\n");

            String ordernm = getString(R.string.invoice_no);
            sb.append(pf.padLine2(ordernm + " # " + onlineOrderDetailDialog.order.getOrder_no(), "") + "\n");
            sb.append(pf.divider() + "\n");

            String txtorder = getString(R.string.txt_order_by);
            // With order-by off, only the time is printed. With it on, the waiter name and time
            // share one line, except on small paper, where they take two lines.
            if (!M.getCustomPrint(M.key_order_by, context)) {
                sb.append(pf.padLine2(kottime, "") + "\n");
            } else {
                if (PrintFormat.setSize != PrintFormat.smallsize) {
                    sb.append(pf.padLine2(txtorder + " : " + M.getWaitername(context), kottime) + "\n");
                } else {
                    sb.append(pf.padLine2(txtorder + " : " + M.getWaitername(context), "") + "\n");
                    sb.append(pf.padLine2(kottime, "") + "\n");
                }
            }
            kitchenobj.put("orderby", M.getWaitername(context));
            kitchenobj.put("time", kottime);

            String tblnm = getString(R.string.table).toUpperCase() + " #" + onlineOrderDetailDialog.actTbl.getTable_name();

            if (deviceType < 5) sb.append("$bold$");
            sb.append(pf.padLine2("", tblnm) + "\n");
            kitchenobj.put("table", onlineOrderDetailDialog.actTbl.getTable_name());
            if (deviceType < 5) sb.append("$unbold$");

            kitchenobj.put("token", token);
            kitchenobj.put("order_no", getString(R.string.invoice_no) + " # " + onlineOrderDetailDialog.order.getOrder_no());

            sb.append(pf.divider() + "\n");

            boolean largefont = M.isCustomAllow(M.key_large_font, context);
            if (largefont && deviceType < 5)
                sb.append("$bigw$");

            JSONArray jsonItems = new JSONArray();
            for (int k = 0; k < onlineOrderDetailDialog.order.getOrder_detail().size(); k++) {
                OrderDetailPojo model = onlineOrderDetailDialog.order.getOrder_detail().get(k);

                // Only detail rows whose status is "-1" go on the slip, each added to both the
                // text and the JSON item list.
                if (model.getStatus().equals("-1")) {
                    JSONObject kitchenitems = new JSONObject();
                    Boolean matchitem = false;
                    // A null or blank category list takes every item. Otherwise the list is split
                    // on commas with optional spaces, so "4, 7,9" gives 4, 7 and 9, and the item's
                    // cuisine id must equal one of them exactly.
                    if (dishcatinclude == null || dishcatinclude.trim().isEmpty()) {
                        matchitem = true;
                    } else {// Check if mainlist contains dish cusine id
                        List<String> result = Arrays.asList(dishcatinclude.split("\\s*,\\s*"));
                        if (result.contains(model.getCusineid())) {
                            matchitem = true;
                        }
                    }

                    if (!matchitem) continue;
                    String qty = model.getQuantity();
                    String nm = model.getDishname();

                    kitchenitems.put("qty", qty);
                    kitchenitems.put("name", nm);
                    kitchenitems.put("cusineid", model.getCusineid());

                    String mesure = "";
                    // The weight shows only when it parses above zero. For example, "0.5" with
                    // display name "kg" prints "2 X Soup 0.5kg". A non-numeric weight throws
                    // NumberFormatException, which the outer catch turns into false.
                    if (model.getWeight() != null
                            && !model.getWeight().trim().isEmpty() && Double.parseDouble(model.getWeight()) > 0) {
                        mesure = model.getWeight() + model.getDisplay_name();
                        kitchenitems.put("weight", mesure);
                    }

                    String ordnm = qty + " X " + nm + " " + mesure;

                    if (deviceType < 5) sb.append("$bold$");
                    sb.append(pf.padLine2(ordnm, "  ") + "\n");
                    if (deviceType < 5) sb.append("$unbold$");

                    // preferences_json takes precedence over pre. The JSON preferences print one
                    // "qty X name" line each and are stored joined by newlines, while pre names
                    // print as one line joined by ", ".
                    if (model.getPreferences_json() != null
                            && !model.getPreferences_json().isEmpty()) {

                        ArrayList<String> preNameList = new ArrayList<>();
                        for (VarPojo pre : model.getPreferences_json()) {
                            String priceonly = pre.getQuantity() + " X " + pre.getName();
                            sb.append(pf.padLine2("    " + priceonly, "  ") + "\n");
                            preNameList.add(priceonly);
                        }

                        String fianlpre = TextUtils.join("\n", preNameList);
                        kitchenitems.put("prenm", fianlpre);
                    } else if (model.getPre() != null && !model.getPre().isEmpty()) {

                        String eachpre = "";

                        for (PreModel pomodel : model.getPre()) {
                            if (!eachpre.trim().isEmpty()) {
                                eachpre = eachpre + ", " + pomodel.getPrenm();
                            } else {
                                eachpre = pomodel.getPrenm();
                            }
                            // "prenm" is overwritten on every pass with the running string, so
                            // after the loop it holds every name.
                            kitchenitems.put("prenm", eachpre);
                        }

                        sb.append(pf.padLine2("    " + eachpre, "") + "\n");
                    }

                    if (model.getComment() != null && !model.getComment().isEmpty()) {
                        String comment = model.getComment();
                        sb.append(pf.padLine2("    " + comment, " ") + "\n");
                        kitchenitems.put("dish_comment", comment);
                    }

                    // Combo parts print only when combo_flag is exactly "true" and parts exist.
                    // They are stored joined by commas without spaces.
                    if (model.getCombo_flag().equals("true")
                            && model.getCombo_item() != null && !model.getCombo_item().isEmpty()) {
                        String comboeachname = "";
                        for (ComboModel cmodel : model.getCombo_item()) {
                            String comboname = cmodel.getQty() + " X " + cmodel.getItem_name();
                            sb.append(pf.padLine2("   " + comboname, "  ") + "\n");

                            comboeachname = comboeachname.trim().isEmpty() ? comboname : comboeachname + "," + comboname;
                        }
                        kitchenitems.put("combo", comboeachname);
                    }
                    jsonItems.put(kitchenitems);
                }
            }
            kitchenobj.put("item", jsonItems);

            // Closes the large-font block opened before the items, so the footer prints at normal
            // width.
            if (largefont && deviceType < 5)
                sb.append("$big$");
            sb.append(pf.divider() + "\n");

            if (M.getCustomPrint(M.key_bottom_space, context)) {
                sb.append("\n\n\n");
            }

            if (deviceType < 5) {
                sb.append("$big$");
                sb.append("$intro$$intro$$intro$$intro$$cutt$$intro$");
            }
            printertext = sb.toString();

            // The slip is saved to DBKP and sent for label printing before the printer check, so
            // both happen even when no kitchen printer is set.
            DBKP dbkprint = new DBKP(context);
            dbkprint.addData(onlineOrderDetailDialog.order.getOrder_no(), kottime, kitchenobj + "");
            KitchenGlobalsNew.printLabel(context, kitchenobj, "dinein");

            // Printing needs either a kitchen printer with a non-zero global device type, or
            // category printing turned on.
            if ((M.isKitchenPrinter(context) && KitchenGlobals.deviceType != 0) ||
                    M.isKitchenCatPrinter(context)) {
                if (deviceType < 5) {
                    Intent inttmp = null;

                    if (printerid != null) {
                        DBPrinter dbPrinter = new DBPrinter(context);
                        dbPrinter.getPrintersData(printerid);
                    }

                    // A shared printer takes the tagged text through PrintActivity. Otherwise
                    // advanced mode hands the JSON to KitchenPrintActivityNew and plain mode hands
                    // the text to KitchenPrintActivity. isKitchenAdv is static, so it is set
                    // before each launch.
                    if (M.isSamePrinter(context)) {
                        inttmp = new Intent(context, PrintActivity.class);
                        inttmp.putExtra(Intent.EXTRA_TEXT, printertext);
                    } else {

                        AsyncNewPrintNew.isKitchenAdv = adv;
                        if (adv) {
                            KitchenGlobalsNew.setJsonObject(kitchenobj);
                            inttmp = new Intent(context, KitchenPrintActivityNew.class);
                            inttmp.putExtra(Intent.EXTRA_TEXT, "" + kitchenobj);
                        } else {
                            inttmp = new Intent(context, KitchenPrintActivity.class);
                            inttmp.putExtra(Intent.EXTRA_TEXT, printertext);
                        }
                    }

                    // Every path launches with ACTION_SEND, type text/plain, internal "1" and the
                    // printer id, which is null for the global printer.
                    inttmp.setAction(Intent.ACTION_SEND);
                    inttmp.putExtra("printerid", printerid);
                    inttmp.putExtra("internal", "1");
                    inttmp.setType("text/plain");
                    startActivity(inttmp);
                } else if (deviceType == 5) {
                    // The AIDL printer gets the plain text with two extra blank lines, and the
                    // paper is cut after it.
                    printertext = new StringBuilder().append(sb).append("\n\n").toString();
                    AidlUtil.getInstance().printText(printertext, PrintFormat.sunmi_font, true, false);
                    AidlUtil.getInstance().cuttpaper();
                }
            }
        } catch (JSONException e) {
        } catch (Exception e) {
            Log.d(TAG, "error:" + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Prints a table transfer slip with the old and new table names from the event JSON, using the
     * same printer choice as kitchenreciept but sending no printer id. A missing key throws
     * JSONException, which is swallowed, so nothing prints and true is returned.
     */
    private boolean transferTblreciept(int deviceType, boolean adv, String sizenm, JSONObject jsonobj) {
        String printertext = "";

        StringBuilder sb = new StringBuilder();
        if (deviceType < 5) {
            sb.append("$al_center$$al_center$");
        }

        pf.setPaperSize(sizenm);

        try {
            if (M.getCustomPrint(M.key_top_space, context))
                sb.append("\n\n\n");

            String oldtblnm = "Old Table:" + jsonobj.getString("old_tbl");
            sb.append(pf.padLine2(oldtblnm, "") + "\n");
            String newtblnm = "New Table:" + jsonobj.getString("new_tbl");
            sb.append(pf.padLine2(newtblnm, "") + "\n");

            if (M.getCustomPrint(M.key_bottom_space, context)) {
                sb.append("\n\n\n");
            }

            if (deviceType < 5) {
                // Text printers get the closing tags at the end of the slip.
                sb.append("$big$$intro$$intro$$intro$$intro$$cutt$$intro$");
            }
            printertext = sb.toString();

            if ((M.isKitchenPrinter(context) && KitchenGlobals.deviceType != 0) ||
                    M.isKitchenCatPrinter(context)) {
                if (deviceType < 5) {
                    Intent inttmp = null;

                    if (M.isSamePrinter(context)) {
                        inttmp = new Intent(context, PrintActivity.class);
                        inttmp.putExtra(Intent.EXTRA_TEXT, printertext);
                    } else {

                        AsyncNewPrintNew.isKitchenAdv = adv;
                        if (adv) {
                            KitchenGlobalsNew.setJsonObject(jsonobj);
                            inttmp = new Intent(context, KitchenPrintActivityNew.class);
                            inttmp.putExtra(Intent.EXTRA_TEXT, "" + jsonobj);
                        } else {
                            inttmp = new Intent(context, KitchenPrintActivity.class);
                            inttmp.putExtra(Intent.EXTRA_TEXT, printertext);
                        }
                    }

                    inttmp.setAction(Intent.ACTION_SEND);
                    inttmp.putExtra("internal", "1");
                    inttmp.setType("text/plain");
                    startActivity(inttmp);
                } else if (deviceType == 5) {
                    printertext = new StringBuilder().append(sb).append("\n\n").toString();
                    AidlUtil.getInstance().printText(printertext, PrintFormat.sunmi_font, true, false);
                    AidlUtil.getInstance().cuttpaper();
                }
            }
        } catch (JSONException e) {
        } catch (Exception e) {
            Log.d(TAG, "error:" + e.getMessage());
            return false;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Unregistering here matches the guarded register in onCreateView, so the bus no longer
        // delivers events to a destroyed fragment.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
