/*
 * Shows dishes as RecyclerView rows or cards and turns a tap on a row into a new or updated line
 * in the shared order lists AppConst.dishorederlist and AppConst.selidlist, which grow together so
 * the same index points at a dish id and its order line. A tap reloads the dish from DBDishes and
 * goes through itemPunch for appointment and stock checks. It may then go through
 * check_opening_bal, then checkSoldType for weight dialogs, then addDish for preference, combo,
 * package, quantity/price or batch dialogs. setDish then merges into an existing line or appends
 * one, and CEDScreen runs the offer helper and posts an EventBus event. A long press opens
 * ShowStockDialog when stock or price permissions allow it.
 */
package com.brileno.royalpos.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

/**
 * Keeps per-tap state such as the last built order line and the open quantity/price dialog in
 * fields, because the dialogs and network callbacks that finish a tap run after itemPunch has
 * returned.
 */
public class DishesListAdapter  extends RecyclerView.Adapter<DishesListAdapter.DataObjectHolder> {

    /**
     * Backs the rows and getItemCount; updateList swaps the reference, so a null list would make
     * getItemCount throw.
     */
    public List<DishPojo> custdisheslist =new ArrayList<>();
    String TAG="DishesListAdapter";
    Context mcontext;
    Typeface fontregular;
    /**
     * Rebuilt at each setDish call; it is appended to the shared order list only when setDish
     * decides a new line is needed.
     */
    DishOrderPojo custorder;
    int i=0;

    PrintFormat pf;
    /**
     * Overwritten by every onCreateViewHolder call, so it only ever holds the most recently
     * inflated row.
     */
    View view;

    /**
     * Set from outside through setDialog and dismissed at the start of itemPunch, so a dialog that
     * launched the punch closes before any stock alert or item dialog opens.
     */
    Dialog ci_dialog;
    Activity activity;

    /**
     * Reset to empty at the start of each itemPunch call.
     */
    String unit_id="",unit_name="";

    CustomQtyPriceDialog cqpDialog;


    /**
     * Set once in the constructor from AppConst.isPortrait; onCreateViewHolder checks the
     * orientation again on its own.
     */
    Boolean ismob=false;
    Boolean issearch=false,isList=false;
    /**
     * Refreshed in checkSoldType; when true, setDish skips the merge search, so a repeated tap
     * adds a new order line instead of raising the quantity of the existing one.
     */
    Boolean isSeparteItem=false;

    ConnectionDetector connectionDetector;
    String platform;

    /**
     * Sum of the tax rates of the dish being added, reset at the start of every setDish call and
     * stored on the new line through setTot_tax.
     */
    double tax_per_tot=0;


    /**
     * Takes the activity from the static PlaceOrder.activity rather than from mcontext, so later
     * dialogs are tied to that activity. It creates the shared order lists when they are null, so
     * the index lookups in setDish and CEDScreen have lists to work on.
     */
    public DishesListAdapter(Context mcontext, List<DishPojo> custdisheslist, Boolean
            issearch, Boolean isList, String platform) {

        this.mcontext = mcontext;
        pf=new PrintFormat(mcontext);
        activity= PlaceOrder.activity;


        this.custdisheslist = custdisheslist;
        connectionDetector=new ConnectionDetector(mcontext);

        fontregular = AppConst.font_regular(mcontext);

        if(AppConst.dishorederlist==null)
        {
            AppConst.dishorederlist = new ArrayList<DishOrderPojo>();
        }

        if(AppConst.selidlist==null)
        {
            AppConst.selidlist= new ArrayList<Integer>();
        }

        this.issearch=issearch;
        this.isList=isList;

        this.platform=platform;
        if(AppConst.isPortrait(mcontext)){
            ismob=true;
        }

    }

    /**
     * Replaces the list reference without copying it and redraws every row; later changes to the
     * passed list show up on the next bind.
     */
    public void updateList(List<DishPojo> arraylist) {
        custdisheslist=arraylist;
        notifyDataSetChanged();
    }


    /**
     * Removes one trailing comma only: "a,b," gives "a,b" and "a,," gives "a,". An empty string
     * comes back unchanged, and null would throw.
     */
    public String replace(String str)
    {
        if ((!str.isEmpty()) && (str.charAt(str.length() - 1) == ',' ))
        {
            return str.substring(0, str.length() -1) ;
        }
        else
        {
            return str;
        }

    }

    /**
     * Search or list mode always uses dish_row. Otherwise orientation picks portrait or landscape
     * layouts, and M.getListType picks "gridimg" image cards, "list" rows, or plain cards for any
     * other value. Views missing from the chosen layout become null in the holder.
     */
    @Override
    public DishesListAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(issearch || isList){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dish_row, parent, false);
        }else {
            if(AppConst.isPortrait(mcontext)){
                if(M.getListType(mcontext).equals("gridimg")){
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.dish_item_image_portrait, parent, false);
                }else if(M.getListType(mcontext).equals("list")){
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.dish_row, parent, false);
                }else {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.dish_item_portrait, parent, false);
                }

            }else {
                if(M.getListType(mcontext).equals("gridimg")){
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.dish_item_image, parent, false);
                }else if(M.getListType(mcontext).equals("list")){
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.dish_row, parent, false);
                }else {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.dish_item, parent, false);
                }

            }

        }
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);

        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DishesListAdapter.DataObjectHolder holder, final int position) {
        // Binds the name, price, image and card colour, and attaches the tap and long-press
        // handlers that start the ordering flow.
        final DishPojo model = custdisheslist.get(position);
        String dishname = model.getDishname();

        final String price=model.getPrice();

       // The image is looked up by the last path segment only: "items/abc.png" loads
       // AppConst.item_img_dir + "abc.png". Recycled holders have their image cleared when there
       // is no file, so a previous dish's picture does not stay. The null check covers layouts
       // without an ivdish view.
       if(M.getListType(mcontext).equals("gridimg")){
           if(holder.ivdish!=null){
               if (!model.getDishimage().trim().isEmpty()) {
                   String path=model.getDishimage();
                   String[] separated = path.split("/");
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

        holder.txtdname.setText(dishname.trim());
        holder.txtdname.setTypeface(AppConst.font_regular(mcontext));
        // Shows the without-tax price only when M.isPriceWT is on and that price is non-blank;
        // otherwise it shows the normal price.
        if(M.isPriceWT(mcontext) && model.getPrice_without_tax()!=null && !model.getPrice_without_tax().trim().isEmpty()){
            holder.tvamount.setText(pf.setFormat(model.getPrice_without_tax()));
        }else {
            holder.tvamount.setText(pf.setFormat(price));
        }

        holder.tvamount.setTypeface(AppConst.font_regular(mcontext));

        // The service tag view is always hidden for every row.
        holder.tvtag_ser.setVisibility(View.GONE);
        // Fires llanim's click first, then reloads the dish from DBDishes for this platform, so
        // the stock fields used below come from the database at tap time and not from the bound
        // model. The result is passed on to itemPunch as "yes" or "no".
        holder.lladd.setOnClickListener(v -> {
            holder.llanim.performClick();
            DBDishes dbDishes=new DBDishes(mcontext);
            DishPojo dishPojo=dbDishes.getDishData(model.getDishid(),mcontext,platform);
            String inventory=dishPojo.getComposite_item_track_stock();
            String qty=dishPojo.getIn_stock();
            String less="no";
            if(inventory.equalsIgnoreCase("true")){
                // Stock only blocks when composite stock tracking is "true" and stock is zero or
                // negative. A null or empty stock leaves less as "no".
                if(qty!=null && !qty.isEmpty() && !(Double.parseDouble(qty) > 0) ){
                    less="yes";
                }
            }
            itemPunch(dishPojo,less);
        });

        // The default colour cycles through androidColors by position; with 5 colours, position 7
        // uses index 2. A dish's own color_code overrides this and must be a string
        // Color.parseColor accepts, or it throws. Otherwise the colour style setting can switch to
        // cycling singlecolors instead.
        int pos = position % holder.androidColors.length;
        int clr = holder.androidColors[pos];

        if(model.getColor_code()!=null && !model.getColor_code().isEmpty()){
            clr=Color.parseColor(model.getColor_code());
        }else {
            if( M.getColorStyle(mcontext).equals(AppConst.singlecolor)){
                int pos1 = position % holder.singlecolors.length;
                clr = holder.singlecolors[pos1];
            }else if(M.getColorStyle(mcontext).equals(AppConst.colorname)){
                int pos1 = position % holder.androidColors.length;
                clr = holder.androidColors[pos1];
            }
        }

        holder.cvitem.setCardBackgroundColor(clr);
        // Once any line is in the current order, the price-update and stock-add permissions are
        // forced off. The stock dialog then opens only for dishes whose composite stock tracking
        // is "true". Returning false leaves the long press unconsumed.
        holder.lladd.setOnLongClickListener(v -> {
            String dept=M.retriveVal(M.cashier_price_update_status,mcontext);
            String stokadd=M.retriveVal(M.cashier_stock_add_status,mcontext);
            String reconsile=M.retriveVal(M.cashier_reconsile_stock_status,mcontext);
            if (AppConst.dishorederlist != null && !AppConst.dishorederlist.isEmpty()) {
                dept="disable";
                stokadd="disable";
            }
            if((model.getComposite_item_track_stock()!=null &&
                    model.getComposite_item_track_stock().equals("true")) || (dept != null && dept.equals("enable")) || (stokadd != null && stokadd.equals("enable")) ){
                new ShowStockDialog(mcontext,activity,model.getDishid()).show();
            }


            return false;
        });
    }

    @Override
    public int getItemCount() {
        return custdisheslist.size();
    }

    /**
     * Defers to the default, so items have no stable ids.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }



    /**
     * Forcing less to "no" when the inventory plan feature is hidden means stock never blocks a
     * punch. The checks run in a fixed order. In appointment mode a non-service item only gets a
     * toast. Then, when less is "no", the punch goes ahead. After that the low-stock settings
     * decide between a blocking alert, a confirm dialog, a silent pass or an out-of-stock toast.
     */
    public void itemPunch(DishPojo model, String less){
        if(new PlanHelper().isHide(PlanHelper.inventory,mcontext)){
            less="no";
        }
        if(ci_dialog!=null && ci_dialog.isShowing()){
            ci_dialog.dismiss();
        }
        unit_id="";
        unit_name="";

        Boolean iscondition=false;
        // A missing stock count becomes "0", so the parseDouble below cannot fail on null or empty
        // input and such a dish counts as below 1.
        String stockcount=model.getIn_stock();
        if(stockcount==null || stockcount.isEmpty()){
            stockcount="0";
        }

        // A null item_type skips this block and goes on to the stock checks.
        if(AppConst.isAppointment && (model.getItem_type()!=null && !model.getItem_type().equals("service"))){
            if(model.getItem_type()!=null && model.getItem_type().equals("package")){
                Toast.makeText(mcontext, mcontext.getString(R.string.no_add_package_alert_msg), Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(mcontext, mcontext.getString(R.string.not_allow_item_add_appointment), Toast.LENGTH_SHORT).show();
            }
        }else {
            if (less.equalsIgnoreCase("no")) {
                iscondition=true;
            } else if (AppConst.checkschmitten(mcontext) && stockcount != null && !stockcount.isEmpty() && Double.parseDouble(stockcount) < 1) {

                // Only informs; the positive button does nothing, so the item is not added.
                new AlertDialog.Builder(mcontext, R.style.AlertDialogCustom)
                        .setTitle(R.string.dialog_title_low_stock)
                        .setMessage(mcontext.getString(R.string.out_of_stock))
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        })
                        .create().show();
            } else if (M.isLowStockalert(mcontext) && M.islowstockpunch(mcontext)) {
                // The confirm dialog answers after itemPunch has returned with iscondition still
                // false. For that reason its yes button repeats the cash-drawer and
                // opening-balance routing itself.
                new AlertDialog.Builder(mcontext, R.style.AlertDialogCustom)
                        .setTitle(R.string.dialog_title_low_stock)
                        .setMessage(mcontext.getString(R.string.txt_want_add_item))
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            if (connectionDetector.isConnectingToInternet() && M.getCashDrawer(mcontext) != null && M.getCashDrawer(mcontext).equals("on")) {

                                if (M.getdaily_balance_id(mcontext) == null || M.getdaily_balance_id(mcontext).trim().length() <= 0) {
                                    check_opening_bal(model);
                                } else {

                                    checkSoldType(model);
                                }
                            } else {
                                checkSoldType(model);
                            }
                        }).create().show();
            }else if (M.isLowStockalert(mcontext) && !M.islowstockpunch(mcontext)) {

                // Low-stock alerts are on but punching low stock is not allowed, so the dialog
                // only informs.
                new AlertDialog.Builder(mcontext, R.style.AlertDialogCustom)
                        .setTitle(R.string.dialog_title_low_stock)
                        .setMessage(mcontext.getString(R.string.out_of_stock))
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        })
                        .create().show();
            } else if (!M.isLowStockalert(mcontext) && M.islowstockpunch(mcontext)) {
                iscondition=true;
            } else {
                M.showToast(mcontext,mcontext.getString(R.string.out_of_stock));
            }
        }

        // The opening balance is checked only when online, the cash drawer setting is "on" and no
        // daily balance id is stored. Once check_opening_bal stores an id, later punches go
        // straight to checkSoldType. When offline, the check is skipped entirely.
        if(iscondition){

            if (connectionDetector.isConnectingToInternet() && M.getCashDrawer(mcontext) != null && M.getCashDrawer(mcontext).equals("on")) {

                if (M.getdaily_balance_id(mcontext) == null || M.getdaily_balance_id(mcontext).trim().isEmpty()) {
                    check_opening_bal(model);
                }else {
                    checkSoldType(model);
                }
            } else {
                checkSoldType(model);
            }
        }
    }

    /**
     * Dishes sold "each" go to addDish. Any other sold_by value opens a weight dialog:
     * WeightScaleDialog for any of the three scale settings, or else the manual WeightDialog. The
     * dismiss handlers call CEDScreen with the last index because an added weighed item is
     * expected to be appended at the end of selidlist. A null sold_by throws here.
     */
    public void checkSoldType(DishPojo model){
        isSeparteItem=M.isCustomAllow(M.key_separate_item,mcontext);
        if(model.getSold_by().equals("each")){

            addDish(model);
        }else {
            if(M.isCustomAllow(M.key_weight_scale,mcontext)){
                WeightScaleDialog Wddfrag =new WeightScaleDialog(mcontext,model,platform);
                Wddfrag.setOnDismissListener(dialog -> {
                    if(Wddfrag.isAdd){
                        CEDScreen("add", AppConst.selidlist.size()-1);
                    }
                });
                Wddfrag.show();
            }else if(M.isCustomAllow(M.key_weight_scale_usb,mcontext)){
                WeightScaleDialog Wddfrag =new WeightScaleDialog(mcontext,model,platform);
                Wddfrag.setOnDismissListener(dialog -> {
                    if(Wddfrag.isAdd){
                        CEDScreen("add", AppConst.selidlist.size()-1);
                    }
                });
                Wddfrag.show();
            }else if(M.isCustomAllow(M.key_weight_scale_serial,mcontext)){
                WeightScaleDialog Wddfrag =new WeightScaleDialog(mcontext,model,platform);
                Wddfrag.setOnDismissListener(dialog -> {
                    if(Wddfrag.isAdd){
                        CEDScreen("add", AppConst.selidlist.size()-1);
                    }
                });
                Wddfrag.show();
            }else {
                WeightDialog Wddfrag =new WeightDialog(mcontext,model,platform);
                Wddfrag.setOnDismissListener(dialog -> {
                    if(Wddfrag.isAdd){
                        CEDScreen("add", AppConst.selidlist.size()-1);
                    }
                });
                Wddfrag.show();
            }

        }
    }

    /**
     * Flags are checked in a fixed order: the preference flag wins over the combo flag, which wins
     * over the appointment, package, quantity/open-price and batch checks. A dish with both flags
     * set therefore only gets DishDetailDialog. Each dialog path calls CEDScreen only when the
     * dialog reports that something was added.
     */
    private void addDish(DishPojo model) {
           if (model.getPreflag().equals("true")) {

               DishDetailDialog Ddfrag = new DishDetailDialog(mcontext, activity, model);
               Ddfrag.setOnDismissListener(dialog -> {
                   if(Ddfrag.isAdded)
                   {
                       CEDScreen("add", AppConst.selidlist.size()-1);
                   }
               });
               Ddfrag.show();
           } else if (model.getCombo_flag().equals("true")) {
               ComboDialog Cfrag = new ComboDialog(mcontext, activity, model);
               Cfrag.setOnDismissListener(dialog -> {
                   if (Cfrag.isAdded) {
                       CEDScreen("add", AppConst.selidlist.size() - 1);
                   }
               });
               Cfrag.show();
           } else {

               // The same appointment rule as itemPunch is checked again, because checkSoldType
               // can also be reached from the confirm dialog and the opening-balance callback.
               if(AppConst.isAppointment && (model.getItem_type()!=null && !model.getItem_type().equals("service"))){
                   if(model.getItem_type()!=null && model.getItem_type().equals("package")){
                       Toast.makeText(mcontext, mcontext.getString(R.string.no_add_package_alert_msg), Toast.LENGTH_SHORT).show();
                   }else {
                       Toast.makeText(mcontext, mcontext.getString(R.string.not_allow_item_add_appointment), Toast.LENGTH_SHORT).show();
                   }
               }else {
                   // Outside appointment mode a "package" item is built through ComboDialog like a
                   // combo.
                   if(!AppConst.isAppointment && model.getItem_type()!=null && model.getItem_type().equals("package")){
                       ComboDialog Cfrag = new ComboDialog(mcontext, activity, model);
                       Cfrag.setOnDismissListener(dialog -> {
                           if (Cfrag.isAdded) {
                               CEDScreen("add", AppConst.selidlist.size() - 1);
                           }
                       });
                       Cfrag.show();
                   } else if (M.isQtyDialog(mcontext)  || model.getAllow_open_price().equals("true")) {

                       // An empty quantity becomes "1". When open price is allowed and a minimum
                       // sale amount exists, a typed price below it only shows a toast. For
                       // example, with a minimum of 50, an entry of 40 is refused and ".", read as
                       // 0, is also refused. An empty price field skips the check and adds at the
                       // list price.
                       cqpDialog = new CustomQtyPriceDialog(mcontext, activity, model, view -> {

                           if(cqpDialog.etqty.getText().toString().isEmpty()){
                               cqpDialog.etqty.setText("1");
                           }

                           if(model.getAllow_open_price().equals("true") && model.getMinimum_sale_amt()!=null && !model.getMinimum_sale_amt().isEmpty()){
                               String etchange=cqpDialog.etchange.getText().toString();
                               if((!etchange.isEmpty()) && (etchange.equals(".") ? 0 : Double.parseDouble(etchange)) < Double.parseDouble(model.getMinimum_sale_amt())){
                                   Toast.makeText(mcontext, "Allow minimum price "+model.getMinimum_sale_amt(), Toast.LENGTH_SHORT).show();
                               }else{
                                   setDish(model, cqpDialog.etqty.getText().toString(), cqpDialog.etchange.getText().toString(), cqpDialog.etchangename.getText().toString(), null);
                               }
                           }else{
                               setDish(model, cqpDialog.etqty.getText().toString(), cqpDialog.etchange.getText().toString(), cqpDialog.etchangename.getText().toString(), null);
                           }
                           // Runs after both outcomes, so a refused price still closes the dialog
                           // without adding the item.
                           cqpDialog.dismiss();

                       });
                       cqpDialog.show();
                   } else {
                       // Batch-wise discount items need a batch chosen from the server list first;
                       // every other item is added with quantity "1" at the list price.
                       if (model.getBatch_wise_discount() != null && model.getBatch_wise_discount().toString().equals("true")) {
                           getBatch(model);
                       } else {
                           setDish(model, "1", null, "", null);
                       }
                   }
               }
           }
    }

    /**
     * Works out the line price from the dish or from a typed price. It then either raises the
     * quantity of an existing mergeable line for the same dish or appends a new line, and reports
     * the change through CEDScreen. qty, change, changename and batchid come from the dialog or
     * caller; changename must not be null.
     */
    private void setDish(DishPojo model,String qty,String change,String changename,String batchid){
         String dishid = model.getDishid();
         int sel_id=Integer.valueOf(dishid);
         String dishname = model.getDishname();
         String price=model.getPrice();
         // The dish's tax, price and without-tax price must all parse as numbers, or
         // NumberFormatException stops the add before any list is touched.
         Double cal_tax=Double.parseDouble(model.getTax_amt());
         Double cal_price_without_tax=Double.parseDouble(model.getPrice_without_tax());
         Double cal_price=Double.parseDouble(price);
         Double cal_per_tax = 0.0;

        tax_per_tot = 0;
        JSONObject jsontax = null;
        String tax_args=null;
        // All tax rates are summed, but tax_args keeps only the last entry's tax amount, and that
        // amount alone is passed to priceCal.
        if(model.getTax_data()!=null && model.getTax_data().size() > 0 ){
            for(TaxData taxModel: model.getTax_data() ){
                tax_per_tot+=Float.parseFloat(taxModel.getValue());
                tax_args=taxModel.getTax_amount();
            }
        }

        Boolean isAllowpriceedit=false;if(model.getAllow_open_price().equals("true")){isAllowpriceedit=true;}
        // A typed "." sets both prices to zero. A typed number is split into price, without-tax
        // price and tax through pf.priceCal when the dish has tax data, or is used as both prices
        // when it has none. If reading the returned JSON fails, values not yet read keep the
        // dish's own figures.
        if(change!=null && change.trim().length()>0){
            if(change.equalsIgnoreCase(".")){
                cal_price=Double.valueOf(0);
                cal_price_without_tax=Double.valueOf(0);
            }else {
                Double price_editable=Double.parseDouble(change);
                if (tax_args != null && tax_args.trim().length() > 0) {
                    jsontax = pf.priceCal(tax_args, tax_per_tot, price_editable);
                    try {
                        cal_price = jsontax.getDouble("cal_price");
                        cal_price_without_tax = jsontax.getDouble("cal_price_without_tax");
                        cal_tax = jsontax.getDouble("cal_tax");

                    } catch (JSONException e) {

                    }
                    // cal_per_tax takes the computed tax only in this branch; after "." or a typed
                    // price without tax data it stays 0.0.
                    cal_per_tax = cal_tax;
                } else {
                    cal_price = price_editable;
                    cal_price_without_tax = price_editable;
                }
            }
        }else {
            // With no typed price the dish's stored tax amount is used as is.
            cal_per_tax = cal_tax;
        }


        // Open-price items and batch items always get a new line, so separate prices or batches
        // never merge. Other dishes merge when their id is already in selidlist and separate-item
        // mode is off.
        custorder =new DishOrderPojo();
        Boolean isadd=true;
        if(isAllowpriceedit){
          isadd=true;
        }else if(batchid!=null){
            isadd=true;
        }else {
            if(AppConst.selidlist!=null && (AppConst.selidlist.contains(sel_id) && !isSeparteItem)) {

                // When the dish occurs once, its selidlist index is used directly in
                // dishorederlist, which depends on the two lists having been filled in step.
                if (Collections.frequency(AppConst.selidlist, sel_id) == 1) {
                    int ind = AppConst.selidlist.indexOf(sel_id);
                    DishOrderPojo model1 = AppConst.dishorederlist.get(ind);
                    // A line with a non-zero discount percentage, or one already saved with an
                    // order detail id, is left alone and the tap appends a new line instead.
                    if(model1.getDis_per()!=null && !model1.getDis_per().isEmpty() && Double.parseDouble(model1.getDis_per())!=0){

                       isadd=true;
                    }else {
                        if(model1.getOrderdetailid()==null){
                            isadd=false;
                            // With the quantity dialog setting on, the typed quantity replaces the
                            // old one instead of adding to it; otherwise the line goes up by one,
                            // so 2 becomes 3. Long.parseLong throws on a decimal quantity such as
                            // "1.5".
                            long quant=M.isQtyDialog(mcontext)? Long.parseLong(qty):Long.parseLong(model1.getQty()) + 1;
                            model1.setQty(quant+"");
                            // Unit discount times quantity is capped at the line total, using the
                            // without-tax price when that setting is on. For example, a discount
                            // of 30, a price of 20 and quantity 2 give 60 against 40, so 40 is
                            // stored.
                            if (model.getDiscount_amount()!= null && !model.getDiscount_amount().trim().isEmpty()) {
                                Double custdt_disc = Double.parseDouble(model.getDiscount_amount()) * quant;
                                Double disc_tot = Double.parseDouble(model1.getPrice()) * quant;
                                if(M.isCustomAllow(M.discount_price_without_tax,mcontext)){
                                    disc_tot = quant *Double.parseDouble(model1.getPrice_without_tax());
                                }
                                if (custdt_disc > disc_tot) {
                                    model1.setTot_disc(pf.setFormat("" + disc_tot));
                                } else {
                                    model1.setTot_disc(pf.setFormat(custdt_disc + ""));
                                }
                            }

                            // The merged line takes the dish's current offers and the newly
                            // computed prices and tax, replacing what it held before.
                            model1.setOffer(model.getOffers());

                            model1.setPrice(pf.setFormat(cal_price+""));
                            model1.setPrice_without_tax(pf.setFormat(cal_price_without_tax+""));
                            model1.setTax_amt(cal_per_tax+"");

                            // The per-dish prices are overwritten only when a price was typed, so
                            // a plain repeat tap keeps the earlier per-dish prices.
                            if(change != null && !change.trim().isEmpty()){
                                model1.setPriceperdish(cal_price+"");
                                model1.setPriceper_without_tax(cal_price_without_tax+"");
                            }

                            if(!changename.isEmpty()){
                                model1.setChangename(changename);
                            }


                            AppConst.dishorederlist.set(ind, model1);
                            CEDScreen("update",ind);
                        }else {
                            isadd=true;
                        }
                    }
                } else {

                    // With several lines for this dish, the first mergeable one in list order is
                    // updated and the loop stops; if none qualifies, isadd stays true and a new
                    // line is appended.
                    for (int k = 0; k < AppConst.selidlist.size(); k++) {
                        DishOrderPojo confpojo = AppConst.dishorederlist.get(k);

                        if (confpojo.getDishid().equals("" + sel_id)) {
                            if((confpojo.getDis_per()==null || confpojo.getDis_per().isEmpty() || Double.parseDouble(confpojo.getDis_per())==0) && confpojo.getOrderdetailid()==null){
                                isadd=false;
                                long quant=0;
                                if(M.isQtyDialog(mcontext) || model.getAllow_open_price().equals("true")){
                                    quant=Long.parseLong(qty);
                                }else {
                                    quant=Long.parseLong(confpojo.getQty()) + 1;
                                }

                                confpojo.setQty(quant+"");
                                if (model.getDiscount_amount() != null && !model.getDiscount_amount().trim().isEmpty()) {
                                    Double custdt_disc = Double.parseDouble(model.getDiscount_amount()) * quant;
                                    Double disc_tot = Double.parseDouble(confpojo.getPrice()) * quant;
                                    if(M.isCustomAllow(M.discount_price_without_tax,mcontext)){
                                        disc_tot =quant * Double.parseDouble(confpojo.getPrice_without_tax());
                                    }
                                    if (custdt_disc > disc_tot) {
                                        confpojo.setTot_disc(pf.setFormat("" + disc_tot));
                                    } else {
                                        confpojo.setTot_disc(pf.setFormat("" +custdt_disc ));
                                    }
                                }
                                confpojo.setOffer(model.getOffers());

                                confpojo.setPrice(pf.setFormat(cal_price+""));
                                confpojo.setPrice_without_tax(pf.setFormat(cal_price_without_tax+""));
                                confpojo.setTax_amt(cal_per_tax+"");
                                if(change != null && !change.trim().isEmpty()){
                                    confpojo.setPriceperdish(cal_price+"");
                                    confpojo.setPriceper_without_tax(cal_price_without_tax+"");
                                }

                                if(!changename.isEmpty()){
                                    confpojo.setChangename(changename);
                                }

                                AppConst.dishorederlist.set(k, confpojo);
                                CEDScreen("update",k);
                                break;
                            }
                        }
                    }
                }
            }
        }

            // Builds a fresh unsent line: status "0", no preference, no order detail id and an
            // empty comment.
            if (isadd) {
                custorder.setDishid(dishid);
                custorder.setDishname(dishname);
                custorder.setSecond_dish_name(model.getSecond_dish_name());

                if(!changename.isEmpty()){
                    custorder.setChangename(changename);
                }

                custorder.setDishimage(model.getDishimage());
                // The quantity is stored as given; the discount below uses parseDouble, so a
                // weighed or typed decimal works here.
                custorder.setQty(qty);
                custorder.setIsnew(true);
                custorder.setStatus("0");
                custorder.setPrefid("0");
                custorder.setPrenm("");
                custorder.setOrderdetailid(null);
                custorder.setDish_comment("");

                // The per-dish prices are the computed ones when a price was typed, and the dish's
                // list prices otherwise.
                if(change != null && !change.trim().isEmpty()){
                    custorder.setPriceperdish(cal_price+"");
                    custorder.setPriceper_without_tax(cal_price_without_tax+"");
                }else {
                    custorder.setPriceperdish(model.getPrice());
                    custorder.setPriceper_without_tax(model.getPrice_without_tax());
                }
                custorder.setPrice(pf.setFormat(cal_price + ""));
                custorder.setPrice_without_tax(pf.setFormat(cal_price_without_tax + ""));
                custorder.setCusineid(model.getCusineid());
                custorder.setDescription(model.getDescription());
                custorder.setPreflag(model.getPreflag());
                custorder.setPre(model.getPre());
                custorder.setInventory_item(model.getInventory_item());
                custorder.setSold_by(model.getSold_by());

                custorder.setTax_data(model.getTax_data());
                custorder.setTax_amt(cal_per_tax+"");
                custorder.setTot_tax(tax_per_tot+"");
                custorder.setHsn_no(model.getHsn_no());
                custorder.setAllow_open_price(model.getAllow_open_price());
                custorder.setDiscount(model.getDiscount_amount());
                // The discount uses the same cap as in the merge path: unit discount times
                // quantity, limited to quantity times the line price or the without-tax price.
                if (model.getDiscount_amount() != null && !model.getDiscount_amount().trim().isEmpty()) {
                    Double custdt_disc = Double.parseDouble(custorder.getQty()) * Double.parseDouble(model.getDiscount_amount());
                    Double disc_tot = Double.parseDouble(custorder.getQty()) * Double.parseDouble(custorder.getPrice());
                    if(M.isCustomAllow(M.discount_price_without_tax,mcontext)){
                        disc_tot = Double.parseDouble(custorder.getQty()) *Double.parseDouble(custorder.getPrice_without_tax());
                    }
                    if (custdt_disc > disc_tot) {
                        custorder.setTot_disc(pf.setFormat("" + disc_tot));
                    } else {
                        custorder.setTot_disc(pf.setFormat(custdt_disc + ""));
                    }
                }

                // A batch line keeps the dish's offer only when the batch id appears in the
                // comma-separated "offer_item_batch" value of the offers JSON; "3,7" with batch
                // "7" keeps it. Any other batch, or offers that fail to parse, clears the offer
                // and zeroes both discounts.
                if(batchid!=null){
                    custorder.setBatch_id(batchid);
                    try {
                        JSONObject jsonObject=new JSONObject(model.getOffers());
                        List<String> list = new ArrayList<String>(Arrays.asList(jsonObject.getString("offer_item_batch").split(",")));
                        if(list.contains(batchid)){
                            custorder.setOffer(model.getOffers());
                        }else {
                            custorder.setTot_disc("0");
                            custorder.setDiscount("0");
                            custorder.setOffer("");
                        }
                    }catch (JSONException e){
                        custorder.setTot_disc("0");
                        custorder.setDiscount("0");
                        custorder.setOffer("");
                    }

                }else {
                    custorder.setOffer(model.getOffers());
                }


                custorder.setItem_type(model.getItem_type());
                custorder.setPackage_flag(model.getPackage_flag());
                custorder.setService_duration(model.getService_duration());
                custorder.setBuffer_duration(model.getBuffer_duration());
                custorder.setCusinenm(model.getCusinenm());
                custorder.setMrp(model.getMrp());
                custorder.setSaving_amt(model.getSaving_amt());
                // Records the add time in epoch milliseconds as a string.
                custorder.setTm(new Date().getTime()+"");


                // Both lists are checked before appending, so the new line and its dish id land at
                // the same index that CEDScreen is given.
                if(AppConst.dishorederlist==null){
                    AppConst.dishorederlist = new ArrayList<DishOrderPojo>();
                }
                if(AppConst.selidlist==null)
                {
                    AppConst.selidlist = new ArrayList<Integer>();
                }

                AppConst.dishorederlist.add(custorder);
                AppConst.selidlist.add(sel_id);
                CEDScreen("add",AppConst.selidlist.size()-1);
            }




    }

    /**
     * Calls the daily balance service only when online; with no connection nothing happens and the
     * item is not added. When the server says no balance exists yet, OpeningBalDialog opens and
     * the punch continues only if it reports an update. Otherwise the returned id is stored and
     * the punch continues. An unsuccessful response, a null body or a failure only hides the
     * loading dialog.
     */
    private void check_opening_bal(DishPojo model) {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(mcontext);
            String app_res_id = M.getRestID(mcontext);
            String res_uniqueid = M.getRestUniqueID(mcontext);

            WaiterAPI api = APIServiceHeader.createService(mcontext,WaiterAPI.class);

            retrofit2.Call<DailyBalPojo> call = api.dailybalanceInfo(app_res_id,res_uniqueid);
            call.enqueue(new Callback<DailyBalPojo>() {
                @Override
                public void onResponse(retrofit2.Call<DailyBalPojo> call, Response<DailyBalPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        DailyBalPojo balPojo = response.body();
                        if (balPojo != null) {

                            if (balPojo.getDaily_balance_addded().equals("false")) {

                                OpeningBalDialog balDialog = new OpeningBalDialog(mcontext, activity);
                                balDialog.setOnDismissListener(dialog -> {
                                    if(balDialog.isUpdate){
                                        checkSoldType(model);
                                    }
                                });
                                balDialog.show();
                            } else {
                                M.setdaily_balance_id(balPojo.getBalance_id(), mcontext);
                                checkSoldType(model);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<DailyBalPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        }
    }

    /**
     * Loads the dish's batches from the server when online and lets the user pick one.
     * BatchDialog's result is split on "/" into quantity and batch id, so "2/15" adds quantity 2
     * of batch 15. An empty list shows a toast, and a dismissal with no result adds nothing.
     */
    private void getBatch(DishPojo model) {
        if(connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(mcontext);
            String app_res_id = M.getRestID(mcontext);
            String res_uniqueid = M.getRestUniqueID(mcontext);

            CuisineDishAPI api = APIServiceHeader.createService(mcontext, CuisineDishAPI.class);

            retrofit2.Call<List<ExpiryStockPojo>> call = api.getItemBatch(app_res_id, res_uniqueid, model.getDishid());

            call.enqueue(new Callback<List<ExpiryStockPojo>>() {
                @Override
                public void onResponse(retrofit2.Call<List<ExpiryStockPojo>> call, Response<List
                        <ExpiryStockPojo>> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        List<ExpiryStockPojo> dishModels = response.body();
                        if (dishModels != null && !dishModels.isEmpty()) {
                            BatchDialog dialog = new BatchDialog(mcontext,activity,model.getDishname(),dishModels,model.getOffers());
                            dialog.setOnDismissListener(dialog1 -> {
                                if(dialog.result!=null){
                                    String[] splitter = dialog.result.split("/");
                                    setDish(model,splitter[0],null,"",splitter[1]);
                                }

                            });
                            dialog.show();
                        } else {
                            Toast.makeText(mcontext, "Batch not found", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<List<ExpiryStockPojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        }
    }

    /**
     * Only a search-screen adapter whose context is SearchActivity does anything here: it hides
     * the soft keyboard from the focused view, then finishes that activity.
     */
    private void closeSearchScreen(){
        if (issearch) {
            if(mcontext instanceof SearchActivity){

                View view1 = ((SearchActivity) mcontext).getCurrentFocus();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view1.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                ((SearchActivity) mcontext).finish();
            }
        }
    }
    /**
     * When ItemHelper.rTax is set, the line at pos is passed to ItemHelper.modifyItem before
     * offers are applied. The cart event and the search-screen close are posted from OfferHelper's
     * result callback. They therefore wait for getOffer(pos) to report back, and "add" posts
     * "addCartItem" while any other action posts "updateCartItem".
     */
    public void CEDScreen(String action, int pos) {

        if(ItemHelper.rTax){
            ItemHelper helper=new ItemHelper(mcontext);
            helper.modifyItem(pos);
        }

        OfferHelper helper=new OfferHelper(mcontext);
        helper.setResult(() -> {
            if(action.equals("add")){
                EventBus.getDefault().post("addCartItem");
            }else {
                EventBus.getDefault().post("updateCartItem");
            }
            closeSearchScreen();
        });

        helper.getOffer(pos);
    }

    /**
     * Registers the dialog that itemPunch dismisses before it starts a punch.
     */
    public void setDialog(Dialog alertDialog) {
        this.ci_dialog=alertDialog;
    }


    /**
     * Finds every view by id in whichever layout was inflated; ids missing from that layout leave
     * the field null. Both colour arrays are loaded per holder so onBindViewHolder can cycle
     * colours by position.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder
    {
        TextView  txtdname;
        TextView tvamount,tvtag_ser;
        LinearLayout lladd;
        int[] androidColors;
        int[] singlecolors;
        ImageView ivdish;

        LinearLayout llanim;
        CardView cvitem;

        public DataObjectHolder(View itemView) {
            super(itemView);
            txtdname = (TextView) itemView.findViewById(R.id.tvdishname);
            tvamount= itemView.findViewById(R.id.tvamount);
            tvtag_ser=(TextView) itemView.findViewById(R.id.tvtag_ser);
            lladd = (LinearLayout) itemView.findViewById(R.id.lladd);
            androidColors = itemView.getResources().getIntArray(R.array.androidcolors);
            singlecolors = itemView.getResources().getIntArray(R.array.singlecolor);
            ivdish=itemView.findViewById(R.id.ivdish);

            llanim= itemView.findViewById(R.id.llanim);
            cvitem=itemView.findViewById(R.id.cvitem);



        }
    }
}
