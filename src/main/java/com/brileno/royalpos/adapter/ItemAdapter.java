/*
 * Shows the cart lines held in the shared static list AppConst.dishorederlist as RecyclerView
 * rows, with plus and minus buttons and a full edit dialog for each line. A row tap opens the edit
 * dialog at once, or, for a batch-tracked line, first fetches batches from the server and opens a
 * BatchDialog whose chosen quantity then feeds updateQty or displayDetail. displayDetail builds a
 * new DishOrderPojo from the dialog's fields (quantity, open price, weight or amount, modifiers,
 * discount, complimentary toggle, comments and note) and writes it into the shared list at the
 * same position. Every change ends in CEDScreen, which reruns tax and offer handling and posts an
 * "updateCartItem" event. Dialog state lives in adapter fields and in AppConst.vlist, vidlist and
 * mList, and displayDetail resets all of them each time it opens, so they describe only the latest
 * dialog.
 */
package com.brileno.royalpos.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.brileno.royalpos.HomeActivity;
import com.brileno.royalpos.OrderScreen;
import com.brileno.royalpos.PlaceOrder;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.database.DBItemComment;
import com.brileno.royalpos.database.DBUnit;
import com.brileno.royalpos.dialog.CustomDialog;
import com.brileno.royalpos.dialog.CustomNoteDialog;
import com.brileno.royalpos.dialog.CustomTextDialog;
import com.brileno.royalpos.dialog.ItemCommentDialog;
import com.brileno.royalpos.dialog.PinLoginDialog;
import com.brileno.royalpos.dialog.QtyDialog;
import com.brileno.royalpos.dialog.placeorder.BatchDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.helper.ItemHelper;
import com.brileno.royalpos.helper.OfferHelper;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.ExpiryStockPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Modifier_cat;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.model.UnitPojo;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.ui.chips.ChipListener;
import com.brileno.royalpos.ui.chips.FlowLayout;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.CuisineDishAPI;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One adapter-wide set of dialog fields serves every row. Rows are read through dishorederlist,
 * while updateQty and the save handler write through AppConst.dishorederlist; both name the same
 * list unless AppConst.dishorederlist is later given a new list.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ContentViewHolder> {
    String TAG = ItemAdapter.class.getSimpleName();
    Context mcontext;
    PrintFormat pf;
    /**
     * Set in the constructor to the same list object as AppConst.dishorederlist; getItemCount and
     * onBindViewHolder read through this reference.
     */
    List<DishOrderPojo> dishorederlist;
    /**
     * Holds the most recently inflated row view; each onCreateViewHolder call overwrites it.
     */
    View view;
    Boolean ismob;
    ItemCommentDialog itemCommentDialog;
    Typeface fontregular;
    /**
     * Holds the most recently created holder; each onCreateViewHolder call overwrites it.
     */
    ContentViewHolder contentviewholder;
    String selectedid = "";
    /**
     * Unit picked for a weight-sold line. displayDetail first loads it from the saved line, weCal
     * rewrites it as the user types, and the save handler stores it on the new line and uses it to
     * find the short unit name.
     */
    String unit_id = "", unit_name = "";
    /**
     * True while the weight dialog is in weight-entry mode. The keypad buttons append to the
     * weight field when true and to the amount field when false, and the save handler then reads
     * either the typed weight with the computed price or the typed amount with the computed
     * weight.
     */
    Boolean isweight = false;
    /**
     * Sum of the TaxData values of the line being edited, built in displayDetail. For values "5"
     * and "12" it becomes 17. With taxtype it is passed to pf.priceCal and to RowListAdapter.
     */
    double tax_per_tot = 0;
    /**
     * The tax_amount string of the last TaxData entry in the line's list, since each loop pass
     * overwrites it.
     */
    String taxtype = "";
    Activity activity;
    /**
     * Quantity shared by the dialog's minus, plus and save handlers; the save handler reads it
     * again from the quantity field before using it.
     */
    long quan;
    /**
     * Comma-separated ids of the item comments chosen for the open line, such as "3,7"; an empty
     * string means none.
     */
    String item_cmt_ids = "";
    /**
     * Set when any modifier of the line has type "Single". The save handler then makes the
     * modifier total the whole unit price instead of adding it to the base price.
     */
    boolean singleExist = false;
    /**
     * Set when any modifier has variation_wise_addons "true"; setPreUI then shows only the
     * categories listed in catIds.
     */
    boolean variationWiseAddOns = false;
    /**
     * Category ids that setPreUI may show while variation-wise add-ons are active. They grow as
     * modifiers are selected and shrink as they are deselected.
     */
    List<String> catIds = new ArrayList<>();
    /**
     * Pre ids in the same order as the line's getPre() list, so that an index found here also
     * indexes getPre() in onUnSelect.
     */
    List<String> prefId = new ArrayList<>();
    /**
     * Category ids in AppConst.mList order, filled by setPreUI, so an index found here is used as
     * an index into AppConst.mList.
     */
    List<String> mCatIds = new ArrayList<>();

    public ItemAdapter(Context context, Activity activity) {
        // Creates the shared lists only when they are still null, so a cart already built
        // elsewhere is kept and the list taken below is never null.
        if (AppConst.dishorederlist == null) {
            AppConst.dishorederlist = new ArrayList<>();
        }

        if (AppConst.selidlist == null) {
            AppConst.selidlist = new ArrayList<>();
        }
        this.dishorederlist = AppConst.dishorederlist;
        this.mcontext = context;
        this.activity = activity;
        pf = new PrintFormat(context);
        // The font and the portrait flag are read once here; ismob later makes setPreUI put one
        // modifier category per row instead of two.
        fontregular = AppConst.font_regular(mcontext);
        ismob = AppConst.isPortrait(mcontext);
    }

    @NonNull
    @Override
    public ContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates a new row and also keeps it and its holder in the view and contentviewholder
        // fields.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item_row, parent, false);
        contentviewholder = new ContentViewHolder(view);
        return contentviewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull ContentViewHolder holder, int position1) {
        // The position is taken from the holder, and the listeners below capture this value, so
        // they act on the index the row had when it was bound.
        int position = holder.getBindingAdapterPosition();
        DishOrderPojo model = dishorederlist.get(position);

        DBDishes dbDishes = new DBDishes(mcontext);
        // The line's full dish record, read from the local database by dish id; it supplies the
        // fallback image and the stock figures below.
        DishPojo dishPojo = dbDishes.getDishData(model.getDishid(), mcontext, PlaceOrder.action);

        String dishName = model.getDishname();
        // Name building: "Tea" with changename "Masala" shows "Tea (Masala)"; if sold_by is any
        // value other than "each", weight 1.5 and sort name "kg" make it "Tea (Masala) X 1.5 kg".
        if (model.getChangename() != null && !model.getChangename().isEmpty()) {
            Log.d("Dishname---", model.getChangename());
            dishName += " (" + model.getChangename() + ")";
        }

        if (model.getSold_by() != null && !model.getSold_by().equals("each")) {
            dishName += " X " + model.getWeight() + " " + model.getSort_nm();
        }
        holder.txtdishname.setText(dishName);

        // The second line shows the modifier summary first, then the package name if there is no
        // summary, and is hidden when both are blank.
        if (model.getPrenm() != null && !model.getPrenm().trim().isEmpty()) {
            holder.tvpref.setVisibility(View.VISIBLE);
            holder.tvpref.setText(model.getPrenm());
        } else if (model.getPackname() != null && !model.getPackname().trim().isEmpty()) {
            holder.tvpref.setVisibility(View.VISIBLE);
            holder.tvpref.setText(model.getPackname());
        } else {
            holder.tvpref.setVisibility(View.GONE);
        }

        // The quantity text shown here is also what the plus, minus and batch handlers parse as
        // the current quantity.
        holder.tvqty.setText(model.getQty());

        // The savings label appears only for a positive total discount. An offer JSON whose type
        // is "membership_card_wise" hides it again, and offer text that is not valid JSON is
        // ignored, leaving the label shown.
        if (model.getTot_disc() != null && !model.getTot_disc().trim().isEmpty() && Double.parseDouble(model.getTot_disc()) > 0) {
            holder.tvdiscount.setVisibility(View.VISIBLE);
            holder.tvdiscount.setText(mcontext.getString(R.string.txt_save) + ": " + AppConst.currency + " " +
                    pf.setFormat(model.getTot_disc()));
            if (model.getOffer() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(model.getOffer());
                    if (jsonObject.has("type")) {
                        if (jsonObject.getString("type").equals("membership_card_wise"))
                            holder.tvdiscount.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                }
            }
        } else {
            holder.tvdiscount.setVisibility(View.GONE);
        }

        // When M.isPriceWT returns true and the line has a pre-tax price, that price is shown;
        // otherwise the line price is shown.
        if (M.isPriceWT(mcontext) && model.getPrice_without_tax() != null) {
            holder.tvprice.setText(AppConst.currency + " " + pf.setFormat(model.getPrice_without_tax()));
        } else {
            holder.tvprice.setText(AppConst.currency + " " + pf.setFormat(model.getPrice()));
        }
        holder.tvprice.setTypeface(fontregular);

        // The image comes from the line's own path, or from the dish record when that is empty.
        // Only the last path segment is looked up in AppConst.item_img_dir, so
        // "uploads/items/tea.png" becomes item_img_dir + "tea.png".
        if (M.isCustomAllow(M.key_cart_itemimg, mcontext)) {
            String dish_image = "";
            if (model.getDishimage() != null && !model.getDishimage().isEmpty()) {
                dish_image = model.getDishimage();
            } else {
                dish_image = dishPojo.getDishimage();
            }
            if (dish_image != null && !dish_image.isEmpty()) {
                String imgnm[] = dish_image.split("/");
                File file = new File(AppConst.item_img_dir + imgnm[imgnm.length - 1]);
                if (file.exists())
                    Picasso.get().load(file).into(holder.ivitem);
                else {
                    // When the file is missing, the pending Picasso load is cancelled and the
                    // drawable cleared, so a recycled row does not keep showing the previous
                    // line's picture.
                    Picasso.get().cancelRequest(holder.ivitem);
                    holder.ivitem.setImageDrawable(null);
                }
                holder.flimg.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the image space when images are enabled but the line has none,
                // while GONE below removes the space when images are turned off.
                holder.flimg.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.flimg.setVisibility(View.GONE);
        }

        // Stock starts hidden on every bind, because holders are reused, and is shown only for
        // dishes whose composite_item_track_stock is "true".
        holder.tvstock.setVisibility(View.GONE);
        if (dishPojo.getComposite_item_track_stock() != null && dishPojo.getComposite_item_track_stock().equalsIgnoreCase("true")) {
            if (model.getSold_by() != null && model.getSold_by().equals("weight")) {
                // Weight-sold stock is rounded to three decimals with the "#.###" pattern and
                // labelled in the used unit.
                double cstock = AppConst.setdecimalfmt1(Double.parseDouble(dishPojo.getIn_stock()), "#.###");
                holder.tvstock.setText(mcontext.getString(R.string.current_stock) + ":" + cstock + " " + dishPojo.getUsed_unit_name());
                // When purchased and used units differ and a conversion row exists, the stock is
                // divided by used_unit and shown in the purchased unit. For example, in_stock 2500
                // with used_unit 1000 shows 2.5.
                if (model.getPurchased_unit_id() != null && model.getUsed_unit_id() != null && !model.getPurchased_unit_id().equals(model.getUsed_unit_id())) {
                    DBUnit dbUnit = new DBUnit(mcontext);
                    UnitPojo unitPojo = dbUnit.getUnitInfo(model.getPurchased_unit_id(), model.getUsed_unit_id(), mcontext);
                    if (unitPojo != null) {
                        double conv_stock = AppConst.setdecimalfmt1(Double.parseDouble(dishPojo.getIn_stock()) / Double.parseDouble(unitPojo.getUsed_unit()), "#.###");
                        holder.tvstock.setText(mcontext.getString(R.string.current_stock) + ":" + conv_stock + " " + dishPojo.getPurchased_unit_name());
                    }
                }
            } else {
                holder.tvstock.setText(mcontext.getString(R.string.current_stock) + ":" + dishPojo.getIn_stock());
            }
            holder.tvstock.setVisibility(View.VISIBLE);
        }

        holder.llitem.setOnClickListener(view -> {
            if (model.getBatch_id() != null && !model.getBatch_id().isEmpty()) {
                // For a batch line the current quantity becomes the batch dialog's prefill, and
                // "itemupdate" makes the chosen quantity open the edit dialog instead of changing
                // the row directly.
                getBatch(position, model, Long.parseLong(holder.tvqty.getText().toString()), "itemupdate");
            } else {
                displayDetail(model, position, null);
            }
        });

        // A tap on the image acts as a tap on the row.
        holder.flimg.setOnClickListener(v -> holder.llitem.performClick());

        holder.tvinc.setOnClickListener(view -> {
            if (model.getBatch_id() != null && !model.getBatch_id().isEmpty()) {
                // A batch line's plus button goes through the batch dialog, and the quantity it
                // returns is applied through updateQty.
                getBatch(position, model, Long.parseLong(holder.tvqty.getText().toString()), "qtyupdate");
            } else {
                // The max_qty limit applies only to lines that already carry an order detail id;
                // -1 means no limit. With max_qty 3 and quantity 3, the tap changes nothing.
                int maxQty = -1;
                if (model.getOrderdetailid() != null && model.getMax_qty() != null && !model.getMax_qty().isEmpty()) {
                    maxQty = Integer.parseInt(model.getMax_qty());
                }
                long quan = Long.parseLong(holder.tvqty.getText().toString());
                if (maxQty == -1 || maxQty > quan) {
                    quan += 1;
                    // The quantity text is updated before updateQty, so a quick second tap reads
                    // the new value.
                    holder.tvqty.setText(String.valueOf(quan));
                    updateQty(position, model, quan);
                }
            }

        });

        // Minus never goes below 1: at quantity 1 it removes the line through CEDScreen. Unlike
        // plus, it does not open the batch dialog for batch lines.
        holder.tvdec.setOnClickListener(view -> {
            long quan = Long.parseLong(holder.tvqty.getText().toString());
            if (quan == 1) {
                CEDScreen("remove", position);
            } else {
                quan -= 1;
                holder.tvqty.setText(String.valueOf(quan));
                updateQty(position, model, quan);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dishorederlist.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Recomputes a line's discount and modifier totals for a new quantity and then stores it. A
     * fixed per-unit discount is multiplied by the quantity and capped at quantity times price, or
     * times the pre-tax price when the discount_price_without_tax option is allowed. For example,
     * a discount of 150 on a price of 100 at quantity 2 gives 300, which is capped at 200.
     */
    public void updateQty(int position, DishOrderPojo model, Long quan) {
        if (model.getDiscount() != null && !model.getDiscount().trim().isEmpty()) {
            double discount = quan * Double.parseDouble(model.getDiscount());
            double price = quan * Double.parseDouble(model.getPrice());
            if (M.isCustomAllow(M.discount_price_without_tax, mcontext)) {
                price = quan * Double.parseDouble(model.getPrice_without_tax());
            }
            if (discount > price) {
                model.setTot_disc(pf.setFormat(String.valueOf(price)));
            } else {
                model.setTot_disc(pf.setFormat(String.valueOf(discount)));
            }
        } else if (model.getDis_per() != null && !model.getDis_per().trim().isEmpty()) {
            // A percentage discount is worked out per unit and then multiplied. For example, 10
            // percent of 100 is 10 per unit, and quantity 3 gives a total of 30.
            double dis_per = Double.parseDouble(model.getDis_per());
            double dis_amt = Double.parseDouble(model.getPrice()) * dis_per / 100;
            if (M.isCustomAllow(M.discount_price_without_tax, mcontext)) {
                dis_amt = Double.parseDouble(model.getPrice_without_tax()) * dis_per / 100;
            }
            double tot_disc = quan * dis_amt;
            model.setTot_disc(pf.setFormat(String.valueOf(tot_disc)));
        }
        // Modifier quantities are stored as line totals. A total that divides evenly by the old
        // quantity is turned into a per-unit count, then multiplied by the new quantity. For
        // example, old quantity 2 and Cheese 4 give 2 per unit, and new quantity 3 gives "6 X
        // Cheese"; a total of 3 at old quantity 2 is taken as per-unit, giving 9.
        if (model.getVarPojoList() != null && !model.getVarPojoList().isEmpty()) {
            List<VarPojo> list = new ArrayList<>();
            String prenm = "";
            for (VarPojo varPojo : model.getVarPojoList()) {
                long mqty = Long.parseLong(varPojo.getQuantity());
                // model.getQty() still holds the old quantity here because setQty runs only after
                // this loop. It must not be zero, since the remainder by zero throws
                // ArithmeticException.
                if (mqty % Long.parseLong(model.getQty()) == 0) {
                    mqty = mqty / Long.parseLong(model.getQty());
                }
                long cqty = mqty * quan;
                if (prenm.trim().isEmpty()) {
                    prenm = cqty + " X " + varPojo.getName();
                } else {
                    prenm = prenm + "," + cqty + " X " + varPojo.getName();
                }
                varPojo.setQuantity(String.valueOf(cqty));
                list.add(varPojo);
            }
            model.setPrenm(prenm);
            model.setVarPojoList(list);
        } else {
            // A line without modifiers gets an empty summary and an empty list, so the row's
            // second line falls back to the package name or hides.
            model.setPrenm("");
            model.setVarPojoList(new ArrayList<>());
        }

        model.setQty(String.valueOf(quan));
        // The changed line is written into the shared list and then passed to CEDScreen for tax
        // and offer recalculation.
        AppConst.dishorederlist.set(position, model);
        CEDScreen("updateqty", position);
    }

    private void getBatch(int position, DishOrderPojo model, Long quan, String act) {
        // With no connection the method does nothing at all, so the tap has no visible effect.
        ConnectionDetector cd = new ConnectionDetector(mcontext);
        Boolean isInternetPresent = cd.isConnectingToInternet();

        if (isInternetPresent) {
            // The loading dialog is hidden in both callbacks, including a non-successful response,
            // which otherwise shows nothing.
            M.showLoadingDialog(mcontext);
            CuisineDishAPI cuisineDishAPI = APIServiceHeader.createService(mcontext, CuisineDishAPI.class);
            Call<List<ExpiryStockPojo>> expiryStockPojo_call = cuisineDishAPI.getItemBatch(
                    M.getRestID(mcontext),
                    M.getRestUniqueID(mcontext),
                    model.getDishid()
            );
            expiryStockPojo_call.enqueue(new Callback<List<ExpiryStockPojo>>() {
                @Override
                public void onResponse(Call<List<ExpiryStockPojo>> call, Response<List<ExpiryStockPojo>> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        List<ExpiryStockPojo> arrlist = response.body();
                        if (arrlist != null && !arrlist.isEmpty()) {

                            // Only server entries whose item_id equals the line's batch_id are
                            // offered. An empty filtered list still opens the dialog; only an
                            // empty or null response shows the "Batch not found" toast.
                            List<ExpiryStockPojo> filterlist = new ArrayList<>();
                            for (ExpiryStockPojo expiryStockPojo : arrlist) {
                                if (expiryStockPojo.getItem_id().equals(model.getBatch_id())) {
                                    filterlist.add(expiryStockPojo);
                                }
                            }

                            BatchDialog dialog = new BatchDialog(mcontext, activity, model.getDishname(), filterlist, model.getOffer());
                            dialog.setPreFill(String.valueOf(quan), model.getBatch_id());
                            dialog.setOnDismissListener(dialog1 -> {
                                // The dialog result is split on "/", and only its first part is
                                // used as the quantity, so "3/..." gives 3. A null result, meaning
                                // the dialog closed without a choice, changes nothing.
                                if (dialog.result != null) {
                                    String[] str = dialog.result.split("/");
                                    if (act.equals("qtyupdate")) {
                                        updateQty(position, model, Long.parseLong(str[0]));
                                    } else {
                                        displayDetail(model, position, str[0]);
                                    }
                                }
                            });
                            dialog.show();
                        } else {
                            Toast.makeText(mcontext, "Batch not found", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<ExpiryStockPojo>> t, Throwable e) {
                    M.hideLoadingDialog();
                }
            });
        }
    }

    /**
     * Builds and shows the full edit dialog for one line; its save button replaces the line at
     * position with a newly built DishOrderPojo. When etqty is given (a batch choice), it
     * pre-fills the quantity and hides the plus button.
     */
    public void displayDetail(DishOrderPojo model, int position, String etqty) {
        // Every dialog field is reset first because these values are adapter fields that outlive
        // the previous dialog.
        unit_id = "";
        unit_name = "";
        selectedid = "";
        tax_per_tot = 0;
        taxtype = "";
        singleExist = false;
        variationWiseAddOns = false;
        catIds.clear();
        prefId.clear();
        mCatIds.clear();
        // New list objects are assigned, so anything still holding the previous dialog's lists no
        // longer shares them with this one.
        AppConst.vlist = new ArrayList<>();
        AppConst.vidlist = new ArrayList<>();
        AppConst.mList = new ArrayList<>();

        AppConst.vlist.clear();
        AppConst.vidlist.clear();
        AppConst.mList.clear();

        // A full-screen theme dialog with no title bar; the soft keyboard starts hidden.
        final Dialog dialog = new Dialog(mcontext, android.R.style.Theme_Black);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        DimenHelper dimenHelper = new DimenHelper();

        LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog.setContentView(inflater.inflate(R.layout.dialog_update_dish_detail, null));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        LinearLayout llmain = dialog.findViewById(R.id.llmain);
        // The main panel width is bounded by the minimum and maximum values DimenHelper gives for
        // this activity.
        llmain.setMinimumWidth(dimenHelper.getWidth(activity, mcontext, "min"));
        llmain.setLayoutParams(new LinearLayout.LayoutParams(dimenHelper.getWidth(activity, mcontext, "max"), ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tvheading = dialog.findViewById(R.id.tvheading);
        EditText edtqty = dialog.findViewById(R.id.edtqty);
        // The quantity, note, price and discount fields are not focusable, so their text arrives
        // only from the pop-up dialogs opened by their click handlers.
        edtqty.setFocusable(false);
        EditText et_note = dialog.findViewById(R.id.etnote);
        et_note.setTypeface(AppConst.font_regular(mcontext));
        et_note.setFocusable(false);

        ImageView imgdinc = dialog.findViewById(R.id.imgdinc);
        ImageView imgddec = dialog.findViewById(R.id.imgddec);

        Button btnsave = dialog.findViewById(R.id.btnsave);
        btnsave.setTypeface(AppConst.font_regular(mcontext));

        Button btnremove = dialog.findViewById(R.id.btnremove);
        btnremove.setTypeface(AppConst.font_regular(mcontext));

        Button btnkeypad = dialog.findViewById(R.id.btnkeypad);
        btnkeypad.setTypeface(AppConst.font_regular(mcontext));

        TextView tvcmt = dialog.findViewById(R.id.tvcmt);
        TextView tvtrailing = dialog.findViewById(R.id.tvtrailing);

        LinearLayout llmodifier = dialog.findViewById(R.id.llmodifier);
        LinearLayout llweighttype = dialog.findViewById(R.id.llweighttype);
        LinearLayout llcomp = dialog.findViewById(R.id.llcomp);
        LinearLayout lldiscount = dialog.findViewById(R.id.lldiscount);
        // The discount panel's tag holds the selected chip index as a string, and "-1" means no
        // chip; the save handler and PIN check read it.
        lldiscount.setTag("-1");
        LinearLayout llcmt = dialog.findViewById(R.id.llcmt);

        // For one fixed brand id, the complimentary and discount sections are hidden from the
        // start.
        if (M.getBrandId(mcontext).equals("schmi194")) {
            llcomp.setVisibility(View.GONE);
            lldiscount.setVisibility(View.GONE);
        }

        ToggleButton tb = dialog.findViewById(R.id.tb);
        ScrollView sv = dialog.findViewById(R.id.sv);
        llmodifier.setOrientation(LinearLayout.VERTICAL);

        ImageView ivclose = dialog.findViewById(R.id.ivclose);

        TextView tvweight = dialog.findViewById(R.id.tvweight);
        TextView tvprice = dialog.findViewById(R.id.tvprice);
        TextView tvpriceamount = dialog.findViewById(R.id.tvpriceamount);
        TextView tvcntweight = dialog.findViewById(R.id.tvcntweight);
        TextView tvpurchase = dialog.findViewById(R.id.tvpurchase);
        tvpurchase.setText(model.getPurchased_unit_name());
        TextView tvused = dialog.findViewById(R.id.tvused);
        tvused.setText(model.getUsed_unit_name());
        EditText etweight = dialog.findViewById(R.id.etweight);
        etweight.setTypeface(AppConst.font_regular(mcontext));
        EditText etamount = dialog.findViewById(R.id.etamount);
        etamount.setTypeface(AppConst.font_regular(mcontext));
        Button buttonSeven = dialog.findViewById(R.id.buttonSeven);
        Button buttonEight = dialog.findViewById(R.id.buttonEight);
        Button buttonNine = dialog.findViewById(R.id.buttonNine);
        Button buttonFour = dialog.findViewById(R.id.buttonFour);
        Button buttonFive = dialog.findViewById(R.id.buttonFive);
        Button buttonSix = dialog.findViewById(R.id.buttonSix);
        Button buttonOne = dialog.findViewById(R.id.buttonOne);
        Button buttonTwo = dialog.findViewById(R.id.buttonTwo);
        Button buttonThree = dialog.findViewById(R.id.buttonThree);
        Button buttonClear = dialog.findViewById(R.id.buttonClear);
        Button buttonZero = dialog.findViewById(R.id.buttonZero);
        Button buttonEqual = dialog.findViewById(R.id.buttonEqual);
        // The keypad's equals button is relabelled and used as the decimal point.
        buttonEqual.setText(".");
        LinearLayout llweight = dialog.findViewById(R.id.llweight);
        LinearLayout llprice = dialog.findViewById(R.id.llprice);

        TextInputLayout llchangeprice = dialog.findViewById(R.id.llchangeprice);
        llchangeprice.setTypeface(AppConst.font_regular(mcontext));
        EditText etchangeprice = dialog.findViewById(R.id.etchangeprice);
        etchangeprice.setTypeface(fontregular);
        etchangeprice.setFocusable(false);

        ChipCloud cc = (ChipCloud) dialog.findViewById(R.id.cc_disc);
        EditText etdiscount = dialog.findViewById(R.id.etdiscount);
        etdiscount.setTypeface(fontregular);
        etdiscount.setFocusable(false);
        EditText etdisamt = dialog.findViewById(R.id.etdisamt);
        etdisamt.setTypeface(AppConst.font_regular(mcontext));
        etdisamt.setFocusable(false);
        RadioButton rbper = dialog.findViewById(R.id.rbper);
        rbper.setTypeface(AppConst.font_regular(mcontext));
        RadioButton rbamount = dialog.findViewById(R.id.rbamount);
        rbamount.setTypeface(AppConst.font_regular(mcontext));
        LinearLayout lldisPer = dialog.findViewById(R.id.lldis_per);
        // The percentage chips stay hidden until the percentage radio button is checked.
        lldisPer.setVisibility(View.GONE);


        EditText etchangename = dialog.findViewById(R.id.etchangename);
        etchangename.setTypeface(AppConst.font_regular(mcontext));
        TextInputLayout txtchangename = dialog.findViewById(R.id.txtchangename);
        txtchangename.setTypeface(AppConst.font_regular(mcontext));

        DBDishes dbDishes = new DBDishes(mcontext);
        DishPojo dishPojo = dbDishes.getDishData(model.getDishid(), mcontext, PlaceOrder.action);

        // model.getAllow_open_price() must not be null here, since equals is called on it
        // directly.
        if (model.getAllow_open_price().equals("true")) {
            llchangeprice.setVisibility(View.VISIBLE);
            etchangeprice.setText(model.getPrice());
            // For weight-sold lines the field shows the per-unit price, pre-tax or taxed depending
            // on M.isPriceWT, and its hint names the purchased unit.
            if (model.getSold_by().equals("weight")) {
                llchangeprice.setHint(mcontext.getString(R.string.change_price_per_qty) + "/" + model.getPurchased_unit_name());
                if (M.isPriceWT(mcontext)) {
                    etchangeprice.setText(model.getPriceper_without_tax());
                } else {
                    etchangeprice.setText(model.getPriceperdish());
                }
                // The unit conversion is loaded once here and captured by the watcher below.
                UnitPojo unitPojo = new DBUnit(mcontext).getUnitInfo(model.getPurchased_unit_id(), model.getUsed_unit_id(), mcontext);
                etchangeprice.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each edit first restores the per-unit prices and tax from the dish
                        // record, then replaces them with the pf.priceCal split of the typed
                        // price. Clearing the field or typing "." therefore returns to the
                        // catalogue price, and a parse or JSON failure keeps the catalogue values.
                        String pt = etchangeprice.getText().toString();
                        model.setPriceperdish(dishPojo.getPrice());
                        model.setPriceper_without_tax(dishPojo.getPrice_without_tax());
                        model.setTax_amt(dishPojo.getTax_amt());
                        if (!pt.isEmpty() && !pt.equals(".")) {
                            try {
                                double pr = Double.parseDouble(pt);
                                JSONObject jsonObject = pf.priceCal(taxtype, tax_per_tot, pr);
                                model.setPriceperdish(String.valueOf(jsonObject.getDouble("cal_price")));
                                model.setPriceper_without_tax(String.valueOf(jsonObject.getDouble("cal_price_without_tax")));
                                model.setTax_amt(String.valueOf(jsonObject.getDouble("cal_tax")));
                            } catch (Exception ignored) {
                            }
                        }
                        // The weight or amount totals are recalculated in whichever entry mode is
                        // currently visible, so the shown amount follows the new unit price.
                        weCal(llweight.getVisibility() == View.VISIBLE, tvpurchase, etweight, model, unitPojo, tvpriceamount, llprice, etamount, tvcntweight);
                    }
                });
            }
            // The typed value is copied back only when the pop-up reports an update, and that
            // setText runs the watcher above.
            etchangeprice.setOnClickListener(v1 -> {

                CustomDialog customDialog = new CustomDialog(mcontext, activity,
                        mcontext.getString(R.string.change_price_per_qty),
                        etchangeprice.getText().toString(), llchangeprice.getHint().toString());
                customDialog.setOnDismissListener(dialog1 -> {
                    if (customDialog.isUpdate) {
                        etchangeprice.setText(customDialog.etprice.getText().toString());
                    }
                });
                customDialog.show();

            });
        } else {
            llchangeprice.setVisibility(View.GONE);
        }

        // The per-unit price from before any edit is kept here to decide the complimentary
        // toggle's starting state further down.
        double priceperdish = Double.parseDouble(model.getPriceperdish());
        String d_id = model.getDishid();
        String d_name = model.getDishname();
        String d_price = model.getPrice();
        String pre_flag = model.getPreflag();
        String fulldsnote = model.getDish_comment();

        // Renaming is offered only when the dish record's allow_open_dish_name is exactly "true".
        if (dishPojo.getAllow_open_dish_name() != null && !dishPojo.getAllow_open_dish_name().isEmpty()) {
            if (dishPojo.getAllow_open_dish_name().equals("true")) {
                txtchangename.setVisibility(View.VISIBLE);
                if (model.getChangename() != null && !model.getChangename().isEmpty()) {
                    etchangename.setText(model.getChangename());
                }
                etchangename.setOnClickListener(v12 -> {
                    // The context is cast to HomeActivity here, so this click handler needs the
                    // adapter to be created with that activity.
                    CustomTextDialog customTextDialog = new CustomTextDialog(mcontext, (HomeActivity) mcontext,
                            etchangename.getText().toString(), mcontext.getString(R.string.item_name));
                    customTextDialog.setOnDismissListener(dialog12 -> {
                        if (customTextDialog.isUpdate) {
                            etchangename.setText(customTextDialog.ettxt.getText().toString());
                        }
                    });
                    customTextDialog.show();

                });
            } else {
                txtchangename.setVisibility(View.GONE);
            }
        } else {
            txtchangename.setVisibility(View.GONE);
        }

        tvheading.setText(d_name);
        // The header price shows the line's per-unit price, pre-tax or taxed depending on
        // M.isPriceWT.
        if (M.isPriceWT(mcontext)) {
            tvtrailing.setText(AppConst.currency + " " + pf.setFormat(model.getPriceper_without_tax()));
        } else {
            tvtrailing.setText(AppConst.currency + " " + pf.setFormat(model.getPriceperdish()));
        }

        // Tax values are parsed as floats and summed into tax_per_tot; the tax type is taken from
        // the last entry in the list.
        if (model.getTax_data() != null && !model.getTax_data().isEmpty()) {
            for (TaxData taxData : model.getTax_data()) {
                tax_per_tot += Float.parseFloat(taxData.getValue());
                taxtype = taxData.getTax_amount();
            }
        }
        // A quantity returned by the batch dialog takes priority over the saved quantity.
        edtqty.setText(etqty != null ? etqty : model.getQty());

        DBItemComment dbItemComment = new DBItemComment(mcontext);
        int ccount = dbItemComment.getCount();
        item_cmt_ids = "";
        // The comment picker row appears only when the comment table has entries.
        if (ccount > 0) {
            llcmt.setVisibility(View.VISIBLE);
        }
        // The saved note holds the free note with comment names appended after a comma. The names
        // are stripped here to recover the free note; for example, "extra hot,No onion" with
        // comment "No onion" becomes "extra hot," and then "extra hot".
        if (model.getItem_cmt_id() != null && !model.getItem_cmt_id().isEmpty()) {
            item_cmt_ids = model.getItem_cmt_id();
            if (item_cmt_ids != null && !item_cmt_ids.isEmpty()) {
                String comments = dbItemComment.getComments(item_cmt_ids);
                tvcmt.setText(mcontext.getString(R.string.selected_comment) + ": " + comments);
                fulldsnote = fulldsnote.replace(comments, "");
                if (fulldsnote.endsWith(",")) {
                    fulldsnote = fulldsnote.substring(0, fulldsnote.length() - 1);
                }
            } else {
                tvcmt.setText(mcontext.getString(R.string.comment));
            }
        }
        if (fulldsnote != null) {
            et_note.setText(fulldsnote);
        }

        tvcmt.setOnClickListener(v -> {
            // The picker opens with the currently chosen ids pre-selected, split from the
            // comma-separated string.
            ArrayList<String> preSelected = new ArrayList<>();
            if (item_cmt_ids != null && !item_cmt_ids.isEmpty()) {
                preSelected = new ArrayList<>(Arrays.asList(item_cmt_ids.split(",")));
            }
            itemCommentDialog = new ItemCommentDialog(mcontext, preSelected,
                    v12 -> {
                        if (itemCommentDialog.selList != null && !itemCommentDialog.selList.isEmpty()) {
                            // The confirmed selection is joined back into comma-separated ids, and
                            // an empty selection clears them.
                            item_cmt_ids = TextUtils.join(",", itemCommentDialog.selList);
                        } else {
                            item_cmt_ids = "";
                        }
                        if (item_cmt_ids != null && !item_cmt_ids.isEmpty()) {
                            String comments = dbItemComment.getComments(item_cmt_ids);
                            tvcmt.setText("Selected Comment" + ": " + comments);
                        } else {
                            tvcmt.setText(mcontext.getString(R.string.comment));
                        }
                        itemCommentDialog.dismiss();
                    });
            itemCommentDialog.show();
        });

        // The two radio buttons switch between the percentage chips and the fixed-amount field;
        // only the visible one is read when saving.
        rbamount.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                lldisPer.setVisibility(View.GONE);
                etdisamt.setVisibility(View.VISIBLE);
            }
            etdisamt.setSelection(etdisamt.getText().length());
        });
        rbper.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                lldisPer.setVisibility(View.VISIBLE);
                etdisamt.setVisibility(View.GONE);
            }
        });

        // Caps the discount amount at the item price.
        etdisamt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A missing preflag is treated as "false".
                String pre_flag = model.getPreflag();
                if (model.getPreflag() == null || model.getPreflag().isEmpty()) {
                    pre_flag = "false";
                }
                // The cap applies only to lines sold by "each" with no modifiers. The watcher
                // removes itself before rewriting the text and adds itself back afterwards, so its
                // own setText does not call it again. With price 100, typing 150 leaves 100.0.
                if (model.getSold_by().equals("each") && pre_flag.equals("false")) {
                    etdisamt.removeTextChangedListener(this);
                    if (!etdisamt.getText().toString().trim().isEmpty() && !etdisamt.getText().toString().equals(".")) {
                        double max = Double.parseDouble(model.getPrice());
                        // When the open-price field is visible and filled, its value becomes the
                        // cap in place of the saved price.
                        if (etchangeprice.getVisibility() == View.VISIBLE && !etchangeprice.getText().toString().trim().isEmpty()) {
                            max = Double.parseDouble(etchangeprice.getText().toString());
                        }
                        if (max < Double.parseDouble(etdisamt.getText().toString())) {
                            etdisamt.setText(String.valueOf(max));
                        }
                    }
                    etdisamt.setSelection(etdisamt.getText().length());
                    etdisamt.addTextChangedListener(this);
                }
            }
        });

        // The chip labels; the last one, custom, reveals a free percentage field. The chip index
        // equals the index in this array, and the save handler relies on that.
        String[] dilist = {"5", "10", "20", "25", mcontext.getString(R.string.custom)};
        new ChipCloud.Configure()
                .chipCloud(cc)
                .selectedFontColor(ContextCompat.getColor(mcontext, R.color.white))
                .deselectedFontColor(ContextCompat.getColor(mcontext, R.color.medium_grey))
                .selectTransitionMS(500)
                .deselectTransitionMS(250)
                .mode(ChipCloud.Mode.SINGLE)
                .labels(dilist)
                .typeface(AppConst.font_medium(mcontext))
                .allCaps(true)
                .gravity(FlowLayout.Gravity.LEFT)
                .textSize(mcontext.getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                .verticalSpacing(mcontext.getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                .minHorizontalSpacing(mcontext.getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                .chipListener(new ChipListener() {
                    @Override
                    public void chipSelected(int i) {
                        // The selected index is stored on the discount panel's tag for the save
                        // handler.
                        lldiscount.setTag(String.valueOf(i));

                        if (i == dilist.length - 1) {
                            etdiscount.setVisibility(View.VISIBLE);
                        } else {
                            etdiscount.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void chipDeselected(int i) {
                        lldiscount.setTag("-1");
                    }
                }).build();

        // A saved percentage re-selects its chip when it matches one. "10.00" has a zero fraction,
        // so it is cut to "10" and picks chip index 1. A value like "12.5" matches no chip, so
        // amount mode is filled with tot_disc divided by qty; tot_disc 25 at quantity 2 gives
        // 12.5.
        if (model.getDis_per() != null && !model.getDis_per().isEmpty()) {
            if (Double.parseDouble(model.getDis_per()) != 0) {
                List<String> list = new ArrayList(Arrays.asList(dilist));
                String id = model.getDis_per();
                if (id.contains(".")) {
                    if (Double.parseDouble("0" + id.substring(id.indexOf("."))) == 0) {
                        id = id.substring(0, id.indexOf("."));
                    }
                }
                if (list.contains(id)) {
                    cc.setSelectedChip(list.indexOf(id));
                    rbper.setChecked(true);
                } else {
                    double discount_amount = Double.parseDouble(model.getTot_disc()) / Integer.parseInt(model.getQty());
                    etdisamt.setText(String.valueOf(discount_amount));
                    rbamount.setChecked(true);
                }
            }
        }

        // The dialog's minus button stops at 1 and, unlike the row button, never removes the line.
        imgddec.setOnClickListener(v -> {
            long quan1 = Long.parseLong(edtqty.getText().toString());
            quan = quan1;
            if (quan == 1) {
                quan = 1;
            } else {
                quan -= 1;
                edtqty.setText(String.valueOf(quan));
            }

        });
        // With a batch quantity the plus button is hidden, so the chosen batch quantity can only
        // be lowered here.
        if (etqty == null) {
            imgdinc.setOnClickListener(v -> {
                int maxQty = -1;
                // The plus button uses the same max_qty rule as the row button, limited to lines
                // that already carry an order detail id.
                if (model.getOrderdetailid() != null && model.getMax_qty() != null && !model.getMax_qty().isEmpty()) {
                    maxQty = Integer.parseInt(model.getMax_qty());
                }
                long quan1 = Long.parseLong(edtqty.getText().toString());
                quan = quan1;
                if (maxQty == -1 || maxQty > quan) {
                    quan += 1;
                    edtqty.setText(String.valueOf(quan));
                }
            });
        } else {
            imgdinc.setVisibility(View.INVISIBLE);
        }

        edtqty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty or "0" quantity is replaced by "1". That setText runs the watcher once
                // more, which sees "1" and stops.
                if (edtqty.getText() != null && (edtqty.getText().toString().equalsIgnoreCase("0") || edtqty.getText().toString().trim().isEmpty())) {
                    edtqty.setText("1");
                }
            }
        });
        int finalPosition = position;
        // Remove recalculates through CEDScreen before closing, and any exception is only printed,
        // so the dialog may stay open on failure.
        btnremove.setOnClickListener(v -> {
            try {
                CEDScreen("remove", finalPosition);
                hideKeyboard(dialog);
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        EditText finalEtweight = etweight;
        EditText finalEtamount = etamount;
        EditText finalEtdisamt = etdisamt;
        EditText finalEt_note = et_note;
        // One-element arrays act as changeable flags inside lambdas. discountPin lets the click
        // repeated after a successful PIN skip the check, and varSaved tells the dismiss listener
        // that the modifier quantities were saved.
        boolean[] discountPin = {false};
        boolean[] varSaved = {false};
        btnsave.setOnClickListener(v -> {
            // A manual discount asks the outlet's manual-discount PIN first when that is "enable".
            if (!discountPin[0] && !tb.isChecked()
                    && lldiscount.getVisibility() == View.VISIBLE
                    && ((lldisPer.getVisibility() == View.VISIBLE && lldiscount.getTag() != null && !lldiscount.getTag().toString().equals("-1"))
                    || (etdisamt.getVisibility() == View.VISIBLE && !etdisamt.getText().toString().trim().isEmpty()))
                    && PinLoginDialog.askDiscountPin(mcontext, () -> {
                discountPin[0] = true;
                btnsave.performClick();
            })) return;
            // Every modifier category with fewer selections than its minimum is listed, such as
            // "Size, Crust", and saving is blocked with a toast.
            String miss_required = "";
            if (AppConst.mList != null && !AppConst.mList.isEmpty()) {
                for (Modifier_cat modifier_cat : AppConst.mList) {
                    if (modifier_cat.getTot_sel() < modifier_cat.getMin_selection()) {
                        if (miss_required.isEmpty()) {
                            miss_required = modifier_cat.getCat_name();
                        } else {
                            miss_required += ", " + modifier_cat.getCat_name();
                        }
                    }
                }
            }

            // An open price below the dish's minimum sale amount replaces that list with its own
            // message and also blocks saving.
            if (dishPojo.getAllow_open_price().equals("true") && !etchangeprice.getText().toString().isEmpty() && Double.parseDouble(etchangeprice.getText().toString()) < Double.parseDouble(dishPojo.getMinimum_sale_amt())) {
                miss_required = "Allow minimum price " + dishPojo.getMinimum_sale_amt();
            }

            if (miss_required.isEmpty()) {
                // The new line starts from the dish record's tax and the line's current per-unit
                // prices, which the open-price watcher may already have changed.
                double tax_amt = Double.parseDouble(dishPojo.getTax_amt());
                double amount = Double.parseDouble(model.getPriceperdish());
                double amount_wt = Double.parseDouble(model.getPriceper_without_tax());
                DishOrderPojo dishOrderPojo = new DishOrderPojo();
                dishOrderPojo.setPriceper_without_tax(model.getPriceper_without_tax());
                dishOrderPojo.setPriceperdish(model.getPriceperdish());
                dishOrderPojo.setVarPojoList(new ArrayList<>());
                dishOrderPojo.setPrenm("");
                dishOrderPojo.setPrefid("");
                String dsnote = finalEt_note.getText().toString();
                quan = Long.parseLong(edtqty.getText().toString());
                if (tvheading.getTag() == null) {
                    tvheading.setTag("0");
                }
                // Chosen comment names are appended to the free note after a comma, which is the
                // form the dialog strips again when it reopens.
                if (item_cmt_ids != null && !item_cmt_ids.isEmpty()) {
                    String comments = dbItemComment.getComments(item_cmt_ids);
                    if (dsnote.isEmpty()) {
                        dsnote = comments;
                    } else {
                        dsnote = dsnote + "," + comments;
                    }
                }
                String prefid = "", prenm = "";
                // The list copy is shallow, so setQuantity also changes the VarPojo objects held
                // in AppConst.vlist. Each modifier adds quantity times amount to the unit totals,
                // and its stored quantity becomes per-unit times the line quantity. For example,
                // Cheese 1 at 20 (18 pre-tax) with quantity 3 adds 20 and 18 and is stored as "3 X
                // Cheese".
                if (AppConst.vlist != null && !AppConst.vlist.isEmpty()) {
                    double curr_amt = 0, curr_amt_wt = 0, tot_amt = 0, tot_amt_wt = 0;
                    ArrayList<VarPojo> vlist = new ArrayList<>(AppConst.vlist);
                    for (int i = 0; i < vlist.size(); i++) {
                        VarPojo varPojo = vlist.get(i);
                        curr_amt = Integer.parseInt(varPojo.getQuantity()) * Double.parseDouble(varPojo.getAmount());
                        curr_amt_wt = Integer.parseInt(varPojo.getQuantity()) * Double.parseDouble(varPojo.getAmount_wt());
                        tot_amt += curr_amt;
                        tot_amt_wt += curr_amt_wt;

                        long vlistQty = Integer.parseInt(varPojo.getQuantity());
                        vlistQty = vlistQty * quan;
                        if (prefid.trim().isEmpty()) {
                            prefid = varPojo.getId();
                            prenm = vlistQty + " X " + varPojo.getName();
                        } else {
                            prefid = prefid + "," + varPojo.getId();
                            prenm = prenm + "," + vlistQty + " X " + varPojo.getName();
                        }
                        varPojo.setQuantity(String.valueOf(vlistQty));
                        vlist.set(i, varPojo);
                    }
                    // With a Single modifier the modifier totals become the whole unit price and
                    // tax; otherwise they are added to the base, so a base of 100 plus 20 gives
                    // 120.
                    if (singleExist) {
                        tax_amt = tot_amt - tot_amt_wt;
                        amount = tot_amt;
                        amount_wt = tot_amt_wt;
                    } else {
                        tax_amt += tot_amt - tot_amt_wt;
                        amount += tot_amt;
                        amount_wt += tot_amt_wt;

                    }
                    dishOrderPojo.setVarPojoList(vlist);
                } else {
                    dishOrderPojo.setVarPojoList(new ArrayList<>());
                }
                // Weight mode saves the typed weight with the computed price from tvpriceamount's
                // tag, and amount mode saves the typed amount with the computed weight from
                // tvcntweight's tag.
                if (model.getSold_by().equals("weight")) {
                    String unit_weight = "", price = "";
                    if (isweight) {
                        unit_weight = String.valueOf(finalEtweight.getText());
                        price = String.valueOf(tvpriceamount.getTag());
                    } else {
                        price = String.valueOf(finalEtamount.getText());
                        unit_weight = String.valueOf(tvcntweight.getTag());
                    }

                    DBUnit dbUnit = new DBUnit(mcontext);
                    String isshort_name;
                    isshort_name = "";
                    // The short unit name is looked up for the purchased or used unit, depending
                    // on the chosen unit id, and falls back to unit_name when the lookup gives
                    // null.
                    if (unit_id.equals(model.getPurchased_unit_id())) {
                        isshort_name = dbUnit.getSortName(model.getPurchased_unit_id(), null);
                        if (isshort_name == null && model.getPurchased_unit_id().equals(model.getUsed_unit_id())) {
                            isshort_name = dbUnit.getSortName(null, model.getUsed_unit_id());
                        }
                    } else {
                        isshort_name = dbUnit.getSortName(null, model.getUsed_unit_id());
                    }
                    if (isshort_name == null) {
                        isshort_name = unit_name;
                    }
                    dishOrderPojo.setSort_nm(isshort_name);

                    // The pre-tax total is read from the panel's tag, which the dialog sets on
                    // opening and weCal keeps current, and the tax is the difference between the
                    // two totals.
                    String price_wt = "";
                    if (llprice.getTag() != null) {
                        price_wt = String.valueOf(llprice.getTag());
                    }

                    float weight_tax = Float.parseFloat(price) - Float.parseFloat(price_wt);
                    dishOrderPojo.setWeight(unit_weight);
                    dishOrderPojo.setPrice(pf.setFormat(price));
                    dishOrderPojo.setPrice_without_tax(price_wt);
                    dishOrderPojo.setTax_amt(String.valueOf(weight_tax));
                    dishOrderPojo.setUnitid(unit_id);
                    dishOrderPojo.setUnitname(unit_name);
                } else {
                    dishOrderPojo.setTax_amt(String.valueOf(tax_amt));
                    dishOrderPojo.setPrice(pf.setFormat(String.valueOf(amount)));
                    dishOrderPojo.setPrice_without_tax(String.valueOf(amount_wt));
                    dishOrderPojo.setUnitid("");
                    dishOrderPojo.setUnitname("");
                }

                // For lines not sold by weight, a filled open-price field replaces the amount
                // built above, modifiers included. "." saves zero prices, and any other value is
                // split by pf.priceCal; the per-unit fields then copy the new totals.
                if (!etchangeprice.getText().toString().trim().isEmpty() && !model.getSold_by().equals("weight")) {
                    if (etchangeprice.getText().toString().equalsIgnoreCase(".")) {
                        dishOrderPojo.setTax_amt("0");
                        dishOrderPojo.setPrice("0");
                        dishOrderPojo.setPrice_without_tax("0");
                    } else {
                        double price = Double.parseDouble(etchangeprice.getText().toString());
                        JSONObject jsonObject = pf.priceCal(taxtype, tax_per_tot, price);
                        try {
                            amount = jsonObject.getDouble("cal_price");
                            amount_wt = jsonObject.getDouble("cal_price_without_tax");
                            tax_amt = jsonObject.getDouble("cal_tax");
                        } catch (JSONException e) {
                        }
                        dishOrderPojo.setTax_amt(String.valueOf(tax_amt));
                        dishOrderPojo.setPrice(pf.setFormat(String.valueOf(amount)));
                        dishOrderPojo.setPrice_without_tax(String.valueOf(amount_wt));
                    }
                    dishOrderPojo.setPriceper_without_tax(dishOrderPojo.getPrice_without_tax());
                    dishOrderPojo.setPriceperdish(dishOrderPojo.getPrice());
                } else if (singleExist) {
                    dishOrderPojo.setPriceper_without_tax(dishOrderPojo.getPrice_without_tax());
                    dishOrderPojo.setPriceperdish(dishOrderPojo.getPrice());
                }

                double discount = 0;
                double price = 0;
                // Discount input is read only when the line is not complimentary and the discount
                // panel is visible. The custom chip uses the typed percentage, and the other chips
                // use their labels.
                if (!tb.isChecked() && lldiscount.getVisibility() == View.VISIBLE) {
                    if (lldisPer.getVisibility() == View.VISIBLE && lldiscount.getTag() != null && !lldiscount.getTag().toString().equals("-1")) {
                        int val = Integer.parseInt(lldiscount.getTag().toString());
                        if (val == (dilist.length - 1)) {
                            if (!etdiscount.getText().toString().trim().isEmpty()) {
                                discount = Double.parseDouble(etdiscount.getText().toString());
                            }
                        } else {
                            discount = Double.parseDouble(dilist[val]);
                        }

                    } else if (etdisamt.getVisibility() == View.VISIBLE && !etdisamt.getText().toString().trim().isEmpty()) {
                        // A fixed amount is capped at the unit price, so 150 off a price of 100
                        // becomes 100.
                        price = Double.parseDouble(etdisamt.getText().toString());
                        if (Double.parseDouble(dishOrderPojo.getPrice()) < price) {
                            price = Double.parseDouble(dishOrderPojo.getPrice());
                        }

                    }
                }
                // The complimentary toggle zeroes the price, tax and discount whatever else was
                // entered.
                if (tb.isChecked()) {
                    dishOrderPojo.setTax_amt("0");
                    dishOrderPojo.setPrice("0");
                    dishOrderPojo.setPrice_without_tax("0");
                    dishOrderPojo.setTot_disc("0");
                    dishOrderPojo.setDis_per("0");
                } else if (discount > 0) {
                    double dis_amt = 0;
                    double dis_amt1 = 0;
                    // A percentage discount is taken per unit and then multiplied. For example, 10
                    // percent of 200 is 20, and quantity 3 gives 60; the pre-tax price is used
                    // when the discount_price_without_tax option is allowed.
                    double dis_amount_per = Double.parseDouble(dishOrderPojo.getPrice()) * discount / 100;
                    if (M.isCustomAllow(M.discount_price_without_tax, mcontext)) {
                        dis_amt1 = Double.parseDouble(dishOrderPojo.getPrice_without_tax()) * discount / 100;
                        dis_amt = dis_amt1;
                    } else {
                        dis_amt = dis_amount_per;
                    }
                    double tot_amt = quan * dis_amt;
                    dishOrderPojo.setTot_disc(pf.setFormat(String.valueOf(tot_amt)));
                    dishOrderPojo.setDis_per(String.valueOf(discount));
                } else if (price > 0) {
                    double per = 0;
                    double per_wt = 0;
                    // A fixed amount is also stored as a percentage of the unit price. For
                    // example, 20 off 200 gives 10 percent and a total of quantity times 20.
                    per = (100 * price) / Double.parseDouble(dishOrderPojo.getPrice());
                    if (M.isCustomAllow(M.discount_price_without_tax, mcontext)) {
                        per_wt = (100 * price) / Double.parseDouble(dishOrderPojo.getPrice_without_tax());
                        per = per_wt;
                    }
                    double tot_amt = quan * price;
                    dishOrderPojo.setTot_disc(pf.setFormat(String.valueOf(tot_amt)));
                    dishOrderPojo.setDis_per(String.valueOf(per));
                } else if (model.getDiscount() != null && !model.getDiscount().trim().isEmpty()) {
                    double item_discount = quan * Double.parseDouble(model.getDiscount());
                    double price_discount = quan * Double.parseDouble(dishOrderPojo.getPrice());
                    if (M.isCustomAllow(M.discount_price_without_tax, mcontext)) {
                        price_discount = quan * Double.parseDouble(dishOrderPojo.getPrice_without_tax());
                    }
                    if (item_discount > price_discount) {
                        dishOrderPojo.setTot_disc(pf.setFormat(String.valueOf(price_discount)));
                    } else {
                        dishOrderPojo.setTot_disc(pf.setFormat(String.valueOf(item_discount)));
                    }
                    dishOrderPojo.setDis_per("0");
                }
                if (!prefid.isEmpty()) {
                    // Both strings are built without trailing commas, so this is a guard only.
                    prefid = replace(prefid);
                    prenm = replace(prenm);
                }

                dishOrderPojo.setDishid(d_id);
                dishOrderPojo.setDishname(d_name);
                dishOrderPojo.setSecond_dish_name(model.getSecond_dish_name());

                // The changed name is kept only when the rename field is shown and filled;
                // otherwise it is cleared.
                if (txtchangename.getVisibility() == View.VISIBLE && !etchangename.getText().toString().isEmpty()) {
                    dishOrderPojo.setChangename(etchangename.getText().toString());
                } else {
                    dishOrderPojo.setChangename("");
                }

                dishOrderPojo.setDishimage(model.getDishimage());

                dishOrderPojo.setQty(String.valueOf(quan));
                // The rebuilt line is marked new with status "0"; its order detail id, first
                // cleared here, is set back to the old line's value further down.
                dishOrderPojo.setIsnew(true);
                dishOrderPojo.setStatus("0");
                dishOrderPojo.setPrefid(prefid);
                dishOrderPojo.setPrenm(prenm);
                dishOrderPojo.setOrderdetailid(null);
                dishOrderPojo.setDiscount(model.getDiscount());
                dishOrderPojo.setDish_comment(dsnote);
                dishOrderPojo.setPreflag(model.getPreflag());
                dishOrderPojo.setCusineid(model.getCusineid());
                dishOrderPojo.setPre(model.getPre());
                dishOrderPojo.setInventory_item(model.getInventory_item());
                dishOrderPojo.setSold_by(model.getSold_by());
                dishOrderPojo.setPurchased_unit_id(model.getPurchased_unit_id());
                dishOrderPojo.setPurchased_unit_name(model.getPurchased_unit_name());
                dishOrderPojo.setUsed_unit_id(model.getUsed_unit_id());
                dishOrderPojo.setUsed_unit_name(model.getUsed_unit_name());
                dishOrderPojo.setDefault_sale_weight(model.getDefault_sale_weight());
                dishOrderPojo.setTax_data(model.getTax_data());
                dishOrderPojo.setTot_tax(model.getTot_tax());
                dishOrderPojo.setHsn_no(model.getHsn_no());
                dishOrderPojo.setAllow_open_price(model.getAllow_open_price());
                dishOrderPojo.setPackage_flag(model.getPackage_flag());
                dishOrderPojo.setPackage_item(model.getPackage_item());
                dishOrderPojo.setCombo_flag(model.getCombo_flag());
                dishOrderPojo.setCombo_list(model.getCombo_list());
                dishOrderPojo.setOffer(model.getOffer());
                dishOrderPojo.setItem_type(model.getItem_type());

                dishOrderPojo.setPackage_flag(model.getPackage_flag());

                dishOrderPojo.setService_duration(model.getService_duration());
                dishOrderPojo.setBuffer_duration(model.getBuffer_duration());

                dishOrderPojo.setMrp(model.getMrp());
                dishOrderPojo.setSaving_amt(model.getSaving_amt());

                dishOrderPojo.setItem_cmt_id(item_cmt_ids);

                dishOrderPojo.setOrderdetailid(model.getOrderdetailid());
                // The line is written only while the position is still inside the list, but
                // CEDScreen runs either way.
                if (AppConst.dishorederlist.size() > position) {
                    AppConst.dishorederlist.set(position, dishOrderPojo);
                }
                CEDScreen("update", position);
                hideKeyboard(dialog);
                // The flag is set before dismiss so the dismiss listener does not restore the old
                // modifier quantities.
                varSaved[0] = true;
                dialog.dismiss();
            } else {
                Toast.makeText(mcontext, "Please select from " + miss_required, Toast.LENGTH_SHORT).show();
            }

        });
        et_note.setOnClickListener(v13 -> {
            // The note dialog gets the activity only when the context is HomeActivity or
            // OrderScreen; otherwise it gets null.
            AppCompatActivity context = null;
            if (mcontext instanceof HomeActivity) {
                context = (HomeActivity) mcontext;
            } else if (mcontext instanceof OrderScreen) {
                context = (OrderScreen) mcontext;
            }

            CustomNoteDialog customNoteDialog = new CustomNoteDialog(mcontext, context, finalEt_note.getText().toString());
            customNoteDialog.setOnDismissListener(dialog13 -> {
                if (customNoteDialog.isUpdate) {
                    finalEt_note.setText(customNoteDialog.etnote.getText().toString());
                }
            });
            customNoteDialog.show();

        });

        btnkeypad.setOnClickListener(v12 -> {
            QtyDialog qtyDialog = new QtyDialog(mcontext, model, edtqty.getText().toString());
            qtyDialog.setOnDismissListener(dialog1 -> {
                // An empty keypad result keeps the current quantity, and any other value goes
                // through the quantity watcher's empty-or-zero rule.
                if (!qtyDialog.etqty.getText().toString().isEmpty()) {
                    edtqty.setText(qtyDialog.etqty.getText().toString());
                }
            });
            qtyDialog.show();
        });

        // Both discount fields are edited through the same numeric pop-up and take its value only
        // when it reports an update.
        finalEtdisamt.setOnClickListener(v1 -> {

            CustomDialog customDialog = new CustomDialog(mcontext, activity,
                    mcontext.getString(R.string.txt_discount),
                    finalEtdisamt.getText().toString(),
                    mcontext.getString(R.string.amount));
            customDialog.setOnDismissListener(dialog1 -> {
                if (customDialog.isUpdate) {
                    finalEtdisamt.setText(customDialog.etprice.getText().toString());
                }
            });
            customDialog.show();

        });
        etdiscount.setOnClickListener(v1 -> {

            CustomDialog customDialog = new CustomDialog(mcontext, activity,
                    mcontext.getString(R.string.txt_discount),
                    etdiscount.getText().toString(),
                    mcontext.getString(R.string.txt_per));
            customDialog.setOnDismissListener(dialog1 -> {
                if (customDialog.isUpdate) {
                    etdiscount.setText(customDialog.etprice.getText().toString());
                }
            });
            customDialog.show();
        });


        // The modifier area stays hidden unless the line is a modifier item, and weight lines show
        // the weight panel instead.
        llmodifier.setTag("");
        sv.setVisibility(View.GONE);
        // Weight lines fill both fields from the saved line, and the tags keep the raw saved
        // price, weight and pre-tax price for the mode switches and the save handler. The
        // used-unit chip is hidden when purchased and used units are the same.
        if (model.getSold_by().equals("weight")) {
            llcomp.setVisibility(View.GONE);
            isweight = true;
            sv.setVisibility(View.GONE);
            llweighttype.setVisibility(View.VISIBLE);
            llmodifier.setVisibility(View.GONE);
            finalEtweight.setText(model.getWeight());
            finalEtweight.setSelection(finalEtweight.getText().length());

            finalEtamount.setText(model.getPrice());
            finalEtamount.setSelection(finalEtamount.getText().length());
            tvtrailing.setVisibility(View.GONE);
            if (M.isPriceWT(mcontext)) {
                tvpriceamount.setText(mcontext.getString(R.string.txt_amount) + " : " + AppConst.currency + " " +
                        model.getPrice_without_tax());
            } else {
                tvpriceamount.setText(mcontext.getString(R.string.txt_amount) + " : " + AppConst.currency + " " + model.getPrice());
            }
            tvpriceamount.setTag(model.getPrice());
            tvcntweight.setText(mcontext.getString(R.string.txt_weight) + " : " + model.getWeight() + " " + model.getUnitname());
            tvcntweight.setTag(model.getWeight());
            llprice.setTag(model.getPrice_without_tax());
            unit_id = model.getUnitid();
            unit_name = model.getUnitname();
            if (model.getPurchased_unit_id().equals(model.getUsed_unit_id())) {
                tvused.setVisibility(View.GONE);
            } else {
                tvused.setVisibility(View.VISIBLE);
                tvpurchase.setTag("0");
            }
        } else if (pre_flag != null && pre_flag.equals("true") && dishPojo.getPre() != null) {
            AppConst.mList.clear();
            AppConst.mList.addAll(dishPojo.getModifier_cat());

            // Stored line totals are turned back into per-unit counts for editing; for example, 6
            // at quantity 3 becomes 2. These VarPojo objects are shared with the saved line, and
            // that is why the dismiss listener restores them.
            if (model.getVarPojoList() != null && !model.getVarPojoList().isEmpty()) {
                List<String> origVarQty = new ArrayList<>();
                for (VarPojo varPojo : model.getVarPojoList()) {
                    origVarQty.add(varPojo.getQuantity());
                    varPojo.setQuantity(String.valueOf(Long.parseLong(varPojo.getQuantity()) / Long.parseLong(model.getQty())));
                    AppConst.vidlist.add(varPojo.getId());
                    AppConst.vlist.add(varPojo);
                }
                // The stored line totals are put back when the dialog closes without saving.
                dialog.setOnDismissListener(d -> {
                    if (!varSaved[0]) {
                        for (int k = 0; k < origVarQty.size(); k++) {
                            model.getVarPojoList().get(k).setQuantity(origVarQty.get(k));
                        }
                    }
                });
            }

            // This pass builds prefId in getPre() order and sets singleExist. For variation-wise
            // add-ons, each modifier's own category is always allowed, while its linked categories
            // are added only when that modifier is already selected.
            for (int i = 0; i < model.getPre().size(); i++) {
                PreModel premodel = model.getPre().get(i);
                prefId.add(premodel.getPreid());
                if (premodel.getVariation_wise_addons() != null && premodel.getVariation_wise_addons().equals("true")) {
                    variationWiseAddOns = true;

                    if (!catIds.contains(premodel.getPretype())) {
                        catIds.add(premodel.getPretype());
                    }
                    if (AppConst.vidlist.contains(premodel.getPreid())) {
                        String[] aryids = premodel.getCatIds().split(",");
                        for (int j = 0; j < aryids.length; j++) {
                            if (!catIds.contains(aryids[j])) {
                                catIds.add(aryids[j]);
                            }
                        }
                    }
                }
                if (premodel.getType() != null && premodel.getType().equals("Single")) {
                    singleExist = true;
                }
            }
            sv.setVisibility(View.VISIBLE);
            llweighttype.setVisibility(View.GONE);
            llmodifier.setVisibility(View.VISIBLE);
            llmodifier.setOrientation(LinearLayout.VERTICAL);
            setPreUI(llmodifier, model);
        }

        // Close dismisses without saving; for modifier lines the dismiss listener then restores
        // the saved quantities.
        ivclose.setOnClickListener(v -> {
            hideKeyboard(dialog);
            dialog.dismiss();
        });

        // While the line is complimentary, the header shows zero and the discount panel is hidden.
        // It is also hidden for the fixed brand id and when item discounts are off.
        tb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                tvtrailing.setText(AppConst.currency + " 0");
            } else {
                if (M.isPriceWT(mcontext)) {
                    tvtrailing.setText(AppConst.currency + " " + pf.setFormat(model.getPriceper_without_tax()));
                } else {
                    tvtrailing.setText(AppConst.currency + " " + pf.setFormat(model.getPriceperdish()));
                }
            }

            if (isChecked || M.getBrandId(mcontext).equals("schmi194") || !M.isItemDiscount(mcontext)) {
                lldiscount.setVisibility(View.GONE);
            } else {
                lldiscount.setVisibility(View.VISIBLE);
            }
        });
        // The toggle starts on when the line was saved at price 0 but its per-unit price is not
        // zero, which is how a complimentary save looks. The listener is attached first, so this
        // call updates the header and panel when it changes the state.
        tb.setChecked(priceperdish != 0 && Double.parseDouble(d_price) == 0);
        // By Java precedence this reads as (offer present and not blank) or brand match or item
        // discount off; any of them hides the discount panel.
        if (model.getOffer() != null && !model.getOffer().trim().isEmpty() ||
                M.getBrandId(mcontext).equals("schmi194") ||
                !M.isItemDiscount(mcontext)) {
            lldiscount.setVisibility(View.GONE);
        }

        if (model.getSold_by().equals("weight")) {
            DBUnit dbUnit = new DBUnit(mcontext);
            UnitPojo unitPojo = dbUnit.getUnitInfo(model.getPurchased_unit_id(), model.getUsed_unit_id(), mcontext);
            // The unit chip starts on the purchased unit only when the saved unit id equals it.
            if (unit_id.equals(model.getPurchased_unit_id())) {
                tvpurchase.setTag("1");
            } else {
                tvpurchase.setTag("0");
            }
            setunitChip(tvpurchase, tvused);

            // These watchers are added after the fields were filled from the saved line, so
            // opening the dialog does not run weCal.
            finalEtweight.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keeps the cursor at the end while keypad digits are appended.
                    finalEtweight.setSelection(finalEtweight.length());
                }

                @Override
                public void afterTextChanged(Editable s) {
                    weCal(true, tvpurchase, finalEtweight, model, unitPojo, tvpriceamount, llprice, finalEtamount, tvcntweight);
                }
            });
            finalEtamount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    finalEtamount.setSelection(finalEtamount.length());
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Amount mode writes the derived weight into the weight field, which runs the
                    // weight watcher and weCal in weight mode, so the price and pre-tax tags
                    // follow from that weight and the unit picked here.
                    weCal(false, tvpurchase, finalEtweight, model, unitPojo, tvpriceamount, llprice, finalEtamount, tvcntweight);
                }
            });
            // Switching to weight mode refills the weight field from the last computed weight,
            // which also recalculates the amount.
            tvweight.setOnClickListener(view -> {
                isweight = true;
                tvweight.setTextColor(ContextCompat.getColor(mcontext, R.color.white));
                tvweight.setTypeface(AppConst.font_medium(mcontext));
                tvprice.setTextColor(ContextCompat.getColor(mcontext, R.color.primary_text));
                tvprice.setTypeface(AppConst.font_regular(mcontext));
                llweight.setVisibility(View.VISIBLE);
                llprice.setVisibility(View.GONE);
                setunitChip(tvpurchase, tvused);
                if (tvcntweight.getTag() != null && !tvcntweight.getTag().toString().trim().isEmpty()) {
                    finalEtweight.setText(String.valueOf(tvcntweight.getTag()));
                    finalEtweight.setSelection(finalEtweight.getText().length());
                }
            });
            // Switching to price mode refills the amount field from the last computed price.
            tvprice.setOnClickListener(view -> {
                isweight = false;
                tvprice.setTextColor(ContextCompat.getColor(mcontext, R.color.white));
                tvprice.setTypeface(AppConst.font_medium(mcontext));
                tvweight.setTextColor(ContextCompat.getColor(mcontext, R.color.primary_text));
                tvweight.setTypeface(AppConst.font_regular(mcontext));
                llweight.setVisibility(View.GONE);
                llprice.setVisibility(View.VISIBLE);
                if (tvpriceamount.getTag() != null && !tvpriceamount.getTag().toString().trim().isEmpty()) {
                    finalEtamount.setText(String.valueOf(tvpriceamount.getTag()));
                }
                finalEtamount.setSelection(finalEtamount.getText().length());
            });
            // Changing the unit chip clears the weight, because the old number was in the other
            // unit.
            tvpurchase.setOnClickListener(view -> {
                tvpurchase.setTag("1");
                finalEtweight.setText("");
                finalEtweight.setSelection(finalEtweight.getText().length());
                setunitChip(tvpurchase, tvused);
            });

            tvused.setOnClickListener(view -> {
                tvpurchase.setTag("0");
                finalEtweight.setText("");
                finalEtweight.setSelection(finalEtweight.getText().length());
                setunitChip(tvpurchase, tvused);
            });
            // Each digit key appends to whichever field the current mode selects.
            buttonZero.setOnClickListener(view -> {
                if (isweight) {
                    finalEtweight.setText(finalEtweight.getText() + "0");
                } else {
                    finalEtamount.setText(finalEtamount.getText() + "0");
                }
                finalEtweight.setSelection(finalEtweight.getText().length());
                finalEtamount.setSelection(finalEtamount.getText().length());
            });
            buttonOne.setOnClickListener(view -> {
                if (isweight) {
                    finalEtweight.setText(finalEtweight.getText() + "1");
                } else {
                    finalEtamount.setText(finalEtamount.getText() + "1");
                }
                finalEtweight.setSelection(finalEtweight.getText().length());
                finalEtamount.setSelection(finalEtamount.getText().length());
            });
            buttonTwo.setOnClickListener(view -> {
                if (isweight) {
                    finalEtweight.setText(finalEtweight.getText() + "2");
                } else {
                    finalEtamount.setText(finalEtamount.getText() + "2");
                }
                finalEtweight.setSelection(finalEtweight.getText().length());
                finalEtamount.setSelection(finalEtamount.getText().length());
            });
            buttonThree.setOnClickListener(view -> {
                if (isweight) {
                    finalEtweight.setText(finalEtweight.getText() + "3");
                } else {
                    finalEtamount.setText(finalEtamount.getText() + "3");
                }
                finalEtweight.setSelection(finalEtweight.getText().length());
                finalEtamount.setSelection(finalEtamount.getText().length());
            });
            buttonFour.setOnClickListener(view -> {
                if (isweight) {
                    finalEtweight.setText(finalEtweight.getText() + "4");
                } else {
                    finalEtamount.setText(finalEtamount.getText() + "4");
                }
                finalEtweight.setSelection(finalEtweight.getText().length());
                finalEtamount.setSelection(finalEtamount.getText().length());
            });
            buttonFive.setOnClickListener(view -> {
                if (isweight) {
                    finalEtweight.setText(finalEtweight.getText() + "5");
                } else {
                    finalEtamount.setText(finalEtamount.getText() + "5");
                }
                finalEtamount.setSelection(finalEtamount.getText().length());
            });
            buttonSix.setOnClickListener(view -> {
                if (isweight) {
                    finalEtweight.setText(finalEtweight.getText() + "6");
                } else {
                    finalEtamount.setText(finalEtamount.getText() + "6");
                }
            });
            buttonSeven.setOnClickListener(view -> {
                if (isweight) {
                    finalEtweight.setText(finalEtweight.getText() + "7");
                } else {
                    finalEtamount.setText(finalEtamount.getText() + "7");
                }
                finalEtweight.setSelection(finalEtweight.getText().length());
            });
            buttonEight.setOnClickListener(view -> {
                if (isweight) {
                    finalEtweight.setText(finalEtweight.getText() + "8");
                } else {
                    finalEtamount.setText(finalEtamount.getText() + "8");
                }
                finalEtweight.setSelection(finalEtweight.getText().length());
            });
            buttonNine.setOnClickListener(view -> {
                if (isweight) {
                    finalEtweight.setText(finalEtweight.getText() + "9");
                } else {
                    finalEtamount.setText(finalEtamount.getText() + "9");
                }
                finalEtweight.setSelection(finalEtweight.getText().length());
            });
            // The decimal key adds a point only when the active field has none yet.
            buttonEqual.setOnClickListener(view -> {
                if (isweight) {
                    if (!finalEtweight.getText().toString().contains(".")) {
                        finalEtweight.setText(finalEtweight.getText() + ".");
                    }
                } else {
                    if (!finalEtamount.getText().toString().contains(".")) {
                        finalEtamount.setText(finalEtamount.getText() + ".");
                    }
                }
            });
            // Clear empties only the active field, and its watcher then sets the computed value to
            // 0.
            buttonClear.setOnClickListener(view -> {
                if (isweight) {
                    finalEtweight.setText("");
                } else {
                    finalEtamount.setText("");
                }
            });
        }
        dialog.show();
    }

    /**
     * Rebuilds the whole modifier grid from AppConst.mList; the select and unselect callbacks call
     * it again so the categories shown follow catIds. The counter j counts only shown categories,
     * so hidden ones leave no empty cells, while i stays the category's index in mList and is
     * passed to RowListAdapter.
     */
    public void setPreUI(LinearLayout llmodifier, DishOrderPojo dishOrderPojo_m) {
        llmodifier.removeAllViews();
        TableLayout tableLayout = new TableLayout(mcontext);
        tableLayout.setStretchAllColumns(true);
        TableRow tableRow = null;
        int j = 0;
        for (int i = 0; i < AppConst.mList.size(); i++) {
            Modifier_cat modifier_cat = AppConst.mList.get(i);
            if (!mCatIds.contains(modifier_cat.getCat_id())) {
                mCatIds.add(modifier_cat.getCat_id());
            }
            if (!variationWiseAddOns || catIds.contains(modifier_cat.getCat_id())) {
                LinearLayout cell = new LinearLayout(mcontext);
                // Two categories per row on tablets, one per row on phones.
                if (j % 2 == 0 || ismob) {
                    tableRow = new TableRow(mcontext);
                    tableRow.addView(cell, new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    tableLayout.addView(tableRow);
                } else {
                    cell.setPadding(10, 0, 0, 0);
                    tableRow.addView(cell, new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                }

                View view = LayoutInflater.from(mcontext).inflate(R.layout.pref_cat_row, null);
                TextView tvcatnm = view.findViewById(R.id.tvcatnm);
                ListView lvvar = view.findViewById(R.id.lvvar);
                String nm = modifier_cat.getCat_name();
                // A nonzero selection limit is added to the category title.
                if (modifier_cat.getModifier_selection() != 0) {
                    nm += " (" + mcontext.getString(R.string.txt_max)
                            + modifier_cat.getModifier_selection() + " " + mcontext.getString(R.string.txt_allowd) + ")";
                }
                tvcatnm.setText(nm);
                List<PreModel> varlist = new ArrayList<>();

                // A category's rows are the line's modifiers whose pretype equals the category id;
                // a category with no rows shows only its title.
                for (PreModel premodel : dishOrderPojo_m.getPre()) {
                    if (premodel.getPretype().equals(modifier_cat.getCat_id())) {
                        varlist.add(premodel);
                    }
                }
                if (!varlist.isEmpty()) {
                    RowListAdapter rowListAdapter = new RowListAdapter(mcontext, varlist, i, taxtype, tax_per_tot);
                    rowListAdapter.setListener(new ItemHelper.variationClickListener() {
                        @Override
                        public void onSelect(String catIds1) {
                            List<String> addedids = new ArrayList<String>(Arrays.asList(catIds1.split(",")));
                            for (String id : addedids) {
                                if (!catIds.contains(id)) {
                                    catIds.add(id);
                                }
                            }
                            setPreUI(llmodifier, dishOrderPojo_m);
                        }

                        @Override
                        public void onUnSelect(String preid) {
                            int index = prefId.indexOf(preid);
                            PreModel premodel = dishOrderPojo_m.getPre().get(index);
                            String catIds1 = premodel.getCatIds();
                            List<String> removedids = new ArrayList<String>(Arrays.asList(catIds1.split(",")));
                            catIds.removeAll(removedids);
                            setPreUI(llmodifier, dishOrderPojo_m);
                            for (PreModel m : dishOrderPojo_m.getPre()) {
                                if (removedids.contains(m.getPretype())) {
                                    int pos = AppConst.vidlist.indexOf(m.getPreid());
                                    int catpos = mCatIds.indexOf(m.getPretype());
                                    if (pos > -1) {
                                        AppConst.vidlist.remove(pos);
                                        AppConst.vlist.remove(pos);

                                        Modifier_cat modifier_cat1 = AppConst.mList.get(catpos);
                                        modifier_cat1.setTot_sel(modifier_cat1.getTot_sel() - 1);
                                        AppConst.mList.set(catpos, modifier_cat1);
                                        rowListAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    });
                    lvvar.setAdapter(rowListAdapter);
                }
                cell.addView(view);
                j++;
            }
        }
        llmodifier.addView(tableLayout);
    }

    // Drops one trailing comma.
    public String replace(String str) {
        // For example, "1,2," becomes "1,2", and an empty string comes back unchanged.
        if (!str.isEmpty() && str.charAt(str.length() - 1) == ',') {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * The plus and minus ImageViews are bound from the imgdinc and imgddec ids, the same ids the
     * edit dialog uses.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView txtdishname, tvpref, tvqty, tvprice, tvdiscount;
        ImageView tvinc, tvdec, ivitem;

        LinearLayout lldish, llitem;
        FrameLayout flimg;
        TextView tvstock;

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            txtdishname = itemView.findViewById(R.id.tvdishname);
            tvpref = itemView.findViewById(R.id.tvpref);
            tvqty = itemView.findViewById(R.id.tvqty);
            tvprice = itemView.findViewById(R.id.tvprice);
            tvdiscount = itemView.findViewById(R.id.tvdiscount);
            tvinc = itemView.findViewById(R.id.imgdinc);
            tvdec = itemView.findViewById(R.id.imgddec);
            ivitem = itemView.findViewById(R.id.ivitem);

            lldish = itemView.findViewById(R.id.lldish);
            llitem = itemView.findViewById(R.id.llitem);
            flimg = itemView.findViewById(R.id.flimg);
            tvstock = itemView.findViewById(R.id.tvstock);
        }

    }

    /**
     * Nothing happens when no view in the dialog has focus; the callers run this before dismiss
     * while the focused view is still attached.
     */
    private void hideKeyboard(Dialog dialog) {
        View view = dialog.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Converts between weight and amount for items sold by weight.
    private void weCal(boolean isMeasurable, TextView tvpurchase, EditText etweight,
                       DishOrderPojo model, UnitPojo unitPojo, TextView tvpriceamount,
                       LinearLayout llprice, EditText etamount, TextView tvcntweight) {
        // Weight mode multiplies the weight by the per-unit price, dividing by used_unit when the
        // used unit is chosen: 250 at 400 per unit with used_unit 1000 gives 100. Amount mode
        // divides the amount by the unit price, so 1000 at 400 gives 2.5. A result below 1 with a
        // conversion is moved to the used unit: 100 at 400 gives 0.25, shown as 250. An empty
        // field or "." gives 0.
        double priceperdish = Double.parseDouble(model.getPriceperdish());
        double price_wt = Double.parseDouble(model.getPriceper_without_tax());
        if (isMeasurable) {
            // The purchase chip's tag decides the unit: "1" means purchased, anything else means
            // used.
            Boolean isPurchase = tvpurchase.getTag().toString().equals("1");
            String wt_txt = etweight.getText().toString();
            if (wt_txt.equals(".")) {
                wt_txt = null;
            }
            double amount = 0;
            double amount_wt = 0;
            if (wt_txt != null && !wt_txt.trim().isEmpty()) {
                if (isPurchase) {
                    amount = priceperdish * Double.parseDouble(wt_txt);
                    amount_wt = Double.parseDouble(wt_txt) * price_wt;
                    unit_id = model.getPurchased_unit_id();
                    unit_name = model.getPurchased_unit_name();
                } else {
                    // Without a conversion row the used-unit amount stays 0 and unit_id keeps its
                    // previous value.
                    if (unitPojo != null) {
                        amount = Double.parseDouble(wt_txt) * priceperdish / Double.parseDouble(unitPojo.getUsed_unit());
                        amount_wt = Double.parseDouble(wt_txt) * price_wt / Double.parseDouble(unitPojo.getUsed_unit());
                        unit_id = model.getUsed_unit_id();
                        unit_name = model.getUsed_unit_name();
                    }
                }
            }
            amount = AppConst.setdecimalfmt(amount, mcontext);
            amount_wt = AppConst.setdecimalfmt(amount_wt, mcontext);
            if (M.isPriceWT(mcontext)) {
                tvpriceamount.setText(mcontext.getString(R.string.txt_amount) + " : " + AppConst.currency + " " + amount_wt);
            } else {
                tvpriceamount.setText(mcontext.getString(R.string.txt_amount) + " : " + AppConst.currency + " " + amount);
            }
            // The unrounded values are not kept: the tags store the rounded totals that the save
            // handler reads as price and pre-tax price.
            tvpriceamount.setTag(String.valueOf(amount));
            llprice.setTag(String.valueOf(amount_wt));
        } else {
            // Amount mode starts from the purchased unit and switches to the used unit only for
            // results below 1 when the units differ and a conversion exists.
            unit_name = model.getPurchased_unit_name();
            unit_id = model.getPurchased_unit_id();
            String price = etamount.getText().toString();
            if (price.equals(".")) {
                price = null;
            }
            double amount = 0;
            if (price != null && !price.trim().isEmpty()) {
                amount = Double.parseDouble(price) / priceperdish;
                if (amount < 1 && !model.getPurchased_unit_id().equals(model.getUsed_unit_id()) && unitPojo != null) {
                    amount = amount * Double.parseDouble(unitPojo.getUsed_unit());
                    unit_name = model.getUsed_unit_name();
                    unit_id = model.getUsed_unit_id();
                    tvpurchase.setTag("0");
                } else {
                    tvpurchase.setTag("1");
                }
            } else {
                tvpurchase.setTag("1");
            }
            // The weight is rounded to three decimals before it is shown, stored on the tag and
            // written into the weight field.
            amount = AppConst.setdecimalfmt1(amount, "#.###");
            tvcntweight.setText(mcontext.getString(R.string.txt_weight) + " : " + amount + " " + unit_name);
            tvcntweight.setTag(String.valueOf(amount));
            etweight.setText(String.valueOf(amount));
            etweight.setSelection(etweight.getText().length());
        }
    }

    /**
     * Highlights the purchase chip when its tag is "1" and the used chip otherwise, so the tag
     * must be set before each call. setBackground can replace a view's padding with the
     * drawable's, so the left padding read first is applied again on all sides of both chips.
     */
    private void setunitChip(TextView tvpurchase, TextView tvused) {
        int p = tvpurchase.getPaddingLeft();
        if (tvpurchase.getTag().equals("1")) {
            tvpurchase.setTextColor(ContextCompat.getColor(mcontext, R.color.white));
            tvpurchase.setBackground(ContextCompat.getDrawable(mcontext, R.drawable.chip_selected));
            tvused.setTextColor(ContextCompat.getColor(mcontext, R.color.primary_text));
            tvused.setBackground(ContextCompat.getDrawable(mcontext, R.drawable.chip));
        } else {
            tvused.setTextColor(ContextCompat.getColor(mcontext, R.color.white));
            tvused.setBackground(ContextCompat.getDrawable(mcontext, R.drawable.chip_selected));
            tvpurchase.setTextColor(ContextCompat.getColor(mcontext, R.color.primary_text));
            tvpurchase.setBackground(ContextCompat.getDrawable(mcontext, R.drawable.chip));
        }
        tvpurchase.setPadding(p, p, p, p);
        tvused.setPadding(p, p, p, p);
    }

    private void CEDScreen(String action, int position) {
        // When ItemHelper.rTax is set, the line's tax is reworked before the offer step.
        if (ItemHelper.rTax) {
            ItemHelper itemHelper = new ItemHelper(mcontext);
            itemHelper.modifyItem(position);
        }
        OfferHelper offerHelper = new OfferHelper(mcontext);
        // The callback is registered before the offer call so that its completion posts
        // "updateCartItem" on the EventBus for listeners to refresh the cart.
        offerHelper.setResult(() -> EventBus.getDefault().post("updateCartItem"));

        // Only "remove" deletes the line; every other action, "update" and "updateqty" included,
        // goes through updateQtyItem.
        if (action.equals("remove")) {
            offerHelper.removeItem(position);
        } else {
            offerHelper.updateQtyItem(position);
        }

    }

}
