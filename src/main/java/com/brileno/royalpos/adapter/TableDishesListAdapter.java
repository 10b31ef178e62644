/*
 * Binds dishes to RecyclerView cards and turns a tap on a card into an order line in the shared
 * cart. The cart is AppConst.dishorederlist, and AppConst.selidlist holds the dish id of each line
 * at the same index. A tap passes through a print-count gate, a stock check that may show
 * low-stock dialogs, and an optional opening-balance check against the server. It then reaches
 * checkSoldType, which opens a weight dialog or calls addDish. addDish opens a detail, combo,
 * quantity/price or batch dialog, or calls setDish directly, and setDish builds a new line or
 * merges into an existing one. Adds and updates end in CEDScreen, which runs the tax and offer
 * helpers before posting an EventBus message; a long press may open ShowStockDialog.
 */
package com.brileno.royalpos.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.brileno.royalpos.PlaceOrder;
import com.brileno.royalpos.R;
import com.brileno.royalpos.SearchActivity;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.dialog.OpeningBalDialog;
import com.brileno.royalpos.dialog.ShowStockDialog;
import com.brileno.royalpos.dialog.WeightDialog;
import com.brileno.royalpos.dialog.WeightScaleDialog;
import com.brileno.royalpos.dialog.placeorder.BatchDialog;
import com.brileno.royalpos.dialog.placeorder.ComboDialog;
import com.brileno.royalpos.dialog.placeorder.CustomQtyPriceDialog;
import com.brileno.royalpos.dialog.placeorder.DishDetailDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.ItemHelper;
import com.brileno.royalpos.helper.OfferHelper;
import com.brileno.royalpos.helper.PlanHelper;
import com.brileno.royalpos.model.DailyBalPojo;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.ExpiryStockPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;
import com.brileno.royalpos.webservices.WaiterAPI;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TableDishesListAdapter extends RecyclerView.Adapter<TableDishesListAdapter.DataObjectHolder> {
    View view;
    /**
     * Rows shown by the adapter; getItemCount and onBindViewHolder read it, and updateList swaps
     * in a new reference.
     */
    public List<DishPojo> custdisheslist = new ArrayList();
    /**
     * Kept as a field because the dialog's own click callback reads etqty, etchange and
     * etchangename through it, so it must be assigned before that callback can run.
     */
    CustomQtyPriceDialog customQtyPriceDialog;
    /**
     * Replaced with a fresh object on every setDish call; it is filled and appended to the cart
     * only when setDish decides the tap makes a new line.
     */
    DishOrderPojo custorder;
    String TAG = "TableDishesListAdapter";
    /**
     * Both are cleared at the start of every tap.
     */
    String unit_id = "", unit_name = "";
    /**
     * ismob is set from the orientation in the constructor; issearch picks the dish_row layout and
     * makes closeSearchScreen finish the search screen; isSeparteItem is refreshed in
     * checkSoldType before setDish reads it.
     */
    Boolean ismob = false,issearch=false,isSeparteItem=false;
    /**
     * Reset to zero and re-summed from the dish's tax entries on every setDish call.
     */
    double tax_per_tot = 0.0;
    /**
     * Holds the getTax_amount of the last tax entry seen; setDish does not reset it, so a dish
     * with no tax data keeps the value from the previous call.
     */
    String taxtype = "";
    Context mcontext;;
    PrintFormat pf;
    Activity activity;
    ConnectionDetector connectionDetector;
    Typeface fontregular;
    /**
     * When not null, replaces PlaceOrder.action as the action passed to DBDishes.getDishData, and
     * is handed to the weight dialogs.
     */
    String platform;


    public TableDishesListAdapter(Context mcontext, Activity activity, List<DishPojo> custdisheslist, Boolean issearch, String platform) {
        this.mcontext = mcontext;
        this.pf=new PrintFormat(mcontext);
        this.activity = activity;
        this.custdisheslist = custdisheslist;
        connectionDetector=new ConnectionDetector(mcontext);
        fontregular=AppConst.font_regular(mcontext);
        // Creating the shared cart lists here lets setDish call contains, indexOf and add without
        // null checks; existing lists are kept, so building a new adapter does not clear the cart.
        if (AppConst.dishorederlist == null) {
            AppConst.dishorederlist = new ArrayList<>();
        }
        if (AppConst.selidlist == null) {
            AppConst.selidlist = new ArrayList<>();
        }
        this.issearch = issearch;
        this.platform = platform;

        if (AppConst.isPortrait(mcontext)) {
            ismob = true;
        } else {
            ismob = false;
        }

    }
    /**
     * Keeps the passed list itself rather than a copy and redraws every row.
     */
    public void updateList(List<DishPojo> custdisheslist) {
        this.custdisheslist = custdisheslist;
        notifyDataSetChanged();
    }
    /**
     * Caches the row's views; the two colour arrays are loaded from resources for each holder and
     * indexed by position modulo their length during binding. ivdish is null in layouts without
     * R.id.ivdish, which binding checks.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView txtdname, tvamount, tvtag_ser;
        LinearLayout lladd;
        int[] androidColors;
        int singlecolors[];
        ImageView ivdish;
        CardView cvitem;


        public DataObjectHolder(View itemView) {
            super(itemView);
            this.txtdname = (TextView) itemView.findViewById(R.id.tvdishname);
            this.tvamount = (TextView) itemView.findViewById(R.id.tvamount);
            tvtag_ser = (TextView) itemView.findViewById(R.id.tvtag_ser);
            this.lladd = (LinearLayout) itemView.findViewById(R.id.lladd);
            androidColors = itemView.getResources().getIntArray(R.array.androidcolors);
            singlecolors = itemView.getResources().getIntArray(R.array.singlecolor);
            ivdish = (ImageView) itemView.findViewById(R.id.ivdish);
            cvitem = (CardView) itemView.findViewById(R.id.cvitem);
        }
    }
    /**
     * Drops a single trailing comma: "a,b," becomes "a,b" and "a,," becomes "a,". An empty string
     * is returned as is, and other characters are never touched.
     */
    public String replace(String word) {
        String s = word;
        int newLength = s.length();
        if (newLength == 0) {
            return s;
        }
        if (s.charAt(newLength - 1) == ',') {
            s = s.substring(0, newLength - 1);
        }
        return s;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Search mode always uses dish_row. Otherwise the orientation picks the portrait or
        // landscape set, and M.getListType chooses among them: "gridimg" gives the image layout,
        // "list" gives dish_row, and any other value gives the plain grid item.
        if (issearch) {
            this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dish_row, parent, false);
        } else if (AppConst.isPortrait(mcontext)) {
            if (M.getListType(mcontext).equals("gridimg")) {
                this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dish_item_image_portrait, parent, false);
            } else if (M.getListType(mcontext).equals("list")) {
                this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dish_row, parent, false);
            } else {
                this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dish_item_portrait, parent, false);
            }
        } else {
            if (M.getListType(mcontext).equals("gridimg")) {
                this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dish_item_image, parent, false);
            } else if (M.getListType(mcontext).equals("list")) {
                this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dish_row, parent, false);
            } else {
                this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dish_item, parent, false);
            }
        }

        // this.view ends up holding the most recently inflated row, not a particular row.
        DataObjectHolder dataObjectHolder = new DataObjectHolder(this.view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        final DishPojo dish = this.custdisheslist.get(position);
        String name = dish.getDishname();
        String price = dish.getPrice();
        // Images load only in "gridimg" mode. The file name is the last path segment of
        // getDishimage, looked up under AppConst.item_img_dir; for example "uploads/items/tea.png"
        // is read from item_img_dir + "tea.png". The null drawable clears any image left on a
        // recycled holder.
        if (M.getListType(mcontext).equals("gridimg")) {
            if (holder.ivdish != null) {
                if (!dish.getDishimage().trim().isEmpty()) {
                    String[] separated = dish.getDishimage().split("/");
                    File file = new File(AppConst.item_img_dir + separated[separated.length - 1]);
                    if (file.exists()) {
                        Picasso.get().load(file).into(holder.ivdish);
                    } else {
                        holder.ivdish.setImageDrawable(null);
                    }
                } else {
                    holder.ivdish.setImageDrawable(null);
                }
            }
        }

        holder.txtdname.setText(name.trim());
        holder.txtdname.setTypeface(AppConst.font_regular(mcontext));
        // The price without tax is shown only when M.isPriceWT returns true and that value is
        // non-empty; otherwise the normal price is shown.
        if (M.isPriceWT(mcontext) && dish.getPrice_without_tax() != null && !dish.getPrice_without_tax().trim().isEmpty()) {
            holder.tvamount.setText(pf.setFormat(dish.getPrice_without_tax()));
        } else {
            holder.tvamount.setText(pf.setFormat(price));
        }
        holder.tvamount.setTypeface(AppConst.font_regular(mcontext));

        holder.tvtag_ser.setVisibility(View.GONE);

        holder.lladd.setOnClickListener(view -> {
            // Once a dine-in order has been printed at least once (getPrintcnt > 0), new items are
            // refused unless M.isCustomAllow passes for M.printUpdateDineinOrder.
            if (!M.isCustomAllow(M.printUpdateDineinOrder,mcontext) && PlaceOrder.action.equals("dinein") && PlaceOrder.orderData != null && PlaceOrder.orderData.getPrintcnt() > 0) {
                Toast.makeText(mcontext, "Not allow add new item", Toast.LENGTH_SHORT).show();
                return;
            }
            String action = PlaceOrder.action;
            // A platform given to the constructor overrides the order screen's action for the
            // database lookup.
            if (platform != null) {
                action = platform;
            }
            // Reloads the dish from DBDishes by id and action so that stock and flags come from
            // the database; dish_temp, not the bound row, is what the rest of the tap uses.
            DBDishes dbDishes = new DBDishes(mcontext);
            DishPojo dish_temp = dbDishes.getDishData(dish.getDishid(),mcontext, action);
            String track_stock = dish_temp.getComposite_item_track_stock();
            String in_stock = dish_temp.getIn_stock();
            // track_stock ends as "yes" only when composite tracking is "true" and in_stock parses
            // to zero or less. "yes" sends the tap through the out-of-stock branches below. A null
            // or empty in_stock counts as "no".
            if (track_stock.equalsIgnoreCase("true")) {
                if (in_stock == null || in_stock.isEmpty()) {
                    track_stock = "no";
                } else if (!(Double.parseDouble(in_stock) > 0)) {
                    track_stock = "yes";
                } else {
                    track_stock = "no";
                }
            } else {
                track_stock = "no";
            }
            // Cleared on every tap.
            unit_id = "";
            unit_name = "";

            // Defaulted only after the tracking decision, so the later numeric check sees "0"
            // instead of an empty value.
            if (in_stock == null || in_stock.isEmpty()) {
                in_stock = "0";
            }

            // When PlanHelper hides the inventory feature, every stock check is skipped and the
            // tap goes straight to adding.
            PlanHelper planHelper=new PlanHelper();
            if(planHelper.isHide(PlanHelper.inventory,mcontext)){
                track_stock="no";
            }

            // When track_stock is "no", the item is added. Otherwise the first matching case wins.
            // With checkschmitten and stock below 1, only an info dialog is shown. With the
            // low-stock alert and low-stock punch both on, a yes/no dialog is shown. With the
            // alert on and punch off, an info dialog is shown. With the alert off and punch on,
            // the item is added. With both off, a toast is shown. For example, stock "0" with
            // alert and punch both on asks for confirmation.
            boolean isAddCart=false;
            if (track_stock.equalsIgnoreCase("no")) {
                isAddCart=true;
            } else {
                if(AppConst.checkschmitten(mcontext) && (in_stock != null && !in_stock.isEmpty()) && Double.parseDouble(in_stock) < 1){
                    new AlertDialog.Builder(mcontext, R.style.AlertDialogCustom)
                            .setTitle(R.string.dialog_title_low_stock)
                            .setMessage(mcontext.getString(R.string.out_of_stock))
                            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            })
                            .create()
                            .show();

                }else if (M.isLowStockalert(mcontext) && M.islowstockpunch(mcontext)) {
                    new android.app.AlertDialog.Builder(mcontext, R.style.AlertDialogCustom)
                            .setTitle(R.string.dialog_title_low_stock)
                            .setMessage(mcontext.getString(R.string.txt_want_add_item))
                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, (arg0, arg1) -> {

                                // The confirm dialog answers after the listener has returned, so
                                // isAddCart stays false here and the yes button repeats the
                                // cash-drawer path below itself.
                                if (connectionDetector.isConnectingToInternet() && M.getCashDrawer(mcontext) != null && M.getCashDrawer(mcontext).equals("on")) {
                                    if (M.getdaily_balance_id(mcontext) == null || M.getdaily_balance_id(mcontext).trim().isEmpty()) {
                                        check_opening_bal(dish_temp);
                                    }else {
                                        checkSoldType(dish_temp);
                                    }
                                } else {
                                    checkSoldType(dish_temp);
                                }

                            }).create().show();

                } else if (M.isLowStockalert(mcontext) && !M.islowstockpunch(mcontext)) {
                    new android.app.AlertDialog.Builder(mcontext, R.style.AlertDialogCustom)
                            .setTitle(R.string.dialog_title_low_stock)
                            .setMessage(mcontext.getString(R.string.out_of_stock))
                            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            })
                            .create()
                            .show();

                } else if (!M.isLowStockalert(mcontext) && M.islowstockpunch(mcontext)) {
                    isAddCart = true;
                } else {
                    M.showToast(mcontext, mcontext.getString(R.string.out_of_stock));
                }
            }
            if(isAddCart) {
                // When online with the cash drawer "on" and no daily balance id stored, the server
                // is asked about the opening balance first; in every other case the dish goes
                // straight to checkSoldType.
                if (connectionDetector.isConnectingToInternet() && M.getCashDrawer(mcontext) != null && M.getCashDrawer(mcontext).equals("on")) {
                    if (M.getdaily_balance_id(mcontext) == null || M.getdaily_balance_id(mcontext).trim().isEmpty()) {
                        check_opening_bal(dish_temp);
                    }else {
                        checkSoldType(dish_temp);
                    }
                } else {
                    checkSoldType(dish_temp);
                }
            }



        });
        // The default colour cycles through androidColors by position, for example position 7 with
        // 5 colours uses index 2. A dish colour code wins over both style settings, and an
        // unrecognised colour style keeps the default.
        int simple_color = holder.androidColors[position % holder.androidColors.length];


         if(dish.getColor_code()!=null && !dish.getColor_code().isEmpty()) {
             simple_color = Color.parseColor(dish.getColor_code());
        } else if(M.getColorStyle(mcontext).equals(AppConst.singlecolor)) {
            simple_color = holder.singlecolors[position % holder.singlecolors.length];
        } else if(M.getColorStyle(mcontext).equals(AppConst.colorname)){
             simple_color = holder.androidColors[position % holder.androidColors.length];
         }

        holder.cvitem.setCardBackgroundColor(simple_color);

        // Reads the price-edit and stock-add settings through M.retriveVal. Both are forced to
        // "disable" while the cart has lines, so during an order only composite stock-tracked
        // dishes open ShowStockDialog. Returning false leaves the long press unconsumed, so
        // Android also performs the click when the finger lifts.
        holder.lladd.setOnLongClickListener(view -> {
            String item_price_edit_add=M.retriveVal(M.cashier_price_update_status,mcontext);
            String item_stock_add=M.retriveVal(M.cashier_stock_add_status,mcontext);
            M.retriveVal(M.cashier_reconsile_stock_status,mcontext);

            if (AppConst.dishorederlist!=null && !AppConst.dishorederlist.isEmpty()){
                item_price_edit_add="disable";
                item_stock_add="disable";
            }

            if((dish.getComposite_item_track_stock() != null  && dish.getComposite_item_track_stock().equals("true"))
                    || (item_price_edit_add != null && item_price_edit_add.equals("enable"))
                    || (item_stock_add != null && item_stock_add.equals("enable"))){
                new ShowStockDialog(mcontext,activity,dish.getDishid()).show();
            }

            return false;
        });



    }

    @Override
    public int getItemCount() {
        return this.custdisheslist.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Dishes sold "each" go to addDish. Any other sold-by value opens a weight dialog:
     * WeightScaleDialog when any scale setting is allowed, in the order checked, or WeightDialog
     * when none is. After a dialog reports isAdd, CEDScreen gets the last index of
     * AppConst.selidlist, which points at the new line only if the dialog appended one there.
     */
    private void checkSoldType(DishPojo dish){
        // Refreshed here because setDish reads it, and setDish is reached only through
        // checkSoldType, directly or via the dialogs opened by addDish.
        isSeparteItem=M.isCustomAllow(M.key_separate_item,mcontext);
        if(dish.getSold_by().equals("each")) {
            addDish(dish);
        }else if(M.isCustomAllow(M.key_weight_scale,mcontext)){
            WeightScaleDialog weightDialog=new WeightScaleDialog(mcontext,dish,platform);
            weightDialog.setOnDismissListener(dialogInterface -> {
                if(weightDialog.isAdd) {
                    CEDScreen("add",AppConst.selidlist.size()-1);

                }
            });
            weightDialog.show();
        }else if(M.isCustomAllow(M.key_weight_scale_usb,mcontext)){
            WeightScaleDialog weightDialog=new WeightScaleDialog(mcontext,dish,platform);
            weightDialog.setOnDismissListener(dialogInterface -> {
                if(weightDialog.isAdd) {
                    CEDScreen("add",AppConst.selidlist.size()-1);
                }
            });
            weightDialog.show();
        }else if(M.isCustomAllow(M.key_weight_scale_usb,mcontext)){
            WeightScaleDialog weightDialog=new WeightScaleDialog(mcontext,dish,platform);
            weightDialog.setOnDismissListener(dialogInterface -> {
                if(weightDialog.isAdd) {
                    CEDScreen("add",AppConst.selidlist.size()-1);
                }
            });
            weightDialog.show();
        }else if(M.isCustomAllow(M.key_weight_scale_serial,mcontext)){
            WeightScaleDialog weightDialog=new WeightScaleDialog(mcontext,dish,platform);
            weightDialog.setOnDismissListener(dialogInterface -> {
                if(weightDialog.isAdd) {
                    CEDScreen("add",AppConst.selidlist.size()-1);
                }
            });
            weightDialog.show();
        }else {
            WeightDialog weightDialog=new WeightDialog(mcontext,dish,platform);
            weightDialog.setOnDismissListener(dialogInterface -> {
                if(weightDialog.isAdd) {
                    CEDScreen("add",AppConst.selidlist.size()-1);
                }
            });
            weightDialog.show();
        }
    }

    /**
     * The first matching case wins: preference dishes open DishDetailDialog, combos open
     * ComboDialog, and the quantity-dialog setting, open price or open name open
     * CustomQtyPriceDialog. Batch-discount dishes fetch batches, and every other dish is added
     * with quantity "1" at its stored price.
     */
    private void addDish(DishPojo dish){
        if (dish.getPreflag().equals("true")) {
            DishDetailDialog dishDetailDialog=new DishDetailDialog(mcontext,activity,dish);
            dishDetailDialog.setOnDismissListener(dialogInterface -> {
                if(dishDetailDialog.isAdded) {
                    CEDScreen("add",AppConst.selidlist.size()-1);

                }
            });
            dishDetailDialog.show();

        } else if (dish.getCombo_flag().equals("true")) {
            ComboDialog comboDialog=new ComboDialog(mcontext,activity,dish);
            comboDialog.setOnDismissListener(dialogInterface -> {
                if(comboDialog.isAdded) {
                    CEDScreen("add",AppConst.selidlist.size()-1);
                }
            });
            comboDialog.show();

        } else if ((M.isQtyDialog(mcontext)) || dish.getAllow_open_price().equals("true")||dish.getAllow_open_dish_name().equals("true")) {
             customQtyPriceDialog = new CustomQtyPriceDialog(mcontext,activity,dish, view -> {
                // An empty quantity field is treated as 1.
                if (customQtyPriceDialog.etqty.getText().toString().trim().isEmpty()) {
                    customQtyPriceDialog.etqty.setText("1");
                }

                // Only open-price dishes with a minimum sale amount are checked, and "." counts as
                // 0. With a minimum of 50, entering 40 shows a toast and leaves the dialog open,
                // while 60 adds the dish and closes it. An empty price field skips the check.
                if(dish.getAllow_open_price().equals("true") && dish.getMinimum_sale_amt() != null && !dish.getMinimum_sale_amt().isEmpty()){
                    String changetxt=customQtyPriceDialog.etchange.getText().toString();
                    if(!changetxt.isEmpty() && (changetxt.equals(".") ? 0 : Double.parseDouble(changetxt))<Double.parseDouble(dish.getMinimum_sale_amt())){
                        Toast.makeText(mcontext, "Allow minimum price "+dish.getMinimum_sale_amt(), Toast.LENGTH_SHORT).show();
                    }else {
                        setDish(dish,customQtyPriceDialog.etqty.getText().toString(), customQtyPriceDialog.etchange.getText().toString(),customQtyPriceDialog.etchangename.getText().toString(),null);
                        customQtyPriceDialog.dismiss();
                    }
                }else {
                    setDish(dish,customQtyPriceDialog.etqty.getText().toString(), customQtyPriceDialog.etchange.getText().toString(),customQtyPriceDialog.etchangename.getText().toString(),null);
                    customQtyPriceDialog.dismiss();
                }

            });
            customQtyPriceDialog.show();
        } else {
            // Batch-wise discount dishes fetch their batches from the server, and the line is
            // added only after one is picked.
            if (dish.getBatch_wise_discount() != null && dish.getBatch_wise_discount().toString().equals("true")) {
                getBatch(dish);
            } else {
                setDish(dish, "1", null, "",null);
            }
        }
    }

    /**
     * Computes the line price, then either merges into an existing cart line or appends a new one.
     * tax_per_tot is the sum of the tax entries' values, so entries "2.5" and "2.5" give 5.0.
     */
    private void setDish(DishPojo dish,String qty,String price_change,String changename,String batch_id) {
        Double tax_per_dish = 0.0;
        tax_per_tot = 0.0;
        String d_id = dish.getDishid();
        int d_id_int = Integer.valueOf(d_id);
        String d_name = dish.getDishname();
        Double dish_tax_amt = Double.parseDouble(dish.getTax_amt());

        double price_temp=Double.parseDouble(dish.getPrice());
        double price_temp_without_tax=Double.parseDouble(dish.getPrice_without_tax());
        if (dish.getTax_data()!=null && !dish.getTax_data().isEmpty()) {
            for (TaxData taxPojo : dish.getTax_data()) {
                tax_per_tot = tax_per_tot + Float.parseFloat(taxPojo.getValue());
                taxtype=taxPojo.getTax_amount();
            }
        }

        boolean allow_open_price=dish.getAllow_open_price().equals("true");

        // "." sets both prices to 0 and leaves tax_per_dish at 0. Any other entered price is split
        // by pf.priceCal into price, price without tax and tax when a tax type is known; a
        // JSONException falls back to the dish's stored tax amount. Without a tax type, both
        // prices take the entered value and the tax stays 0. When no price is entered, the stored
        // prices and tax amount are used.
        if(price_change!=null && !price_change.trim().isEmpty()) {
            if(price_change.equalsIgnoreCase(".")){
                price_temp=0;
                price_temp_without_tax=0;
            }else {
                Double change = Double.parseDouble(price_change);
                if (taxtype != null && !taxtype.trim().isEmpty()) {
                    JSONObject tax_obj = pf.priceCal(taxtype, tax_per_tot, change);
                    try {
                        price_temp = tax_obj.getDouble("cal_price");
                        price_temp_without_tax = tax_obj.getDouble("cal_price_without_tax");
                        tax_per_dish = tax_obj.getDouble("cal_tax");
                    } catch (JSONException e) {
                        tax_per_dish = dish_tax_amt;
                    }
                } else {
                    price_temp = change;
                    price_temp_without_tax = change;
                }
            }
        } else {
            tax_per_dish = dish_tax_amt;
        }

        custorder = new DishOrderPojo();

        // Open-price and batch taps always make a new line. A dish id already in the cart makes a
        // new line when the separate-item setting is on. Otherwise the tap merges into an earlier
        // line that is still new and has no non-zero discount percent. If no such line exists,
        // isnewitem stays true and a new line is added.
        Boolean isnewitem = true;
        if (allow_open_price) {
            isnewitem = true;
        } else if(batch_id!=null){
            isnewitem = true;
        } else {
            if (null!=AppConst.selidlist&&(AppConst.selidlist.contains(d_id_int) && isSeparteItem)) {
                isnewitem = true;
            } else if (null!=AppConst.selidlist&&(AppConst.selidlist.contains(d_id_int) && !isSeparteItem)) {
                // Exactly one earlier line for this dish: its index in selidlist is also its index
                // in dishorederlist, because setDish appends to both lists together.
                if(Collections.frequency(AppConst.selidlist, d_id_int) == 1) {
                    final int indexx = AppConst.selidlist.indexOf(d_id_int);
                    DishOrderPojo DishOrderPojo = AppConst.dishorederlist.get(indexx);
                    if (DishOrderPojo.isnew()) {

                        if (!(DishOrderPojo.getDis_per() != null && !DishOrderPojo.getDis_per().isEmpty() && Double.parseDouble(DishOrderPojo.getDis_per()) != 0)) {

                            isnewitem = false;
                            long quantity = Long.parseLong(qty);//parse it to Long
                            // With the quantity dialog on, or an open-name dish (whose dialog
                            // asks the quantity too), the entered quantity replaces the old one.
                            // Otherwise the old quantity is increased by one, so 2 becomes 3.
                            if (M.isQtyDialog(mcontext) || dish.getAllow_open_dish_name().equals("true")) {
                                quantity = Long.parseLong(qty);
                            } else {
                                quantity = Long.parseLong(DishOrderPojo.getQty());
                                quantity = quantity + 1;
                            }
                            DishOrderPojo.setQty(quantity + "");
                            // The total discount is capped at the line total. For example, a
                            // discount of 30 with quantity 3 gives 90, and a price of 25 gives 75,
                            // so 75 is stored. The cap uses the line's price from before the
                            // update below, or its price without tax when
                            // M.discount_price_without_tax is allowed.
                            if (dish.getDiscount_amount() != null && !dish.getDiscount_amount().trim().isEmpty()) {
                                Double tot_discount = (Double.parseDouble(dish.getDiscount_amount())) * quantity;
                                Double total_price = (Double.parseDouble(DishOrderPojo.getPrice())) * quantity;

                                if(M.isCustomAllow(M.discount_price_without_tax,mcontext)) {
                                    total_price = (Double.parseDouble(DishOrderPojo.getPrice_without_tax())) * quantity;
                                }

                                if (tot_discount > total_price) {
                                    DishOrderPojo.setTot_disc(pf.setFormat(total_price + ""));
                                } else {
                                    DishOrderPojo.setTot_disc(pf.setFormat(tot_discount + ""));
                                }
                            }


                            // The merged line takes the newly computed prices, tax and offers; the
                            // per-dish prices change only when a price was entered.
                            DishOrderPojo.setOffer(dish.getOffers());
                            DishOrderPojo.setPrice(pf.setFormat(price_temp+ ""));
                            DishOrderPojo.setPrice_without_tax(pf.setFormat(price_temp_without_tax + ""));

                            if(price_change!=null && !price_change.trim().isEmpty()) {
                                DishOrderPojo.setPriceperdish(price_temp+ "");
                                DishOrderPojo.setPriceper_without_tax(pf.setFormat(price_temp_without_tax + ""));
                            }
                            DishOrderPojo.setTax_amt(tax_per_dish+"");
                            if(!changename.isEmpty()) {
                                DishOrderPojo.setChangename(changename);
                            }
                            // CEDScreen gets the merged line's index and is told it is an update,
                            // not an add.
                            AppConst.dishorederlist.set(indexx, DishOrderPojo);
                            CEDScreen("update", indexx);
                        }
                    } else {
                        isnewitem = true;
                    }
                }else {
                    // Several earlier lines share this dish id. The loop walks selidlist's length
                    // while reading dishorederlist, relying on the two lists staying the same
                    // size, and merges into the first line that is still new and has no discount
                    // percent.
                    for (int i = 0; i < AppConst.selidlist.size(); i++) {
                        DishOrderPojo DishOrderPojo = AppConst.dishorederlist.get(i);
                        if (DishOrderPojo.getDishid().equals("" + d_id_int) && DishOrderPojo.isnew()) {
                            if (!(DishOrderPojo.getDis_per() != null && !DishOrderPojo.getDis_per().isEmpty() && Double.parseDouble(DishOrderPojo.getDis_per()) != 0)) {
                                isnewitem = false;
                                long quantity = Long.parseLong(qty);//parse it to Long
                                // Same quantity rule as above: the entered quantity replaces the
                                // old one when a dialog asked for it, and otherwise the old
                                // quantity goes up by one.
                                if (!M.isQtyDialog(mcontext) && !dish.getAllow_open_price().equals("true") && !dish.getAllow_open_dish_name().equals("true")) {
                                    quantity = Long.parseLong(DishOrderPojo.getQty());
                                    quantity = quantity + 1;
                                } else {
                                    quantity = Long.parseLong(qty);
                                }

                                DishOrderPojo.setQty(quantity + "");

                                if (dish.getDiscount_amount() != null && !dish.getDiscount_amount().trim().isEmpty()) {
                                    Double tot_discount = (Double.parseDouble(dish.getDiscount_amount())) * quantity;
                                    Double total_price = (Double.parseDouble(DishOrderPojo.getPrice())) * quantity;

                                    if(M.isCustomAllow(M.discount_price_without_tax,mcontext)) {
                                        total_price = (Double.parseDouble(DishOrderPojo.getPrice_without_tax())) * quantity;
                                    }

                                    if (tot_discount > total_price) {

                                        DishOrderPojo.setTot_disc(pf.setFormat(total_price + ""));
                                    } else {

                                        DishOrderPojo.setTot_disc(pf.setFormat(tot_discount + ""));
                                    }
                                }

                                DishOrderPojo.setOffer(dish.getOffers());
                                DishOrderPojo.setPrice(pf.setFormat(price_temp+ ""));
                                DishOrderPojo.setPrice_without_tax(pf.setFormat(price_temp_without_tax + ""));

                                if(price_change!=null && !price_change.trim().isEmpty()) {
                                    DishOrderPojo.setPriceperdish(price_temp+ "");
                                    DishOrderPojo.setPriceper_without_tax(pf.setFormat(price_temp_without_tax + ""));
                                }
                                DishOrderPojo.setTax_amt(tax_per_dish+"");
                                if(!changename.isEmpty()) {
                                    DishOrderPojo.setChangename(changename);
                                }
                                AppConst.dishorederlist.set(i, DishOrderPojo);
                                CEDScreen("update", i);
                                break;
                            }
                        }
                    }
                }
            } else {
                isnewitem = true;
            }
        }

        // A new line starts as status "0" with no preference and no order detail id. Its per-dish
        // prices are the dish's stored ones unless a price was entered, and Tot_tax holds the
        // summed tax values, not an amount.
        if (isnewitem) {
            custorder.setDishid(d_id);
            custorder.setDishname(d_name);
            custorder.setSecond_dish_name(dish.getSecond_dish_name());
            if(!changename.isEmpty()) {
                custorder.setChangename(changename);
            }
            custorder.setQty(qty);
            custorder.setIsnew(true);
            custorder.setStatus("0");
            custorder.setPrefid("0");
            custorder.setPrenm("");
            custorder.setOrderdetailid(null);
            custorder.setDish_comment("");
            custorder.setPriceperdish(dish.getPrice());
            custorder.setPriceper_without_tax(dish.getPrice_without_tax());
            if(price_change!=null && !price_change.trim().isEmpty()) {
                custorder.setPriceperdish(price_temp + "");
                custorder.setPriceper_without_tax(price_temp_without_tax + "");
            }
            custorder.setPrice(pf.setFormat(price_temp+ ""));
            custorder.setPrice_without_tax(pf.setFormat(price_temp_without_tax + ""));
            custorder.setCusineid(dish.getCusineid());
            custorder.setDescription(dish.getDescription());
            custorder.setDishimage(dish.getDishimage());
            custorder.setPreflag(dish.getPreflag());
            custorder.setPre(dish.getPre());
            custorder.setInventory_item(dish.getInventory_item());
            custorder.setSold_by(dish.getSold_by());
            custorder.setTax_data(dish.getTax_data());
            custorder.setTax_amt(tax_per_dish+"");
            custorder.setTot_tax(tax_per_tot + "");
            custorder.setHsn_no(dish.getHsn_no());

            custorder.setAllow_open_price(dish.getAllow_open_price());

            custorder.setDiscount(dish.getDiscount_amount());
            // Same cap as for merged lines, but computed from the dish's stored price: quantity 2,
            // discount 10 and price 8 give min(20, 16) = 16.
            if (dish.getDiscount_amount() != null && !dish.getDiscount_amount().trim().isEmpty()) {
                Double tot_discount = (Double.parseDouble(custorder.getQty())) * (Double.parseDouble(dish.getDiscount_amount()));
                Double total_price = (Double.parseDouble(custorder.getQty())) * (Double.parseDouble(dish.getPrice()));

                if(M.isCustomAllow(M.discount_price_without_tax,mcontext)) {
                    total_price = (Double.parseDouble(custorder.getQty())) * (Double.parseDouble(dish.getPrice_without_tax()));
                }

                if (tot_discount > total_price) {
                    custorder.setTot_disc(pf.setFormat(total_price + ""));
                } else {
                    custorder.setTot_disc(pf.setFormat(tot_discount + ""));
                }
            }
            // A batch line keeps its offer only when the batch id is in the offer JSON's
            // comma-separated "offer_item_batch" list; for example "4,9" keeps the offer for batch
            // "9". Any other batch, or offers that fail to parse, clears the discount, total
            // discount and offer.
            if(batch_id!=null){
                custorder.setBatch_id(batch_id);

                try {
                    JSONObject jsonOfferObject=new JSONObject(dish.getOffers());
                    ArrayList<String> offer_batches= new ArrayList<String>(Arrays.asList(jsonOfferObject.getString("offer_item_batch").split(",")));
                    if(offer_batches.contains(batch_id)){
                        custorder.setOffer(dish.getOffers());
                    }else {
                        custorder.setTot_disc("0");
                        custorder.setDiscount("0");
                        custorder.setOffer("");
                    }
                } catch (JSONException e) {
                    custorder.setTot_disc("0");
                    custorder.setDiscount("0");
                    custorder.setOffer("");
                }
            }else {
                custorder.setOffer(dish.getOffers());
            }

            custorder.setItem_type(dish.getItem_type());
            custorder.setPackage_flag(dish.getPackage_flag());
            custorder.setService_duration(dish.getService_duration());
            custorder.setBuffer_duration(dish.getBuffer_duration());

            custorder.setCusinenm(dish.getCusinenm());
            custorder.setMrp(dish.getMrp());
            custorder.setSaving_amt(dish.getSaving_amt());

            // Stamps the line with the current time in milliseconds.
            custorder.setTm(new Date().getTime() + "");

            // Recreated here in case another part of the app set the shared lists to null after
            // the constructor ran.
            if (AppConst.dishorederlist == null) {
                AppConst.dishorederlist = new ArrayList<>();
            }
            if (AppConst.selidlist == null) {
                AppConst.selidlist = new ArrayList<>();
            }
            // Both lists grow together so that index i in selidlist always names the dish of line
            // i; CEDScreen gets the index of the line just added.
            AppConst.dishorederlist.add(custorder);
            AppConst.selidlist.add(d_id_int);
            CEDScreen("add",AppConst.selidlist.size()-1);
        }
    }

    /**
     * Asks the server whether today's opening balance exists before the dish is added. If the
     * device is offline at this point, or the call fails, returns unsuccessfully or has an empty
     * body, only the loading dialog is hidden and the dish is not added.
     */
    private void check_opening_bal(DishPojo item){

        if(connectionDetector.isConnectingToInternet()){
            M.showLoadingDialog(mcontext);
            WaiterAPI waiterAPI= APIServiceHeader.createService(mcontext,WaiterAPI.class);
            Call<DailyBalPojo> responsecall=waiterAPI.dailybalanceInfo(M.getRestID(mcontext), M.getRestUniqueID(mcontext));
            responsecall.enqueue(new Callback<DailyBalPojo>() {
                @Override
                public void onResponse(Call<DailyBalPojo> call, Response<DailyBalPojo> response) {
                    M.hideLoadingDialog();
                    if(response.isSuccessful()){
                        DailyBalPojo model=response.body();
                        if(model!=null){
                           // When no balance exists, the dish is added only after OpeningBalDialog
                           // closes with isUpdate set. Otherwise the returned balance id is
                           // stored, so later taps see a stored id and skip this server call.
                           if(model.getDaily_balance_addded().equals("false")){
                               OpeningBalDialog openingBalDialog=new OpeningBalDialog(mcontext,activity);
                               openingBalDialog.setOnDismissListener(dialog -> {
                                   if(openingBalDialog.isUpdate) {
                                       checkSoldType(item);
                                   }
                               });
                               openingBalDialog.show();
                            }else {
                               M.setdaily_balance_id(model.getBalance_id(), mcontext);
                               checkSoldType(item);
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Call<DailyBalPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });


        }
    }

    /**
     * Fetches the dish's stock batches; if the device is offline at this point, nothing happens
     * and the dish is not added.
     */
    private void getBatch(DishPojo model) {

        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(mcontext);

            CuisineDishAPI cuisineDishAPI = APIServiceHeader.createService(mcontext, CuisineDishAPI.class);

            Call<List<ExpiryStockPojo>> responseCall = cuisineDishAPI.getItemBatch(M.getRestID(mcontext),
                    M.getRestUniqueID(mcontext),
                    model.getDishid());

            responseCall.enqueue(new Callback<List<ExpiryStockPojo>>() {
                @Override
                public void onResponse(Call<List<ExpiryStockPojo>> call, Response<List<ExpiryStockPojo>> response) {
                    M.hideLoadingDialog();

                    if (response.isSuccessful()) {

                        final List<ExpiryStockPojo> batchList = response.body();
                        if (batchList != null && !batchList.isEmpty()) {
                            BatchDialog batchDialog=new BatchDialog(mcontext,activity,model.getDishname(),batchList,model.getOffers());
                            batchDialog.setOnDismissListener(dialogInterface -> {
                                // The dialog result is "quantity/batchId", so "2/15" adds 2 units
                                // from batch "15". Dismissing with a null result adds nothing.
                                if (batchDialog.result != null) {
                                    String[] resultarr=batchDialog.result.split("/");
                                    setDish(model,resultarr[0],null,"",resultarr[1]);
                                }
                            });
                            batchDialog.show();
                        } else {
                            // An empty or null batch list leaves the cart unchanged.
                            Toast.makeText(mcontext, "Batch not found", Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                @Override
                public void onFailure(Call<List<ExpiryStockPojo>> call, Throwable t) {
                    M.hideLoadingDialog();


                }
            });


        }
    }

    /**
     * In search mode with a SearchActivity context, the keyboard is hidden before the activity
     * finishes, so one added dish returns the user to the order screen.
     */
    private void closeSearchScreen(){
        if (issearch) {
            if (mcontext instanceof SearchActivity) {
                View v = ((SearchActivity) mcontext).getCurrentFocus();
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                ((SearchActivity) mcontext).finish();
            }
        }
    }

    /**
     * When ItemHelper.rTax is set, the line's tax is recalculated first, and then offers are
     * applied to the same position. The cart event and the closing of the search screen run inside
     * the callback given to setResult, so they wait until OfferHelper calls it; "add" posts
     * "addCartItem" and any other action posts "updateCartItem".
     */
    private void CEDScreen(final String action,final int position){

        if (ItemHelper.rTax) {
            ItemHelper itemHelper=new ItemHelper(mcontext);
            itemHelper.modifyItem(position);
        }
        OfferHelper offerHelper = new OfferHelper(mcontext);
        offerHelper.setResult(() -> {
            if(action.equals("add"))
                EventBus.getDefault().post("addCartItem");
            else
                EventBus.getDefault().post("updateCartItem");

            closeSearchScreen();
        });
        offerHelper.getOffer(position);
    }

}
