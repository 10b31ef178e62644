/*
 * Splits a dine-in order by moving chosen quantities of its items to another table. The
 * constructor lists the candidate tables in a spinner, adds one quantity row per order item whose
 * status is not "3", and fetches the order and token numbers up front. On submit the target order
 * id is either found for an active table or created for an inactive one, then manageData moves or
 * splits each item row in the database. The rows are linked to the item data only by index: row i,
 * dList[i] and etList[i] always describe the same item, so all three must be filled in the same
 * order.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.DineInActivity;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBOfflineOrder;
import com.brileno.royalpos.database.DBOfflineOrderDetail;
import com.brileno.royalpos.database.DBTable;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.GenerateToken;
import com.brileno.royalpos.model.ActiveTablePojo;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.OfflineOrder;
import com.brileno.royalpos.model.TablePojo;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.model.VarPojo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplitTblDialog extends Dialog implements View.OnClickListener {

    Spinner spntbl;
    ImageView ivspn, ivclose, ivadd;
    Button btnsubmit;
    LinearLayout lv;
    /**
     * Order items shown as rows, in row order; only items whose status is not "3" are kept.
     */
    List<DishOrderPojo> dList = new ArrayList<>();
    /**
     * Quantity text typed for each row, at the same index as dList; an empty string means nothing
     * is moved for that item.
     */
    List<String> etList = new ArrayList<>();
    /**
     * Tables offered in the spinner; a spinner position is used directly as an index into this
     * list.
     */
    List<TablePojo> tblList;
    String TAG = "SplitTblDialog";
    Context context;
    ActiveTablePojo activeTablePojo;
    DateTimeFormat dateTimeFormat;
    /**
     * Filled once by generateToken in the constructor and used only if startneworder creates an
     * order for an inactive table.
     */
    String order_no, token_number, display_token;


    /**
     * Builds the whole dialog during construction, so the table list, item rows and token values
     * all come from the database at the moment the dialog is created.
     */
    public SplitTblDialog(Context context, ActiveTablePojo activeTablePojo) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_split_table);
        Window window = getWindow();
        window.setLayout(new DimenHelper().getWidth(((DineInActivity) context), context), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.activeTablePojo = activeTablePojo;
        dateTimeFormat = new DateTimeFormat();
        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(context.getString(R.string.split_table));
        spntbl = findViewById(R.id.spntbl);
        ivspn = findViewById(R.id.ivspn);
        ivclose = findViewById(R.id.ivclose);
        ivadd = findViewById(R.id.ivadd);
        ivadd.setVisibility(View.VISIBLE);
        lv = findViewById(R.id.lv);

        btnsubmit = findViewById(R.id.btnsave);
        btnsubmit.setTypeface(AppConst.font_regular(context));
        btnsubmit.setOnClickListener(this);

        // Submit stays hidden unless there is at least one table to split onto, so onClick never
        // indexes an empty tblList from the button.
        btnsubmit.setVisibility(View.GONE);
        DBTable dbTable = new DBTable(context);
        tblList = dbTable.getAllTables("" + activeTablePojo.getTable_id());

        if (!tblList.isEmpty()) {
            btnsubmit.setVisibility(View.VISIBLE);
            List<String> data = new ArrayList<>();
            for (TablePojo tablePojo : tblList) {
                data.add(tablePojo.getName());
            }
            ArrayAdapter<String> dayList = new ArrayAdapter<String>(context,
                    R.layout.spinner_end_row, R.id.txt, data);
            dayList.setDropDownViewResource(R.layout.spinner_primary_row);
            spntbl.setAdapter(dayList);
        }

        ivspn.setOnClickListener(this);
        ivclose.setOnClickListener(this);
        ivadd.setOnClickListener(this);

        DBOfflineOrderDetail detail = new DBOfflineOrderDetail(context);
        List<DishOrderPojo> list = detail.orderDetail(activeTablePojo.getOrder_id(), context);
        for (int i = 0; i < list.size(); i++) {
            // Items with status "3" get neither a row nor a dList entry, so they always stay on
            // the original order.
            if (!list.get(i).getStatus().equals("3")) {
                // row position must match the index in dList and etList
                addSplitRow(dList.size(), list.get(i));
                dList.add(list.get(i));
            }
        }
        // Called now rather than on submit, so the values come from GenerateToken when the dialog
        // opens.
        generateToken();
    }

    @Override
    public void onClick(View v) {
        if (ivspn == v)
            spntbl.performClick();
        else if (ivclose == v)
            dismiss();
        else if (btnsubmit == v) {
            // Submit needs at least one typed quantity: if every etList entry is still "", the
            // count of empty strings equals dList.size() and a toast is shown instead.
            if (Collections.frequency(etList, "") != dList.size()) {
                TablePojo tablePojo = tblList.get(spntbl.getSelectedItemPosition());
                // Only an inactive or active table leads to a split; a table with any other status
                // does nothing on submit.
                if (tablePojo.getStatus().equalsIgnoreCase(AppConst.tbl_inactive_status))
                    manageData(startneworder(tablePojo));
                else if (tablePojo.getStatus().equalsIgnoreCase(AppConst.tbl_active_status)) {
                    DBOfflineOrder order = new DBOfflineOrder(context);
                    String order_id = order.getOrderByTbl(tablePojo.getId());
                    manageData(order_id);
                }
            } else
                Toast.makeText(context, context.getString(R.string.txt_fill_data), Toast.LENGTH_SHORT).show();
        } else if (ivadd == v && !tblList.isEmpty())
            btnsubmit.performClick();
    }

    /**
     * Processes each row with a typed quantity above zero, then posts "refreshTables" and closes
     * the dialog. A full quantity moves the existing detail row to newOrderID. A partial one adds
     * a new row on the target order and rewrites the original with what is left. For example, with
     * qty 5 and 2 typed, a row with qty 2 is added to the new order and the original keeps qty 3.
     */
    private void manageData(String newOrderID) {
        DBOfflineOrderDetail detail = new DBOfflineOrderDetail(context);
        for (int i = 0; i < dList.size(); i++) {
            DishOrderPojo dishOrderPojo = new DishOrderPojo().setData(dList.get(i));
            String etString = etList.get(i);
            // Empty or zero entries are skipped, so those items stay untouched on the original
            // order.
            if (!etString.isEmpty() && Integer.parseInt(etString) > 0) {
                Integer enterQty = Integer.parseInt(etString);
                Integer dishQty = Integer.parseInt(dishOrderPojo.getQty());
                if (enterQty.equals(dishQty))
                    detail.changeOrderId(dishOrderPojo.getOrderdetailid(), newOrderID);
                else {
                    if (Integer.parseInt(etString) > 0)
                        updateData("" + etString, dishOrderPojo, detail, newOrderID);
                    int remainQty = dishQty - enterQty;
                    // Because afterTextChanged caps the typed value at the item quantity, the
                    // remainder here is at least 1 whenever this branch is reached.
                    if (remainQty > 0)
                        updateData("" + (remainQty), dishOrderPojo, detail, null);
                }
            }
        }
        EventBus.getDefault().post("refreshTables");
        dismiss();
    }

    /**
     * With a non-null orderID a new detail row for qty is added to that order; with null the
     * existing row is rewritten to hold qty. Prices, tax values and variation quantities are
     * rescaled from the item's original quantity.
     */
    private void updateData(String qty, DishOrderPojo dishOrderPojo, DBOfflineOrderDetail detail, String orderID) {
        DishOrderPojo pojo = new DishOrderPojo().setData(dishOrderPojo);
        long originQty = Long.parseLong(pojo.getQty());
        long changeQty = Long.parseLong(qty);
        double pr = Double.parseDouble(pojo.getPrice());
        double pr_wt = Double.parseDouble(pojo.getPrice_without_tax());

        // Per-unit price from the line total, for example price 30 over qty 3 gives 10.
        Double qtyPr = pr / originQty;
        Double qtyPr_wt = pr_wt / originQty;

        pojo.setQty(qty);

        // A new row on the target order stores the unit price (10 in the example), while the
        // remaining row stores changeQty times it, for example 2 × 10 = 20.
        if (orderID != null) {
            pojo.setPrice("" + qtyPr);
            pojo.setPrice_without_tax("" + qtyPr_wt);
        } else {
            pojo.setPrice("" + changeQty * qtyPr);
            pojo.setPrice_without_tax("" + changeQty * qtyPr_wt);
        }

        // The tax amount written is the tax for one unit: unit price minus unit price without tax.
        qtyPr = qtyPr - qtyPr_wt;
        pojo.setTax_amt("" + qtyPr);// SubTaxAmount

        if (pojo.getTax_data() != null && !pojo.getTax_data().isEmpty()) {
            List<TaxData> list = new ArrayList<>();
            for (TaxData taxData : pojo.getTax_data()) {
                TaxData data = new TaxData().setData(taxData);
                // Each tax value is scaled by changeQty / originQty, for example 9 at qty 3 with 1
                // moved gives 3.
                data.setTax_value("" + changeQty * (Double.parseDouble(taxData.getTax_value()) / originQty));// taxAmount calculation
                list.add(data);
            }
            pojo.setTax_data(list);
        }

        if (pojo.getVarPojoList() != null && !pojo.getVarPojoList().isEmpty()) {
            List<String> stringList = new ArrayList<>();
            List<VarPojo> varList = new ArrayList<>();
            for (VarPojo varPojo : pojo.getVarPojoList()) {
                Long actualQty = Long.parseLong(varPojo.getQuantity());
                // Long arithmetic truncates, for example a variation with quantity 2 on an item of
                // qty 3, with 1 moved, gets 2 × 1 / 3 = 0.
                Long newqty = actualQty * changeQty / originQty;
                Double epr = Double.parseDouble(varPojo.getAmount()) / actualQty;
                Double epr_wt = Double.parseDouble(varPojo.getAmount_wt()) / actualQty;
                VarPojo pojo1 = new VarPojo().setData(varPojo);
                if (orderID != null) {
                    pojo1.setAmount("" + epr);
                    pojo1.setAmount_wt("" + epr_wt);
                } else {
                    pojo1.setAmount("" + newqty * epr);
                    pojo1.setAmount_wt("" + newqty * epr_wt);
                }

                pojo1.setQuantity("" + newqty);
                stringList.add(pojo1.getQuantity() + " X " + pojo1.getName());
                varList.add(pojo1);
            }
            pojo.setVarPojoList(varList);
            // The display text is rebuilt from the rescaled variations as "qty X name" entries
            // joined by commas.
            pojo.setPrenm(TextUtils.join(",", stringList));
        }

        if (orderID != null) {
            // The added row goes under the next KOT number after the target order's last one, and
            // its tm is cleared.
            int kotno = detail.getLastKOTNo(orderID) + 1;
            pojo.setTm(null);
            detail.addOrderDetail(pojo, orderID, kotno);
        } else {
            detail.updateOrderDetail(pojo);
        }
    }

    /**
     * Reads "orderno", "token" and "display_token" only when present. A missing key, a null result
     * or a JSON error leaves the matching field unchanged (null if never set), and the values are
     * then logged.
     */
    private void generateToken() {
        JSONObject jobj = new GenerateToken().generateToken(context);
        if (jobj != null) {
            try {
                if (jobj.has("orderno"))
                    order_no = jobj.getString("orderno");
                if (jobj.has("token"))
                    token_number = jobj.getString("token");
                if (jobj.has("display_token"))
                    display_token = jobj.getString("display_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, order_no + " {" + token_number + "}");
    }

    /**
     * Saves a new unsent order with status "0" on the chosen table, marks that table active and
     * returns the new order id as a string. It also stores the order number and any display token
     * in M and posts "regenerateToken" so other screens can fetch fresh values.
     */
    private String startneworder(TablePojo tablePojo) {
        Date date = new Date();
        DBOfflineOrder db = new DBOfflineOrder(context);
        OfflineOrder offlineOrder = new OfflineOrder();
        offlineOrder.setUserid(M.getWaiterid(context));
        offlineOrder.setUsername(M.getWaitername(context));
        offlineOrder.setToken_number(token_number);
        offlineOrder.setTable_id(tablePojo.getId());
        offlineOrder.setRuniqueid(M.getRestUniqueID(context));
        offlineOrder.setRestaurantid(M.getRestID(context));
        offlineOrder.setOrder_no(order_no);
        // The display token is stored only when M allows it and generateToken actually received
        // one.
        if (M.isAllowDT(context) && display_token != null) {
            offlineOrder.setDisplay_token(display_token);
        }
        offlineOrder.setSend_status("no");
        offlineOrder.setOrder_status("0");
        // The start time is formatted as year-month-day-hour-minute-second and passed through
        // AppConst.arabicToEng; otimestamp keeps the same moment in epoch milliseconds.
        offlineOrder.setStarttime(AppConst.arabicToEng(dateTimeFormat.ymdhms.format(date)));
        offlineOrder.setOtimestamp("" + date.getTime());
        String order_id = "" + db.startOrder(offlineOrder);
        DBTable dbTable = new DBTable(context);
        dbTable.updateStatus(tablePojo.getId(), AppConst.tbl_active_status);
        M.setToken(order_no, context);
        if (M.isAllowDT(context) && offlineOrder.getDisplay_token() != null && !offlineOrder.getDisplay_token().isEmpty()) {
            M.setDisplayToken(offlineOrder.getDisplay_token(), context);
            M.setDTDate(dateTimeFormat.ymdhms.format(new Date()), context);
        }
        EventBus.getDefault().post("regenerateToken");

        return order_id;
    }

    /**
     * Inflates one row showing the item name and its current quantity, and registers an empty
     * etList entry at index pos.
     */
    private void addSplitRow(int pos, DishOrderPojo dishOrderPojo) {
        View view = LayoutInflater.from(context).inflate(R.layout.tbl_item_row, null);
        LinearLayout ll = view.findViewById(R.id.ll);
        TextView tvitem = view.findViewById(R.id.tvitem);
        TextView tvqty = view.findViewById(R.id.tvqty);
        EditText etqty = view.findViewById(R.id.etqty);
        // The EditText id is set to the row index, so each row's field gets its own id.
        etqty.setId(pos);
        etqty.setTypeface(AppConst.font_regular(context));
        TextInputLayout til = view.findViewById(R.id.til);
        til.setTypeface(AppConst.font_regular(context));
        tvitem.setText(dishOrderPojo.getDishname());
        tvqty.setText(dishOrderPojo.getQty());
        etList.add("");
        etqty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String etstr = s.toString();
                if (!s.toString().isEmpty()) {
                    // A typed value larger than the item quantity is replaced by that quantity,
                    // for example 7 on a qty-5 item becomes 5. Setting the text fires this watcher
                    // again with the capped value.
                    if (Integer.parseInt(s.toString()) > Integer.parseInt(dishOrderPojo.getQty())) {
                        etstr = dishOrderPojo.getQty();
                        etqty.setText(etstr);
                        etqty.setSelection(etstr.length());
                    }
                }
                // Records the latest text, or "" after clearing, at this row's index for
                // manageData to read.
                etList.set(pos, etstr);
            }
        });
        lv.addView(ll);
    }
}
