/*
 * Shows the lines of the current dine-in order, held in the shared AppConst.dishorederlist, and
 * lets staff change, edit or cancel them. Row buttons go through updateQty, which rescales prices,
 * discounts and variation quantities, then lets OfferHelper recompute offers before
 * "updateCartItem" is posted on EventBus. Tapping a still-new line opens displayDetail, a
 * full-screen editor whose save swaps in a rebuilt DishOrderPojo, using setPreUI for modifiers and
 * weCal with setunitChip for weight items. Sent lines are cancelled through cancelitem, which asks
 * the server and then drops the index from three parallel AppConst lists. Instance fields for
 * unit, tax and modifier state are shared by the editor's handlers and reset by each
 * displayDetail.
 */
package com.brileno.royalpos.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.brileno.royalpos.HomeActivity;
import com.brileno.royalpos.OrderScreen;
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
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ItemHelper;
import com.brileno.royalpos.helper.OfferHelper;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Modifier_cat;
import com.brileno.royalpos.model.OrderData;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.model.UnitPojo;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.ui.chips.ChipListener;
import com.brileno.royalpos.ui.chips.FlowLayout;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TableItemAdapter extends RecyclerView.Adapter<TableItemAdapter.ContentViewHolder> {

    /**
     * Starts as an empty list but the constructor replaces it with the AppConst.dishorederlist
     * object itself. Reads here and writes through AppConst therefore act on one list.
     */
    public List<DishOrderPojo> dishorederlist = new ArrayList<>();
    /**
     * Set to the line just cancelled on the server, with its status cleared, right before
     * "printCancelItem" is posted, so a subscriber can read the cancelled line from here.
     */
    public DishOrderPojo cancelItem;
    Context mcontext;
    Activity activity;
    /**
     * ismob comes from AppConst.isPortrait at construction; setPreUI then gives each modifier
     * category its own table row. isweight chooses which field the weight keypad writes to: true
     * for the weight field, false for the amount field.
     */
    Boolean ismob = false, isweight = false;
    ContentViewHolder contentviewholder;
    View view;
    /**
     * Quantity taken from the editor's quantity field. The +/- handlers and save share it, and
     * save writes it into the rebuilt line and uses it to multiply variation quantities and
     * discounts.
     */
    long quan;
    /**
     * unit_id and unit_name hold the unit the weight editor currently uses. weCal writes them as
     * the user types, and save copies them into the new line.
     */
    String selectedid = "", unit_id = "", unit_name = "";
    /**
     * tax_per_tot is the sum of the line's TaxData values and taxtype is the tax_amount of the
     * last TaxData entry. Both go to pf.priceCal and to RowListAdapter. displayDetail resets them
     * because the sum is built with +=.
     */
    double tax_per_tot = 0.0;
    String taxtype = "";
    PrintFormat pf;
    Typeface fontregular;
    private final String TAG = "TableItemAdapter";
    /**
     * Comma-joined ids of the preset comments chosen in the editor, as used by
     * DBItemComment.getComments.
     */
    String item_cmt_ids = "";
    ItemCommentDialog itemCommentDialog;
    /**
     * True once any modifier of the line has type "Single". At save, the summed variation price
     * then replaces the base price instead of being added to it.
     */
    boolean singleExist = false;
    /**
     * When any PreModel of the line has variation_wise_addons "true", this flag turns on and
     * setPreUI shows only the categories listed in catIds.
     */
    boolean variationWiseAddOns = false;
    List<String> catIds = new ArrayList<>();
    /**
     * prefId collects the preid of each PreModel in model.getPre() order, so an index found in
     * prefId is also an index into model.getPre(). mCatIds records category ids in the order
     * setPreUI meets them in AppConst.mList. When those ids are distinct, an index in mCatIds is
     * also an index in mList.
     */
    List<String> prefId = new ArrayList<>();
    List<String> mCatIds = new ArrayList<>();
    /**
     * Used by the row minus button and the editor's remove button. Each call registers a result
     * callback that posts "updateCartItem".
     */
    OfferHelper offerHelper;

    public TableItemAdapter(Context context, Activity activity) {
        // Both shared lists are created here if absent, because binding and cancelling index into
        // them directly.
        if (AppConst.dishorederlist == null)
            AppConst.dishorederlist = new ArrayList<>();

        if (AppConst.selidlist == null)
            AppConst.selidlist = new ArrayList<>();

        // Shares the reference instead of copying, so changes made through AppConst (offers,
        // cancellation) appear here and the reverse.
        dishorederlist = AppConst.dishorederlist;

        this.mcontext = context;
        this.activity = activity;
        pf = new PrintFormat(context);
        fontregular = AppConst.font_regular(context);
        ismob = AppConst.isPortrait(context);
        offerHelper = new OfferHelper(mcontext);
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tbl_order_row, parent, false);
        // Keeps the most recently created holder in a field. Binding works only through the holder
        // it is passed.
        contentviewholder = new ContentViewHolder(view);
        return contentviewholder;
    }

    /**
     * Counts lines still to be sent: those marked new, plus sent lines whose tempQty is set and
     * differs from qty. Example: a sent line with tempQty "2" and qty "3" counts, and one with
     * tempQty null does not. It reads AppConst.dishorederlist directly.
     */
    public int newOrderCount() {
        int count = 0;
        for (DishOrderPojo pojo : AppConst.dishorederlist) {
            if (pojo.isnew() || (pojo.getTempQty() != null && !pojo.getTempQty().equals(pojo.getQty())))
                count++;
        }
        return count;
    }

    @Override
    public void onBindViewHolder(ContentViewHolder holder, int position) {
        // The index used is the holder's current binding position. Handlers capture pos at bind
        // time, and every structural change here calls notifyDataSetChanged, so rows rebind with
        // fresh indexes.
        position = holder.getBindingAdapterPosition();
        final DishOrderPojo model = dishorederlist.get(position);
        final int pos = position;
        DBDishes dbDishes = new DBDishes(mcontext);
        // Catalog copy of the dish for dine-in. Here it only supplies the fallback image when the
        // line has none.
        DishPojo dishPojo = dbDishes.getDishData(model.getDishid(), mcontext, "dinein");

        // Builds the label from name, typed name and weight. Example: "Rice", changename "Fried",
        // sold_by "weight", weight "0.5", sort_nm "kg" gives "Rice (Fried) X 0.5 kg".
        String dishName = model.getDishname();
        if (model.getChangename() != null && !model.getChangename().isEmpty())
            dishName += " (" + model.getChangename() + ")";

        if (model.getSold_by() != null && !model.getSold_by().equals("each"))
            dishName += " X " + model.getWeight() + " " + model.getSort_nm();

        holder.txtdishname.setText(dishName);

        // prenm is the variation summary such as "2 X Cheese". The row is removed from layout when
        // it is blank.
        if (model.getPrenm() != null && !model.getPrenm().trim().isEmpty()) {
            holder.tvpref.setVisibility(View.VISIBLE);
            holder.tvpref.setText(model.getPrenm());
        } else {
            holder.tvpref.setVisibility(View.GONE);
        }

        holder.tvqty.setText(model.getQty());

        // With the price-without-tax setting, the formatted tax-free price is shown if present.
        // Otherwise the stored price string is shown unformatted.
        if (M.isPriceWT(mcontext) && model.getPrice_without_tax() != null)
            holder.tvprice.setText(AppConst.currency + " " + pf.setFormat(model.getPrice_without_tax()));
        else
            holder.tvprice.setText(AppConst.currency + " " + model.getPrice());

        // Only lines not yet sent open the editor. Taps on sent lines do nothing.
        holder.llitem.setOnClickListener((View view) -> {
            if (model.isnew()) {
                displayDetail(model, pos);
            }
        });
        // The image and its frame forward taps to the line so all three act alike.
        holder.ivitem.setOnClickListener((View) -> holder.llitem.performClick());
        holder.flimg.setOnClickListener((View) -> holder.llitem.performClick());

        // New lines are changed with +/- and removed locally. Sent lines show the cancel icon, and
        // +/- appear on them only with the edit_dinein_qty permission.
        if (model.isnew()) {
            holder.ivcancel.setVisibility(View.GONE);
            holder.tvinc.setVisibility(View.VISIBLE);
            holder.tvdec.setVisibility(View.VISIBLE);
            holder.lldish.setClickable(true);
            holder.lldish.setFocusable(true);
        } else {
            holder.ivcancel.setVisibility(View.VISIBLE);
            if(M.isCustomAllow(M.edit_dinein_qty, mcontext)) {
                holder.tvinc.setVisibility(View.VISIBLE);
                holder.tvdec.setVisibility(View.VISIBLE);
            } else {
                holder.tvinc.setVisibility(View.INVISIBLE);
                holder.tvdec.setVisibility(View.INVISIBLE);
            }
            holder.lldish.setClickable(false);
            holder.lldish.setFocusable(false);
            // The contains check avoids parsing offers that cannot be bogo. Only a parsed
            // discount_type of "bogo" hides cancel, and a parse failure leaves the icon visible.
            if (model.getOffer() != null && !model.getOffer().isEmpty() && model.getOffer().contains("bogo")) {
                try {
                    JSONObject jsonObject = new JSONObject(model.getOffer());
                    if (jsonObject.has("discount_type") && jsonObject.getString("discount_type").equals("bogo"))
                        holder.ivcancel.setVisibility(View.GONE);
                } catch (JSONException e) {
                }
            }
        }
        // Without the printUpdateDineinOrder permission, cancel is hidden once the order's
        // extra_json mentions is_print. With orderData unset, this step is skipped.
        if (holder.ivcancel.getVisibility() == View.VISIBLE) {
            boolean flag = M.isCustomAllow(M.printUpdateDineinOrder, mcontext);
            if (!flag && orderData != null && orderData.getExtra_json() != null && !orderData.getExtra_json().isEmpty() && orderData.getExtra_json().contains("is_print"))
                holder.ivcancel.setVisibility(View.GONE);
        }

        // The saving label shows only for a positive tot_disc. Blank or "0" hides it.
        if (model.getTot_disc() != null && !model.getTot_disc().trim().isEmpty() && Double.parseDouble(model.getTot_disc()) > 0) {
            holder.tvdiscount.setVisibility(View.VISIBLE);
            holder.tvdiscount.setText(mcontext.getString(R.string.txt_save) + ": " + AppConst.currency + " " + pf.setFormat(model.getTot_disc()));
        } else {
            holder.tvdiscount.setVisibility(View.GONE);
        }

        // The line's own image wins over the catalog image. Only the last path segment is used,
        // looked up under AppConst.item_img_dir.
        if (M.isCustomAllow(M.key_cart_itemimg, mcontext)) {
            String img = "";
            if (model.getDishimage() != null && !model.getDishimage().isEmpty())
                img = model.getDishimage();
            else
                img = dishPojo.getDishimage();


            if (img != null && !img.isEmpty()) {
                String[] imgs = img.split("/");
                File targetFile = new File(AppConst.item_img_dir + imgs[imgs.length - 1]);
                // Picasso loads only when that file exists. The frame is shown for any non-empty
                // image name, even when no file is loaded.
                if (targetFile.exists())
                    Picasso.get().load(targetFile).into(holder.ivitem);
                holder.flimg.setVisibility(View.VISIBLE);
            } else {
                holder.flimg.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.flimg.setVisibility(View.GONE);
        }

        holder.tvstock.setVisibility(View.GONE);

        // Cancelling needs the cancel PIN when pin_status_cancelItem_dinein is "enable", otherwise
        // a yes/no confirmation. Both paths end in removeItem(pos).
        holder.ivcancel.setOnClickListener((View view) -> {
            String status = M.retriveVal(M.pin_status_cancelItem_dinein, mcontext);
            if (status != null && status.equals("enable")) {

                PinLoginDialog pinLoginDialog = new PinLoginDialog(mcontext);
                pinLoginDialog.setResultPin(M.retriveVal(M.pin_cancelItem_dinein, mcontext));
                pinLoginDialog.setText(mcontext.getString(R.string.dialog_title_cancel_item), mcontext.getString(R.string.dialog_cancel_item_alert_pin));
                pinLoginDialog.setResult(() -> removeItem(pos));
                pinLoginDialog.show();

            } else {
                new AlertDialog.Builder(mcontext, R.style.AlertDialogCustom)
                        .setTitle(R.string.dialog_title_cancel_item)
                        .setMessage(mcontext.getString(R.string.dialog_cancel_item_alert))
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, (DialogInterface.OnClickListener) (arg0, arg1) -> removeItem(pos))
                        .create().show();
            }
        });
        // The new value comes from the displayed text, not the model. The text is updated first so
        // the row shows it before updateQty recalculates.
        holder.tvinc.setOnClickListener((View view) -> {
            long nquantity = Long.parseLong(holder.tvqty.getText().toString()) + 1;
            holder.tvqty.setText(nquantity + "");
            updateQty(pos, model, nquantity);
        });
        holder.tvdec.setOnClickListener((View view) -> {
            long quantity = Long.parseLong(holder.tvqty.getText().toString());
            // At quantity 1 the line is removed instead of going to 0. A sent line goes through
            // the cancel flow with its PIN or confirmation, and a new line is dropped locally
            // through OfferHelper.
            if (quantity == 1) {
                if (!model.isnew())
                    holder.ivcancel.performClick();
                else {
                    offerHelper.setResult(()-> EventBus.getDefault().post("updateCartItem"));
                    offerHelper.removeItem(pos);
                }
            } else {
                // Example: text "3" becomes 2, and updateQty rescales the line to 2.
                long nquantity = quantity - 1;
                holder.tvqty.setText(nquantity + "");
                updateQty(pos, model, nquantity);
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
     * Caches the views of one tbl_order_row. The +/- controls and the cancel control are image
     * views.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView txtdishname, tvqty, tvprice, tvdiscount, tvpref;
        ImageView tvinc, tvdec, ivcancel, ivitem;
        LinearLayout lldish, llitem;
        FrameLayout flimg;
        TextView tvstock;

        public ContentViewHolder(View itemView) {
            super(itemView);
            txtdishname = itemView.findViewById(R.id.tvdishname);
            tvpref = itemView.findViewById(R.id.tvpref);
            tvqty = itemView.findViewById(R.id.tvqty);
            tvprice = itemView.findViewById(R.id.tvprice);
            tvdiscount = itemView.findViewById(R.id.tvdiscount);
            tvinc = itemView.findViewById(R.id.imgdinc);
            tvdec = itemView.findViewById(R.id.imgddec);
            lldish = itemView.findViewById(R.id.lldish);
            llitem = itemView.findViewById(R.id.llitem);
            ivcancel = itemView.findViewById(R.id.ivdel);
            ivitem = itemView.findViewById(R.id.ivitem);
            flimg = itemView.findViewById(R.id.flimg);
            tvstock = itemView.findViewById(R.id.tvstock);
        }
    }

    /**
     * Rescales one line to nquantity and must run before its qty is overwritten, since the old qty
     * is the divisor. For a sent line, price is a line total: price "300" with qty "3" gives a
     * unit price of 100, and nquantity 4 stores "400". For a new line, price is already per unit
     * and only qty changes.
     */
    public void updateQty(int pos, DishOrderPojo model, Long nquantity) {
        Double price = Double.parseDouble(model.getPrice()), priceWT = Double.parseDouble(model.getPrice_without_tax());

        if (!model.isnew()) {
            price = price / Long.parseLong(model.getQty());
            priceWT = priceWT / Long.parseLong(model.getQty());
        }

        // A fixed per-unit discount takes precedence over a percentage. It is multiplied by the
        // quantity and capped at the line value. Example: discount "30", unit price 100, nquantity
        // 4 gives 120 (cap 400); discount "150" would give 600 and is capped to 400.
        if (model.getDiscount() != null && !model.getDiscount().trim().isEmpty()) {
            Double discount = nquantity * Double.parseDouble(model.getDiscount());
            Double actPrice = nquantity * price;
            // With discount_price_without_tax, the cap is computed from the tax-free unit price
            // instead.
            if (M.isCustomAllow(M.discount_price_without_tax, mcontext))
                actPrice = nquantity * priceWT;

            if (discount > actPrice)
                model.setTot_disc(pf.setFormat("" + actPrice));
            else
                model.setTot_disc(pf.setFormat("" + discount));

        } else if (model.getDis_per() != null && !model.getDis_per().trim().isEmpty()) {
            // Percentage discount per unit, times quantity. Example: dis_per "10", unit price 100,
            // nquantity 4 gives tot_disc 40.
            Double dper = Double.parseDouble(model.getDis_per());
            Double disc = dper * price / 100.0;

            if (M.isCustomAllow(M.discount_price_without_tax, mcontext))
                disc = dper * priceWT / 100.0;

            Double discount = nquantity * disc;
            model.setTot_disc(pf.setFormat("" + discount));
        }

        // Variation quantities are stored as line totals. A quantity divisible by the old qty is
        // reduced to per-unit, then multiplied by nquantity. Example: 6 with old qty 3 becomes 2,
        // and with nquantity 4 becomes 8. A quantity not divisible, such as 5 with qty 3, is taken
        // as per-unit and becomes 20.
        if (model.getVarPojoList() != null && !model.getVarPojoList().isEmpty()) {
            List<VarPojo> varlist = new ArrayList<>();
            String prenm = "";

            for (VarPojo vpojo : model.getVarPojoList()) {
                long varQty = Long.parseLong(vpojo.getQuantity());
                Double varPrice = Double.parseDouble(vpojo.getAmount());
                Double varPriceWT = Double.parseDouble(vpojo.getAmount_wt());

                // Price per single variation unit, taken before the quantity changes. Example:
                // amount 60 over quantity 6 gives 10.
                Double price1 = varPrice / varQty;
                Double price1WT = varPriceWT / varQty;

                if (varQty % Long.parseLong(model.getQty()) == 0)
                    varQty = varQty / Long.parseLong(model.getQty());

                long vquantity = varQty * nquantity;
                // Rebuilds the summary as "qty X name" entries joined by commas, e.g. "8 X
                // Cheese,4 X Olives".
                if (prenm.trim().isEmpty())
                    prenm += vquantity + " X " + vpojo.getName();
                else
                    prenm += "," + vquantity + " X " + vpojo.getName();

                // The VarPojo objects are changed in place, so the new list holds the same objects
                // as before.
                vpojo.setQuantity(vquantity + "");

                // Only sent lines keep variation amounts as line totals. Example: 10 per unit
                // times new quantity 8 stores 80.0.
                if (!model.isnew()) {
                    varPrice = price1 * vquantity;
                    varPriceWT = price1WT * vquantity;
                    vpojo.setAmount(varPrice + "");
                    vpojo.setAmount_wt(varPriceWT + "");
                }
                varlist.add(vpojo);
            }

            model.setPrenm(prenm);
            model.setVarPojoList(varlist);
        } else {
            // A line with no variations gets its summary and list cleared.
            model.setPrenm("");
            model.setVarPojoList(new ArrayList<>());
        }


        // Sent lines get new line totals from unit price times quantity. New lines keep their
        // per-unit price.
        if (!model.isnew()) {
            Double finalPrice = price * nquantity;
            Double finalPriceWT = priceWT * nquantity;

            model.setPrice(pf.setFormat(finalPrice + ""));
            model.setPrice_without_tax(pf.setFormat(finalPriceWT + ""));
        }
        model.setQty(nquantity + "");
        // Written back by index in the shared list that this adapter also displays.
        AppConst.dishorederlist.set(pos, model);

        // OfferHelper recomputes offers for this index, and its result callback posts
        // "updateCartItem" so listeners refresh the cart.
        OfferHelper offerHelper = new OfferHelper(mcontext);
        offerHelper.setResult(()-> EventBus.getDefault().post("updateCartItem"));
        offerHelper.updateQtyItem(pos);
    }

    /**
     * Cancels on the server by the line's order detail id. Removal from the lists happens only in
     * the callback.
     */
    private void removeItem(int position) {
        String odid = AppConst.dishorederlist.get(position).getOrderdetailid();
        cancelitem(position, odid, false);
    }

    /**
     * Shows a loading dialog, sends the restaurant ids and order detail id to cancel_table_dish,
     * and hides the dialog on every outcome. The lists change only when the response succeeds and
     * its success value is 0; any other reply or a failure leaves them as they were.
     */
    private void cancelitem(int position, String orderdetailid, boolean intent) {
        M.showLoadingDialog(mcontext);
        OrderAPI orderAPI = APIServiceHeader.createService(mcontext, OrderAPI.class);
        orderAPI.cancel_table_dish(M.getRestID(mcontext), M.getRestUniqueID(mcontext), orderdetailid)
                .enqueue(new Callback<SuccessPojo>() {
                    @Override
                    public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                        if (response.isSuccessful()) {
                            SuccessPojo successPojo = response.body();
                            M.hideLoadingDialog();
                            if (successPojo.getSuccess() == 0) {

                                // The cancelled line is stored and "printCancelItem" posted while
                                // the line is still at this index in the list.
                                cancelItem = AppConst.dishorederlist.get(position);
                                cancelItem.setStatus("");
                                EventBus.getDefault().post("printCancelItem");

                                // Removes the same index from the three parallel lists. Each size
                                // check keeps a shorter list from being indexed past its end.
                                if (AppConst.dishorederlist.size() > position)
                                    AppConst.dishorederlist.remove(position);

                                if (AppConst.selidlist.size() > position)
                                    AppConst.selidlist.remove(position);

                                if (AppConst.placelist.size() > position)
                                    AppConst.placelist.remove(position);

                                // A full refresh rebinds every row, so the positions captured by
                                // row handlers match the shortened list.
                                notifyDataSetChanged();
                                EventBus.getDefault().post("removetableItems");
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
    }

    /**
     * Opens a full-screen editor for a line that is still new. Save builds a replacement
     * DishOrderPojo and sets it at position. Closing without saving leaves that entry in place,
     * though some handlers write to model directly. Per-dialog state in instance fields is reset
     * first, because tax_per_tot accumulates and the modifier lists are filled again.
     */
    public void displayDetail(DishOrderPojo model, int position) {
        final Dialog dialog;
        selectedid = "";
        unit_id = "";
        unit_name = "";
        tax_per_tot = 0.0;
        taxtype = "";
        singleExist = false;
        variationWiseAddOns = false;
        catIds.clear();
        prefId.clear();
        mCatIds.clear();
        // AppConst.vidlist and AppConst.vlist are index-aligned: vidlist holds the id of the
        // variation at the same index in vlist. Fresh lists are created for each dialog.
        AppConst.vlist = new ArrayList<>();
        AppConst.vidlist = new ArrayList<>();
        AppConst.vlist.clear();
        AppConst.vidlist.clear();
        // Theme_Black with no title gives a full-screen editor over the order screen.
        dialog = new Dialog(mcontext, android.R.style.Theme_Black);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View child = layoutInflater.inflate(R.layout.dialog_update_dish_detail, null);
        dialog.setContentView(child);

        // The keyboard stays hidden. Text fields below are made non-focusable, so a tap runs their
        // click listener, which opens a dedicated input dialog instead of the soft keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        TextView dishname = dialog.findViewById(R.id.tvheading);
        EditText edtqty = dialog.findViewById(R.id.edtqty);
        edtqty.setTypeface(AppConst.font_regular(mcontext));
        edtqty.setFocusable(false);
        EditText etnote = dialog.findViewById(R.id.etnote);
        etnote.setTypeface(AppConst.font_regular(mcontext));
        etnote.setFocusable(false);
        ImageView imgdinc = dialog.findViewById(R.id.imgdinc);
        ImageView imgddec = dialog.findViewById(R.id.imgddec);
        Button btnsave = dialog.findViewById(R.id.btnsave);
        btnsave.setTypeface(AppConst.font_regular(mcontext));
        Button btnremove = dialog.findViewById(R.id.btnremove);
        btnremove.setTypeface(AppConst.font_regular(mcontext));
        Button btnkeypad = dialog.findViewById(R.id.btnkeypad);
        btnkeypad.setTypeface(AppConst.font_regular(mcontext));

        final TextView tvprice = dialog.findViewById(R.id.tvtrailing);
        final LinearLayout llmodifier = dialog.findViewById(R.id.llmodifier);
        LinearLayout llcomp = dialog.findViewById(R.id.llcomp);
        ScrollView sv = dialog.findViewById(R.id.sv);
        final ToggleButton tb = dialog.findViewById(R.id.tb);
        llmodifier.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout llDiscount = dialog.findViewById(R.id.lldiscount);
        // The discount section's tag holds the selected preset chip index as text, with "-1"
        // meaning no chip is selected.
        llDiscount.setTag("-1");
        ImageView ivclose = dialog.findViewById(R.id.ivclose);

        LinearLayout llweighttype = dialog.findViewById(R.id.llweighttype);
        TextView tvweight = dialog.findViewById(R.id.tvweight);
        TextView tvprice1 = dialog.findViewById(R.id.tvprice);
        TextView tvamount = dialog.findViewById(R.id.tvpriceamount);
        TextView tvweour = dialog.findViewById(R.id.tvcntweight);
        TextView tvpurchase = dialog.findViewById(R.id.tvpurchase);
        tvpurchase.setText(model.getPurchased_unit_name());
        TextView tvused = dialog.findViewById(R.id.tvused);
        tvused.setText(model.getUsed_unit_name());
        EditText etweight = dialog.findViewById(R.id.etweight);
        etweight.setTypeface(AppConst.font_regular(mcontext));
        EditText etamount = dialog.findViewById(R.id.etamount);
        etamount.setTypeface(AppConst.font_regular(mcontext));
        Button seven = dialog.findViewById(R.id.buttonSeven);
        Button eight = dialog.findViewById(R.id.buttonEight);
        Button nine = dialog.findViewById(R.id.buttonNine);
        Button four = dialog.findViewById(R.id.buttonFour);
        Button five = dialog.findViewById(R.id.buttonFive);
        Button six = dialog.findViewById(R.id.buttonSix);
        Button one = dialog.findViewById(R.id.buttonOne);
        Button two = dialog.findViewById(R.id.buttonTwo);
        Button three = dialog.findViewById(R.id.buttonThree);
        Button clear = dialog.findViewById(R.id.buttonClear);
        Button zero = dialog.findViewById(R.id.buttonZero);
        Button equal = dialog.findViewById(R.id.buttonEqual);
        // The keypad's equals key is relabelled and used as the decimal point for weight and
        // amount entry.
        equal.setText(".");
        LinearLayout llweight = dialog.findViewById(R.id.llweight);
        LinearLayout llprice = dialog.findViewById(R.id.llprice);
        TextInputLayout llchangeprice = dialog.findViewById(R.id.llchangeprice);
        llchangeprice.setTypeface(AppConst.font_regular(mcontext));
        EditText etchangeprice = dialog.findViewById(R.id.etchangeprice);
        etchangeprice.setTypeface(AppConst.font_regular(mcontext));
        etchangeprice.setFocusable(false);

        final ChipCloud cc_dis = dialog.findViewById(R.id.cc_disc);
        final EditText etdiscount = dialog.findViewById(R.id.etdiscount);
        etdiscount.setTypeface(fontregular);
        etdiscount.setFocusable(false);
        final EditText etdisamt = dialog.findViewById(R.id.etdisamt);
        etdisamt.setTypeface(AppConst.font_regular(mcontext));
        etdisamt.setFocusable(false);

        final RadioButton rbper = dialog.findViewById(R.id.rbper);
        rbper.setTypeface(AppConst.font_regular(mcontext));
        final RadioButton rbamount = dialog.findViewById(R.id.rbamount);
        rbamount.setTypeface(AppConst.font_regular(mcontext));
        final LinearLayout lldis_per = dialog.findViewById(R.id.lldis_per);
        // The percent chips stay hidden until the percent radio is checked. Amount entry is the
        // other mode.
        lldis_per.setVisibility(View.GONE);


        final TextView tvcmt = dialog.findViewById(R.id.tvcmt);
        LinearLayout llcmt = dialog.findViewById(R.id.llcmt);
        final EditText etchangename = dialog.findViewById(R.id.etchangename);
        etchangename.setTypeface(AppConst.font_regular(mcontext));

        TextInputLayout txtchangename = dialog.findViewById(R.id.txtchangename);
        txtchangename.setTypeface(AppConst.font_regular(mcontext));

        DBDishes dbDishes = new DBDishes(mcontext);
        // Catalog data for the dish. It supplies the open-name flag, minimum sale amount, base tax
        // amount and modifier categories used later.
        final DishPojo dishPojo = dbDishes.getDishData(model.getDishid(), mcontext, "dinein");

        // Open price is offered only when the line allows it. The field starts with the line
        // price.
        if (model.getAllow_open_price().equals("true")) {
            llchangeprice.setVisibility(View.VISIBLE);
            etchangeprice.setText(model.getPrice());
            // For weight items the field holds the price per purchased unit, with or without tax
            // per setting, and the hint names that unit.
            if (model.getSold_by().equals("weight")) {
                llchangeprice.setHint(mcontext.getString(R.string.change_price_per_qty) + "/" + model.getPurchased_unit_name());

                if (M.isPriceWT(mcontext))
                    etchangeprice.setText(model.getPriceper_without_tax());
                else
                    etchangeprice.setText(model.getPriceperdish());


                // Conversion data between the purchased and used units, needed by weCal for
                // used-unit weights.
                DBUnit dbUnit = new DBUnit(mcontext);
                final UnitPojo unitPojo = dbUnit.getUnitInfo(model.getPurchased_unit_id(), model.getUsed_unit_id(), mcontext);
                // Added after the field was filled above, so prefilling does not fire it. Only
                // user changes recalculate.
                etchangeprice.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String price = etchangeprice.getText().toString();

                        // Each change first resets the line's per-unit prices and tax to the
                        // catalog values. A blank or "." entry therefore falls back to the catalog
                        // price. These writes go to model directly.
                        model.setPriceperdish(dishPojo.getPrice());
                        model.setPriceper_without_tax(dishPojo.getPrice_without_tax());
                        model.setTax_amt(dishPojo.getTax_amt());

                        if (price != null && !price.isEmpty() && !price.equals(".")) {
                            try {
                                Double dprice = Double.parseDouble(price);
                                // priceCal splits the typed price into price, tax-free price and
                                // tax using the line's tax type and total rate. If parsing or
                                // reading the result fails, the catalog values set above remain.
                                JSONObject jsonObject = pf.priceCal(taxtype, tax_per_tot, dprice);
                                model.setPriceperdish(jsonObject.getDouble("cal_price") + "");
                                model.setPriceper_without_tax(jsonObject.getDouble("cal_price_without_tax") + "");
                                model.setTax_amt(jsonObject.getDouble("cal_tax") + "");
                            } catch (Exception e) {

                            }

                        }
                        // Recomputes weight and amount for whichever input pane is visible, using
                        // the new per-unit price.
                        weCal(llweight.getVisibility() == View.VISIBLE, tvpurchase, etweight, model, unitPojo, tvamount, llprice, etamount, tvweour);

                    }
                });


            }

            // The value is edited in a CustomDialog and copied back only when that dialog reports
            // isUpdate.
            etchangeprice.setOnClickListener(v -> {
                CustomDialog chanagePrice = new CustomDialog(mcontext, activity, mcontext.getString(R.string.change_price_per_qty), etchangeprice.getText().toString(), llchangeprice.getHint().toString());
                chanagePrice.setOnDismissListener(dialog1 -> {

                    if (chanagePrice.isUpdate) {
                        etchangeprice.setText(chanagePrice.etprice.getText().toString());
                    }
                });
                chanagePrice.show();
            });


        } else {
            llchangeprice.setVisibility(View.GONE);
        }

        // For this hard-coded brand id, the complimentary and discount sections are always hidden.
        if (M.getBrandId(mcontext).equals("schmi194")) {
            llcomp.setVisibility(View.GONE);
            llDiscount.setVisibility(View.GONE);
        }


        // Per-unit price and line price as they were when the editor opened. They decide the
        // initial complimentary state further down.
        final Double pricePerDish = Double.valueOf(model.getPriceperdish());
        final String dishid = model.getDishid();
        final String dishnm = model.getDishname();
        String commentDialog = model.getDish_comment();
        final String dishPrice = model.getPrice();
        final String preflag = model.getPreflag();


        // Renaming is offered only when the catalog flag is exactly "true".
        if (dishPojo.getAllow_open_dish_name() != null && !dishPojo.getAllow_open_dish_name().isEmpty() && dishPojo.getAllow_open_dish_name().equals("true")) {
            txtchangename.setVisibility(View.VISIBLE);

            if (model.getChangename() != null && !model.getChangename().isEmpty())
                etchangename.setText(model.getChangename());

            etchangename.setOnClickListener(v -> {
                // Casts the context to OrderScreen, so renaming requires the adapter to be created
                // with an OrderScreen context.
                CustomTextDialog chanagePrice = new CustomTextDialog(mcontext, (OrderScreen) mcontext, etchangename.getText().toString(), mcontext.getString(R.string.item_name));
                chanagePrice.setOnDismissListener(dialog1 -> {

                    if (chanagePrice.isUpdate) {
                        etchangename.setText(chanagePrice.ettxt.getText().toString());
                    }
                });
                chanagePrice.show();
            });
        } else {
            txtchangename.setVisibility(View.GONE);
        }

        dishname.setText(dishnm);
        // The header shows the per-unit price, tax-free or with tax per setting.
        if (M.isPriceWT(mcontext))
            tvprice.setText(AppConst.currency + " " + pf.setFormat(model.getPriceper_without_tax()));
        else
            tvprice.setText(AppConst.currency + " " + pf.setFormat(model.getPriceperdish()));


        // Tax values are summed and the type comes from the last entry. Example: two entries with
        // values "2.5" and "2.5" give tax_per_tot 5.0.
        if (model.getTax_data() != null && !model.getTax_data().isEmpty()) {
            for (TaxData td : model.getTax_data()) {
                tax_per_tot += Float.parseFloat(td.getValue());
                taxtype = td.getTax_amount();
            }
        }

        String odquantity = model.getQty();
        edtqty.setText(odquantity);
        DBItemComment dbItemComment = new DBItemComment(mcontext);
        // The comment row appears only if preset comments exist in the local table.
        if (dbItemComment.getCount() > 0)
            llcmt.setVisibility(View.VISIBLE);

        item_cmt_ids = "";
        // Text from preset comments is removed from the stored comment so the note field shows
        // only free text. Example: "Less salt,No onion" with "No onion" selected becomes "Less
        // salt,", then the trailing comma is stripped to give "Less salt".
        if (model.getItem_cmt_id() != null && !model.getItem_cmt_id().isEmpty()) {
            item_cmt_ids = model.getItem_cmt_id();
            if (item_cmt_ids != null && !item_cmt_ids.isEmpty()) {
                String comments = dbItemComment.getComments(item_cmt_ids);
                tvcmt.setText(mcontext.getString(R.string.selected_comment) + ": " + comments);
                // getComments returns the joined text of the selected presets. That text is what
                // gets cut from the stored comment here.
                commentDialog = commentDialog.replace(comments, "");
                if (!commentDialog.isEmpty() && commentDialog.endsWith(",")) {
                    commentDialog = commentDialog.substring(0, commentDialog.length() - 1);
                }
            } else {
                tvcmt.setText(mcontext.getString(R.string.comment));
            }
        }
        // A null stored comment leaves the note field empty.
        if (commentDialog != null)
            etnote.setText(commentDialog);

        // Opens the preset picker with the current ids selected. Its callback rejoins the chosen
        // ids, relabels the row with their text, and closes the picker.
        tvcmt.setOnClickListener(v -> {
            ArrayList<String> selList = new ArrayList<>();
            if (item_cmt_ids != null && !item_cmt_ids.isEmpty()) {
                String[] anArray = item_cmt_ids.split(",");
                selList = new ArrayList<>(Arrays.asList(anArray));
            }

            itemCommentDialog = new ItemCommentDialog(mcontext, selList, view1 -> {
                if (itemCommentDialog.selList != null && !itemCommentDialog.selList.isEmpty())
                    item_cmt_ids = TextUtils.join(",", itemCommentDialog.selList);
                else
                    item_cmt_ids = "";


                if (item_cmt_ids != null && !item_cmt_ids.isEmpty()) {
                    String comments = dbItemComment.getComments(item_cmt_ids);
                    tvcmt.setText(mcontext.getString(R.string.selected_comment) + ": " + comments);
                } else tvcmt.setText(mcontext.getString(R.string.comment));
                itemCommentDialog.dismiss();
            });
            itemCommentDialog.show();
        });
        // Amount mode hides the percent chips and shows the amount field. Percent mode below does
        // the reverse. The selection keeps the cursor at the end.
        rbamount.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                lldis_per.setVisibility(View.GONE);
                etdisamt.setVisibility(View.VISIBLE);
            }
            etdisamt.setSelection(etdisamt.getText().length());
        });

        rbper.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                lldis_per.setVisibility(View.VISIBLE);
                etdisamt.setVisibility(View.GONE);
            }

        });
        // Clamps a typed discount amount to the item price, for items sold by each whose preflag
        // is not "true". A null or empty preflag counts as "false".
        etdisamt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String inRange = model.getPreflag();
                if (inRange == null || inRange.isEmpty())
                    inRange = "false";

                if (model.getSold_by().equals("each") && inRange.equals("false")) {
                    // The watcher detaches itself before setText and reattaches after, so its own
                    // correction does not fire it again.
                    etdisamt.removeTextChangedListener(this);

                    if (!etdisamt.getText().toString().trim().isEmpty() && !etdisamt.getText().toString().equals(".")) {
                        Double actPrice = Double.parseDouble(model.getPrice());
                        // A visible, non-empty open-price field overrides the line price as the
                        // cap. Example: cap 100 with 150 typed gives "100.0".
                        if (etchangeprice.getVisibility() == View.VISIBLE) {
                            if (!etchangeprice.getText().toString().trim().isEmpty()) {
                                actPrice = Double.parseDouble(etchangeprice.getText().toString());
                            }
                        }

                        Double dis = Double.parseDouble(etdisamt.getText().toString());

                        if (actPrice < dis)
                            etdisamt.setText(actPrice + "");
                    }
                    etdisamt.setSelection(etdisamt.getText().length());
                    etdisamt.addTextChangedListener(this);
                }
            }
        });


        // Preset percentages followed by a custom label. The custom entry is always the last
        // index.
        final String[] dilist = {"5", "10", "20", "25", mcontext.getString(R.string.custom)};


        // Single-select chips. chipSelected stores the index in the discount section's tag, and
        // deselecting stores "-1".
        new ChipCloud.Configure()
                .chipCloud(cc_dis)
                .selectedFontColor(mcontext.getResources().getColor(R.color.white))
                .deselectedFontColor(mcontext.getResources().getColor(R.color.medium_grey))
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
                    public void chipSelected(int t) {

                        llDiscount.setTag("" + t);
                        // Choosing the last chip reveals the custom percentage field. Any other
                        // chip hides it.
                        if (t == dilist.length - 1) {
                            etdiscount.setVisibility(View.VISIBLE);

                        } else {
                            etdiscount.setVisibility(View.GONE);
                        }


                    }

                    @Override
                    public void chipDeselected(int t) {
                        llDiscount.setTag("-1");


                    }
                })
                .build();


        // Restores the saved discount when the line's dis_per is non-zero. A value matching a
        // preset selects that chip in percent mode. Any other value switches to amount mode.
        if (model.getDis_per() != null && !model.getDis_per().isEmpty() && Double.parseDouble(model.getDis_per()) != 0) {
            List<String> stringList = new ArrayList<>(Arrays.asList(dilist));

            String dper = model.getDis_per();


            if (dper.contains(".")) {
                // A zero fraction is dropped so "10.0" matches the "10" chip. Example: ".00"
                // becomes "0.00", which is 0, so "10.00" becomes "10", while "12.5" is kept.
                Double decimalPart = Double.parseDouble("0" + dper.substring(dper.indexOf(".")));
                if (decimalPart == 0)
                    dper = dper.substring(0, dper.indexOf("."));
            }

            if (stringList.contains(dper)) {
                cc_dis.setSelectedChip(stringList.indexOf(dper));
                rbper.setChecked(true);
            } else {
                // Amount mode shows the per-unit amount. Example: tot_disc "25" over qty "2" gives
                // "12.5".
                etdisamt.setText((Double.parseDouble(model.getTot_disc()) / Integer.parseInt(model.getQty())) + "");
                rbamount.setChecked(true);
            }
        }

        imgdinc.setOnClickListener(v -> {
            quan = Long.parseLong(edtqty.getText().toString());
            quan = quan + 1;
            edtqty.setText(quan + "");
        });

        // Quantity never goes below 1 here. Removing the line uses the remove button.
        imgddec.setOnClickListener(v -> {
            quan = Long.parseLong(edtqty.getText().toString());
            if (quan != 1) {
                quan = quan - 1;
                edtqty.setText(quan + "");
            }
        });
        btnsave.setTypeface(fontregular);
        btnremove.setTypeface(fontregular);

        // Removal is local only: the dialog closes and OfferHelper drops the index, then
        // "updateCartItem" is posted. The dialog is opened only for new lines.
        btnremove.setOnClickListener((View v) -> {
            dialog.dismiss();
            offerHelper.setResult(() -> EventBus.getDefault().post("updateCartItem"));
            offerHelper.removeItem(position);
        });

        // A one-element array so the lambda can change the flag. When askDiscountPin returns true
        // the save stops. Its callback marks the PIN as passed and clicks save again, and this
        // time the check is skipped.
        boolean[] discountPin = {false};
        btnsave.setOnClickListener(v -> {
            // A manual discount asks the outlet's manual-discount PIN first when that is "enable".
            if (!discountPin[0] && !tb.isChecked()
                    && llDiscount.getVisibility() == View.VISIBLE
                    && ((lldis_per.getVisibility() == View.VISIBLE && llDiscount.getTag() != null && !llDiscount.getTag().toString().equals("-1"))
                    || (etdisamt.getVisibility() == View.VISIBLE && !etdisamt.getText().toString().trim().isEmpty()))
                    && PinLoginDialog.askDiscountPin(mcontext, () -> {
                discountPin[0] = true;
                btnsave.performClick();
            })) return;
            // Names every modifier category whose selection count is below its minimum. Example:
            // "Size" with min 1 and none chosen, plus "Sauce", gives "Size, Sauce". A non-empty
            // message blocks the save.
            String alerttext = "";
            if (AppConst.mList != null && !AppConst.mList.isEmpty()) {
                for (Modifier_cat mc : AppConst.mList) {
                    if (mc.getTot_sel() < mc.getMin_selection()) {
                        if (alerttext.isEmpty())
                            alerttext = mc.getCat_name();
                        else
                            alerttext += ", " + mc.getCat_name();
                    }
                }
            }

            // price not less than settings minimum sel
            if (dishPojo.getAllow_open_price().equals("true") && !etchangeprice.getText().toString().isEmpty() && Double.parseDouble(etchangeprice.getText().toString()) < Double.parseDouble(dishPojo.getMinimum_sale_amt()))
                alerttext = "Allow minimum price " + dishPojo.getMinimum_sale_amt();

            // The line is rebuilt as a new object rather than edited in place, then set at
            // position.
            if (alerttext.isEmpty()) {
                DishOrderPojo newModel = new DishOrderPojo();
                newModel.setPriceperdish(model.getPriceperdish());
                newModel.setPriceper_without_tax(model.getPriceper_without_tax());
                newModel.setVarPojoList(new ArrayList<>());
                newModel.setPrenm("");
                newModel.setPrefid("");
                // The quantity comes from the field, which the +/- buttons and keypad dialog keep
                // filled with digits.
                quan = Long.parseLong(edtqty.getText().toString());

                if (dishname.getTag() == null)
                    dishname.setTag("0");


                // Starting values: catalog tax amount and the line's per-unit prices with and
                // without tax.
                Double taxAmt = Double.parseDouble(dishPojo.getTax_amt());
                Double priceper = Double.parseDouble(model.getPriceperdish());
                Double priceperWT = Double.parseDouble(model.getPriceper_without_tax());

                Double price = 0.0, priceWt = 0.0;
                String prefrenceIds = "", prefrenceNm = "", dishComments;
                dishComments = etnote.getText().toString();

                // Preset comment text goes after the free text, separated by a comma. Example:
                // note "Less salt" with preset "No onion" gives "Less salt,No onion". This matches
                // how the stored comment is split when the editor opens.
                if (item_cmt_ids != null && !item_cmt_ids.isEmpty()) {
                    String comments = dbItemComment.getComments(item_cmt_ids);
                    if (dishComments.isEmpty())
                        dishComments = comments;
                    else
                        dishComments += "," + comments;
                }


                //prefrence calc
                if (AppConst.vlist != null && !AppConst.vlist.isEmpty()) {


                    // Sums each selected variation's amount times its per-unit quantity into price
                    // and priceWt. Its stored quantity becomes per-unit times quan. Example:
                    // amount 20, quantity 1, quan 3 adds 20 and stores 3 as "3 X Cheese". The
                    // copied list holds the same VarPojo objects as AppConst.vlist.
                    List<VarPojo> pojoList = new ArrayList<>(AppConst.vlist);
                    int ii = 0;
                    for (VarPojo lp : pojoList) {
                        long q1 = Integer.parseInt(lp.getQuantity());
                        Double prePrice = q1 * Double.parseDouble(lp.getAmount());
                        Double prePriceWt = q1 * Double.parseDouble(lp.getAmount_wt());

                        price += prePrice;
                        priceWt += prePriceWt;

                        long prenmQty = q1 * quan;

                        if (prefrenceIds.trim().isEmpty()) {
                            prefrenceIds = lp.getId();
                            prefrenceNm = prenmQty + " X " + lp.getName();
                        } else {
                            prefrenceIds = prefrenceIds + "," + lp.getId();
                            prefrenceNm = prefrenceNm + "," + prenmQty + " X " + lp.getName();
                        }

                        lp.setQuantity(prenmQty + "");
                        pojoList.set(ii, lp);
                        ii++;
                    }
                    if (singleExist) {
                        // a single-choice variation replaces the base price
                        taxAmt = price - priceWt;
                        priceper = price;
                        priceperWT = priceWt;
                    } else {
                        // Otherwise the variations are added to the base. Example: base 100 plus
                        // variations 20 gives a per-unit price of 120, and their tax part is added
                        // to taxAmt.
                        taxAmt += price - priceWt;
                        priceper += price;
                        priceperWT += priceWt;
                    }
                    newModel.setVarPojoList(pojoList);
                }

                // Weight lines take weight and amount from whichever pane was active. The other
                // value comes from the tag that weCal stored.
                if (model.getSold_by().equals("weight")) {
                    String w = "", a = "";

                    if (isweight) {
                        w = etweight.getText() + "";
                        a = tvamount.getTag() + "";
                    } else {
                        a = etamount.getText() + "";
                        w = tvweour.getTag() + "";
                    }
                    DBUnit unit = new DBUnit(mcontext);
                    String sort_nm = "";
                    // The short unit name follows the chosen unit. When the purchased unit has
                    // none and equals the used unit, the used-unit lookup is tried. If both are
                    // null, unit_name is used.
                    if (unit_id.equals(model.getPurchased_unit_id())) {
                        sort_nm = unit.getSortName(model.getPurchased_unit_id(), null);
                        if (sort_nm == null && model.getPurchased_unit_id().equals(model.getUsed_unit_id()))
                            sort_nm = unit.getSortName(null, model.getUsed_unit_id());
                    } else {
                        sort_nm = unit.getSortName(null, model.getUsed_unit_id());
                    }
                    newModel.setSort_nm(sort_nm != null ? sort_nm : unit_name);

                    // The tax-free amount comes from the price section's tag, which weCal fills.
                    String pricewt = "";
                    if (llprice.getTag() != null) {
                        pricewt = llprice.getTag() + "";
                    }
                    // Tax is amount minus tax-free amount. Example: "105" and "100" give "5.0".
                    String tax = "" + (Float.parseFloat(a) - Float.parseFloat(pricewt));

                    newModel.setWeight(w);
                    newModel.setPrice(pf.setFormat(a));
                    newModel.setPrice_without_tax(pricewt);
                    newModel.setTax_amt(tax);
                    newModel.setUnitid(unit_id);
                    newModel.setUnitname(unit_name);


                } else {
                    // Items sold by each take their price from the computed per-unit values,
                    // including any variations. The second tax setter is the one that stays.
                    newModel.setTax_amt(model.getTax_amt());
                    newModel.setUnitid("");
                    newModel.setUnitname("");
                    newModel.setPrice_without_tax(priceperWT + "");
                    newModel.setPrice(pf.setFormat(priceper + ""));
                    newModel.setTax_amt(taxAmt + "");
                }

                // A typed open price replaces the computed price for items not sold by weight. The
                // per-unit fields then follow it.
                if (!etchangeprice.getText().toString().trim().isEmpty() && !model.getSold_by().equals("weight")) {

                    // A lone "." counts as a zero price.
                    if (etchangeprice.getText().toString().equalsIgnoreCase(".")) {
                        newModel.setTax_amt("0");
                        newModel.setPrice("0");
                        newModel.setPrice_without_tax("0");
                    } else {
                        // priceCal splits the typed price using the line's tax type and rate. If
                        // reading its result fails, the values computed before are kept.
                        Double dprice = Double.parseDouble(etchangeprice.getText().toString());
                        JSONObject jsonObject = pf.priceCal(taxtype, tax_per_tot, dprice);
                        try {
                            priceper = jsonObject.getDouble("cal_price");
                            priceperWT = jsonObject.getDouble("cal_price_without_tax");
                            taxAmt = jsonObject.getDouble("cal_tax");

                        } catch (JSONException e) {
                        }

                        newModel.setTax_amt(taxAmt + "");
                        newModel.setPrice(pf.setFormat(priceper + ""));
                        newModel.setPrice_without_tax(priceperWT + "");
                    }

                    newModel.setPriceperdish(newModel.getPrice());
                    newModel.setPriceper_without_tax(newModel.getPrice_without_tax());

                } else if (singleExist) {
                    newModel.setPriceper_without_tax(newModel.getPrice_without_tax());
                    newModel.setPriceperdish(newModel.getPrice());
                }

                // The discount is read only when the line is not complimentary and the discount
                // section is shown. Either a percent (preset chip or custom field) or an amount is
                // taken.
                Double discamt = 0.0, dispercent = 0.0;
                if (!tb.isChecked() && llDiscount.getVisibility() == View.VISIBLE) {
                    if (lldis_per.getVisibility() == View.VISIBLE && llDiscount.getTag() != null && !llDiscount.getTag().toString().equals("-1")) {
                        int i = Integer.parseInt(llDiscount.getTag().toString());
                        if (i == dilist.length - 1) {
                            if (!etdiscount.getText().toString().trim().isEmpty())
                                dispercent = Double.valueOf(Double.parseDouble(etdiscount.getText().toString()));
                        } else {
                            dispercent = Double.valueOf(Double.parseDouble(dilist[i]));
                        }
                    } else if (etdisamt.getVisibility() == View.VISIBLE && !etdisamt.getText().toString().trim().isEmpty()) {
                        // A per-unit amount is capped at the rebuilt per-unit price. Example: 150
                        // against a price of 120 becomes 120.
                        discamt = Double.parseDouble(etdisamt.getText().toString());
                        if (Double.parseDouble(newModel.getPrice()) < discamt)
                            discamt = Double.parseDouble(newModel.getPrice());
                    }
                }

                // A complimentary line is saved with zero price, tax-free price and tax, and no
                // discount is set.
                if (tb.isChecked()) {
                    newModel.setTax_amt("0");
                    newModel.setPrice("0");
                    newModel.setPrice_without_tax("0");

                } else if (dispercent > 0) {
                    // Per-unit percent discount, with tax or tax-free per setting, times quantity.
                    // Example: 10% of 120 with quan 2 gives tot_disc 24 and dis_per "10.0".
                    Double discamtW = (dispercent * Double.parseDouble(newModel.getPrice())) / 100;
                    Double discamtWOW = (dispercent * Double.parseDouble(newModel.getPrice_without_tax())) / 100;

                    Double disc = discamtW;
                    if (M.isCustomAllow(M.discount_price_without_tax, mcontext))
                        disc = discamtWOW;


                    Double discount = quan * disc;
                    newModel.setTot_disc(pf.setFormat(discount + ""));
                    newModel.setDis_per(dispercent + "");
                } else if (discamt > 0) {
                    // An amount discount is also stored as a percentage of the price. Example: 30
                    // off 120 gives dis_per 25.0 and, with quan 2, tot_disc 60.
                    Double disper = (discamt * 100) / Double.parseDouble(newModel.getPrice());
                    Double disperWOW = (discamt * 100) / Double.parseDouble(newModel.getPrice_without_tax());

                    Double pr = disper;
                    if (M.isCustomAllow(M.discount_price_without_tax, mcontext))
                        pr = disperWOW;

                    Double discount = quan * discamt;
                    newModel.setTot_disc(pf.setFormat(discount + ""));
                    newModel.setDis_per(pr + "");
                } else if (model.getDiscount() != null && !model.getDiscount().trim().isEmpty()) {

                    // Without a manual discount, the catalog per-unit discount applies, capped at
                    // the line value as in updateQty, and dis_per becomes "0".
                    Double discount = quan * Double.parseDouble(model.getDiscount());
                    Double actPrice = quan * Double.parseDouble(newModel.getPrice());
                    if (M.isCustomAllow(M.discount_price_without_tax, mcontext))
                        actPrice = quan * Double.parseDouble(newModel.getPrice_without_tax());


                    if (discount > actPrice)
                        newModel.setTot_disc(pf.setFormat("" + actPrice));
                    else
                        newModel.setTot_disc(pf.setFormat("" + discount));

                    newModel.setDis_per("0");
                }

                // Identity, catalog and unit fields are copied from the old line. A typed name is
                // kept only while the rename field is visible.
                newModel.setDishid(dishid);
                newModel.setDishname(dishnm);
                newModel.setSecond_dish_name(model.getSecond_dish_name());
                if (txtchangename.getVisibility() == View.VISIBLE && !etchangename.getText().toString().isEmpty())
                    newModel.setChangename(etchangename.getText().toString());
                else
                    newModel.setChangename("");

                newModel.setDishimage(model.getDishimage());
                newModel.setQty("" + quan);
                // The rebuilt line stays new with status "0", so it can still be edited and is
                // counted by newOrderCount.
                newModel.setIsnew(true);
                newModel.setStatus("0");
                newModel.setPrefid(prefrenceIds);
                newModel.setPrenm(prefrenceNm);
                newModel.setOrderdetailid(null);
                newModel.setDiscount(model.getDiscount());
                newModel.setDish_comment(dishComments);

                newModel.setPreflag(model.getPreflag());
                newModel.setCusineid(model.getCusineid());

                newModel.setPre(model.getPre());
                newModel.setInventory_item(model.getInventory_item());
                newModel.setSold_by(model.getSold_by());
                newModel.setPurchased_unit_id(model.getPurchased_unit_id());
                newModel.setPurchased_unit_name(model.getPurchased_unit_name());
                newModel.setUsed_unit_id(model.getUsed_unit_id());
                newModel.setUsed_unit_name(model.getUsed_unit_name());
                newModel.setDefault_sale_weight(model.getDefault_sale_weight());
                newModel.setTax_data(model.getTax_data());
                newModel.setTot_tax(model.getTot_tax());

                newModel.setOffer(model.getOffer());
                newModel.setHsn_no(model.getHsn_no());

                newModel.setAllow_open_price(model.getAllow_open_price());
                newModel.setItem_type(model.getItem_type());
                newModel.setPackage_flag(model.getPackage_flag());
                newModel.setService_duration(model.getService_duration());
                newModel.setBuffer_duration(model.getBuffer_duration());
                newModel.setCombo_flag(model.getCombo_flag());
                newModel.setCombo_list(model.getCombo_list());
                newModel.setPackage_flag(model.getPackage_flag());
                newModel.setPackage_item(model.getPackage_item());


                newModel.setMrp(model.getMrp());
                newModel.setSaving_amt(model.getSaving_amt());

                // This later assignment is the one that stays, carrying over the old line's order
                // detail id.
                newModel.setOrderdetailid(model.getOrderdetailid());

                // Replaces the entry in the shared list, refreshes the rows, closes the editor,
                // then recomputes offers for this index, which ends in "updateCartItem".
                AppConst.dishorederlist.set(position, newModel);

                notifyDataSetChanged();


                dialog.dismiss();

                offerHelper.setResult(() -> EventBus.getDefault().post("updateCartItem"));
                offerHelper.updateQtyItem(position);
            } else
                Toast.makeText(mcontext, "Please select from " + alerttext, Toast.LENGTH_SHORT).show();
        });

        // The keypad dialog's result replaces the quantity only when it is not empty.
        btnkeypad.setOnClickListener((View v) -> {
            QtyDialog mDialog = new QtyDialog(mcontext, model, edtqty.getText().toString());
            mDialog.setOnDismissListener(dialog1 -> {
                if (!mDialog.etqty.getText().toString().isEmpty()) {
                    edtqty.setText(mDialog.etqty.getText().toString());
                }
            });
            mDialog.show();
        });

        // The note dialog gets the context as an activity only when it is HomeActivity or
        // OrderScreen. Otherwise it receives null.
        etnote.setOnClickListener(v -> {
            AppCompatActivity activity1 = null;
            if (mcontext instanceof HomeActivity) {
                activity1 = (HomeActivity) mcontext;
            } else if (mcontext instanceof OrderScreen) {
                activity1 = (OrderScreen) mcontext;
            }

            final CustomNoteDialog mDialog = new CustomNoteDialog(mcontext, activity1, etnote.getText().toString());
            mDialog.setOnDismissListener(dialog1 -> {
                if (mDialog.isUpdate) {
                    etnote.setText(mDialog.etnote.getText().toString());
                }
            });
            mDialog.show();
        });

        // The discount amount and custom percentage are each edited in a CustomDialog. The value
        // is copied back only on isUpdate.
        etdisamt.setOnClickListener(v -> {
            final CustomDialog chanagePrice = new CustomDialog(mcontext, activity, mcontext.getString(R.string.txt_discount), etdisamt.getText().toString(), mcontext.getString(R.string.amount));
            chanagePrice.setOnDismissListener(dialog1 -> {

                if (chanagePrice.isUpdate) {
                    etdisamt.setText(chanagePrice.etprice.getText().toString());
                }
            });
            chanagePrice.show();
        });

        etdiscount.setOnClickListener(v -> {
            final CustomDialog chanagePrice = new CustomDialog(mcontext, activity, mcontext.getString(R.string.txt_discount), etdiscount.getText().toString(), mcontext.getString(R.string.txt_per));
            chanagePrice.setOnDismissListener(dialog1 -> {

                if (chanagePrice.isUpdate) {
                    etdiscount.setText(chanagePrice.etprice.getText().toString());
                }
            });
            chanagePrice.show();
        });


        // The modifier scroll area starts hidden and is shown only in the modifier branch below.
        llmodifier.setTag("");
        sv.setVisibility(View.GONE);
        //Check modifier
        if (model.getSold_by().equals("weight")) {
            // Weight lines open in weight entry. The tags are filled from the saved line so saving
            // without edits reproduces its weight, amount and tax-free amount.
            isweight = true;
            sv.setVisibility(View.GONE);
            llweighttype.setVisibility(View.VISIBLE);
            llmodifier.setVisibility(View.GONE);
            etweight.setText(model.getWeight());
            String amount = model.getPrice();
            etamount.setText(amount);
            etweight.setSelection(etweight.getText().length());
            etamount.setSelection(etamount.getText().length());
            tvprice.setVisibility(View.GONE);
            if (M.isPriceWT(mcontext))
                tvamount.setText(mcontext.getString(R.string.txt_amount) + " : " + AppConst.currency + " " + model.getPrice_without_tax());
            else
                tvamount.setText(mcontext.getString(R.string.txt_amount) + " : " + AppConst.currency + " " + amount);
            tvamount.setTag(amount);
            tvweour.setText(mcontext.getString(R.string.txt_weight) + " : " + model.getWeight() + " " + model.getUnitname());
            tvweour.setTag(model.getWeight());
            String priceWithoutTax = model.getPrice_without_tax();
            llprice.setTag(priceWithoutTax);
            unit_id = model.getUnitid();
            unit_name = model.getUnitname();
            // When both units are the same, the used-unit chip is hidden and only the purchased
            // unit can be chosen.
            if (model.getPurchased_unit_id().equals(model.getUsed_unit_id())) {
                tvused.setVisibility(View.GONE);

            } else {
                tvused.setVisibility(View.VISIBLE);

                tvpurchase.setTag("0");

            }

        } else if (preflag.equals("true")) {
            // Loads the dish's modifier categories into the shared AppConst.mList, clearing it
            // first, so setPreUI and the minimum-selection check work on this dish.
            AppConst.mList.clear();

            AppConst.mList.addAll(dishPojo.getModifier_cat());

            AppConst.vlist = new ArrayList<>();
            AppConst.vidlist = new ArrayList<>();
            AppConst.vlist.clear();
            AppConst.vidlist.clear();
            sv.setVisibility(View.VISIBLE);
            llweighttype.setVisibility(View.GONE);
            // The stored line-total quantities are kept so the dismiss listener below can put them
            // back.
            List<String> varQtys = new ArrayList<>();
            for (VarPojo vpojo : model.getVarPojoList()) {
                long varQty = Long.parseLong(vpojo.getQuantity());
                varQtys.add(vpojo.getQuantity());

                // Whole-number division turns line totals back into per-unit quantities. Example:
                // 6 with qty 3 gives 2, and 5 with qty 3 gives 1.
                long qty = varQty / Long.parseLong(model.getQty());

                vpojo.setQuantity(qty + "");
                AppConst.vidlist.add(vpojo.getId());
                AppConst.vlist.add(vpojo);
            }
            // If the row was not replaced by a save, its stored line-total quantities come back.
            dialog.setOnDismissListener(d -> {
                if (position < AppConst.dishorederlist.size() && AppConst.dishorederlist.get(position) == model) {
                    for (int k = 0; k < varQtys.size(); k++)
                        model.getVarPojoList().get(k).setQuantity(varQtys.get(k));
                }
            });

            // Fills prefId in getPre() order. For variation-wise add-ons, each variation's own
            // category is enabled, plus the categories named by already-selected variations.
            for (PreModel m : model.getPre()) {
                prefId.add(m.getPreid());
                if (m.getVariation_wise_addons() != null && m.getVariation_wise_addons().equals("true")) {
                    variationWiseAddOns = true;
                    if (!catIds.contains(m.getPretype()))
                        catIds.add(m.getPretype());
                    if (AppConst.vidlist.contains(m.getPreid())) {
                        for (String cid : m.getCatIds().split(",")) {
                            if (!catIds.contains(cid))
                                catIds.add(cid);
                        }
                    }
                }
                // Any "Single" modifier makes saved variation prices replace the base price.
                if (m.getType() != null && m.getType().equals("Single"))
                    singleExist = true;
            }
            llmodifier.setOrientation(LinearLayout.VERTICAL);
            setPreUI(llmodifier, model);
        }
        final LinearLayout lldiscount1 = llDiscount;
        final Dialog dialog1 = dialog;
        ivclose.setOnClickListener(v -> dialog1.dismiss());

        // Complimentary shows a price of 0 and hides the discount. Turning it off restores the
        // per-unit price and shows the discount unless the brand id or the item-discount setting
        // hides it.
        tb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                tvprice.setText(AppConst.currency + " 0");
            } else {
                if (M.isPriceWT(mcontext))
                    tvprice.setText(AppConst.currency + " " + pf.setFormat(model.getPriceper_without_tax()));
                else
                    tvprice.setText(AppConst.currency + " " + pf.setFormat(model.getPriceperdish()));
            }

            if (isChecked || M.getBrandId(mcontext).equals("schmi194") || !M.isItemDiscount(mcontext))
                lldiscount1.setVisibility(View.GONE);
            else
                lldiscount1.setVisibility(View.VISIBLE);
        });

        // The editor opens as complimentary when the line's per-unit price is non-zero but its
        // line price is zero.
        if (pricePerDish != 0 && Double.parseDouble(dishPrice) == 0) {

            tb.setChecked(true);
        } else {

            tb.setChecked(false);
        }
        // Lines with an offer, the hard-coded brand id, or item discount turned off never show the
        // discount section when opened.
        if (model.getOffer() != null && !model.getOffer().trim().isEmpty() || M.getBrandId(mcontext).equals("schmi194") || !M.isItemDiscount(mcontext)) {
            lldiscount1.setVisibility(View.GONE);
        }
        if (model.getSold_by().equals("weight")) {
            // Weight lines cannot be complimentary, so that section is hidden.
            llcomp.setVisibility(View.GONE);

            DBUnit dbUnit = new DBUnit(mcontext);
            final UnitPojo unitPojo = dbUnit.getUnitInfo(model.getPurchased_unit_id(), model.getUsed_unit_id(), mcontext);

            // The chip tag "1" selects the purchased unit and "0" the used unit. weCal and
            // setunitChip read it.
            if (unit_id.equals(model.getPurchased_unit_id())) {
                tvpurchase.setTag("1");
            } else {
                tvpurchase.setTag("0");
            }
            setunitChip(tvpurchase, tvused);

            // Every weight change recalculates the amount from the per-unit price and the chosen
            // unit.
            etweight.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    etweight.setSelection(etweight.length());
                }

                @Override
                public void afterTextChanged(Editable s) {
                    weCal(true, tvpurchase, etweight, model, unitPojo, tvamount, llprice, etamount, tvweour);
                }
            });

            // Every amount change works out the weight. weCal then rewrites the weight field,
            // which fires the weight watcher and refreshes the amount and tax-free tags from the
            // rounded weight.
            etamount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    etamount.setSelection(etamount.length());
                }

                @Override
                public void afterTextChanged(Editable s) {
                    weCal(false, tvpurchase, etweight, model, unitPojo, tvamount, llprice, etamount, tvweour);
                }
            });
            // Switches the keypad to weight entry and refills the field from the last computed
            // weight tag.
            tvweight.setOnClickListener(v -> {

                isweight = true;
                tvweight.setTextColor(mcontext.getResources().getColor(R.color.white));
                tvweight.setTypeface(AppConst.font_medium(mcontext));
                tvprice1.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
                tvprice1.setTypeface(AppConst.font_regular(mcontext));
                llweight.setVisibility(View.VISIBLE);
                llprice.setVisibility(View.GONE);
                setunitChip(tvpurchase, tvused);
                if (tvweour.getTag() != null && !tvweour.getTag().toString().trim().isEmpty())
                    etweight.setText(tvweour.getTag() + "");
                etweight.setSelection(etweight.getText().length());
            });
            // Switches the keypad to amount entry and refills the field from the last computed
            // amount tag.
            tvprice1.setOnClickListener(v -> {
                isweight = false;

                tvprice1.setTextColor(mcontext.getResources().getColor(R.color.white));
                tvprice1.setTypeface(AppConst.font_medium(mcontext));
                tvweight.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
                tvweight.setTypeface(AppConst.font_regular(mcontext));
                llweight.setVisibility(View.GONE);
                llprice.setVisibility(View.VISIBLE);
                if (tvamount.getTag() != null && !tvamount.getTag().toString().trim().isEmpty())
                    etamount.setText(tvamount.getTag() + "");
                etamount.setSelection(etamount.getText().length());
            });

            // Choosing a unit clears the weight so an old number is not read in the new unit.
            tvpurchase.setOnClickListener(v -> {
                tvpurchase.setTag("1");
                etweight.setText("");
                setunitChip(tvpurchase, tvused);
                etweight.setSelection(etweight.getText().length());
            });
            tvused.setOnClickListener(v -> {
                tvpurchase.setTag("0");
                etweight.setText("");
                setunitChip(tvpurchase, tvused);
                etweight.setSelection(etweight.getText().length());
            });


            // Each digit key appends to the active field. The setText fires that field's watcher,
            // so totals update after every key.
            zero.setOnClickListener((View v) -> {
                if (isweight) {
                    etweight.setText(etweight.getText() + "0");
                } else {
                    etamount.setText(etamount.getText() + "0");
                }
            });
            one.setOnClickListener((View v) -> {
                if (isweight) {
                    etweight.setText(etweight.getText() + "1");
                } else {
                    etamount.setText(etamount.getText() + "1");
                }
            });
            two.setOnClickListener((View v) -> {

                if (isweight) {
                    etweight.setText(etweight.getText() + "2");
                } else {
                    etamount.setText(etamount.getText() + "2");
                }
            });
            three.setOnClickListener((View v) -> {
                if (isweight) {
                    etweight.setText(etweight.getText() + "3");
                } else {
                    etamount.setText(etamount.getText() + "3");
                }
            });
            four.setOnClickListener((View v) -> {
                if (isweight) {
                    etweight.setText(etweight.getText() + "4");
                } else {
                    etamount.setText(etamount.getText() + "4");
                }
            });
            five.setOnClickListener((View v) -> {
                if (isweight) {
                    etweight.setText(etweight.getText() + "5");
                } else {
                    etamount.setText(etamount.getText() + "5");
                }
            });
            six.setOnClickListener((View v) -> {
                if (isweight) {
                    etweight.setText(etweight.getText() + "6");
                } else {
                    etamount.setText(etamount.getText() + "6");
                }
            });
            seven.setOnClickListener((View v) -> {
                if (isweight) {
                    etweight.setText(etweight.getText() + "7");
                } else {
                    etamount.setText(etamount.getText() + "7");
                }
            });
            eight.setOnClickListener((View v) -> {
                if (isweight) {
                    etweight.setText(etweight.getText() + "8");
                } else {
                    etamount.setText(etamount.getText() + "8");
                }
            });
            nine.setOnClickListener((View v) -> {
                if (isweight) {
                    etweight.setText(etweight.getText() + "9");
                } else {
                    etamount.setText(etamount.getText() + "9");
                }
            });
            // The decimal key adds a point only if the active field has none.
            equal.setOnClickListener((View v) -> {
                if (isweight) {
                    if (!etweight.getText().toString().contains(".")) {
                        etweight.setText(etweight.getText() + ".");
                    }
                } else {
                    if (!etamount.getText().toString().contains(".")) {
                        etamount.setText(etamount.getText() + ".");
                    }
                }
            });
            // Clearing empties the active field, and its watcher then computes zero.
            clear.setOnClickListener((View v) -> {
                if (isweight) {
                    etweight.setText("");
                } else {
                    etamount.setText("");
                }
            });
        }
        // Shown only after every listener is attached, so prefilled values do not run the
        // watchers.
        dialog.show();

    }

    /**
     * Rebuilds the modifier grid from AppConst.mList on every call, including from selection
     * callbacks. i counts only shown categories: on tablets an even i starts a row and an odd i
     * joins it, so A, B, C give rows [A, B] and [C]. On phones each category gets its own row.
     */
    public void setPreUI(LinearLayout llmodifier, DishOrderPojo model) {
        llmodifier.removeAllViews();

        int i = 0;
        TableLayout sv = new TableLayout(mcontext);
        sv.setStretchAllColumns(true);
        TableRow tableRow = null;
        for (int ii = 0; ii < AppConst.mList.size(); ii++) {
            final Modifier_cat mc = AppConst.mList.get(ii);
            // Records every category id, shown or not, so mCatIds keeps mList's order for
            // onUnSelect.
            if (!mCatIds.contains(mc.getCat_id())) {
                mCatIds.add(mc.getCat_id());
            }
            /* Skip categories not enabled by a selected variation */
            if (variationWiseAddOns && !catIds.contains(mc.getCat_id()))
                continue;

            LinearLayout ll = new LinearLayout(mcontext);

            if (i % 2 == 0) {
                tableRow = new TableRow(mcontext);
                tableRow.addView(ll, new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                sv.addView(tableRow);
            } else if (ismob) {
                tableRow = new TableRow(mcontext);
                tableRow.addView(ll, new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                sv.addView(tableRow);
            } else {
                ll.setPadding(10, 0, 0, 0);
                tableRow.addView(ll, new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }

            View child = (LayoutInflater.from(mcontext)).inflate(R.layout.pref_cat_row, null);
            TextView tv = child.findViewById(R.id.tvcatnm);
            ListView lv = child.findViewById(R.id.lvvar);
            String catName = mc.getCat_name();

            // A non-zero modifier_selection adds the maximum to the title.
            if (mc.getModifier_selection() != 0)
                catName += " (" +mcontext.getString(R.string.txt_max) + mc.getModifier_selection() +  " " + mcontext.getString(R.string.txt_allowd) + ")";
            tv.setText(catName);
            List<PreModel> preModels = new ArrayList<>();

            // A category lists only this line's modifiers whose pretype equals its id.
            for (PreModel pm : model.getPre()) {
                if (pm.getPretype().equals(mc.getCat_id())) {
                    preModels.add(pm);
                }
            }
            if (!preModels.isEmpty()) {

                // The first modifier's type stands for the whole category.
                if (preModels.get(0).getType().equals("Single")) {
                    singleExist = true;
                }

                // ii is the category's index in AppConst.mList, passed so the row adapter can
                // update that category.
                RowListAdapter itemListAdapter = new RowListAdapter(mcontext, preModels, ii, taxtype, tax_per_tot);
                itemListAdapter.setListener(new ItemHelper.variationClickListener() {
                    @Override
                    public void onSelect(String catId) {

                        // Selecting a variation enables the categories it names, then redraws the
                        // grid so they appear.
                        List<String> ids = new ArrayList<>(Arrays.asList(catId.split(",")));
                        for (String cid : ids) {
                            if (!catIds.contains(cid))
                                catIds.add(cid);
                        }

                        setPreUI(llmodifier, model);
                    }

                    @Override
                    public void onUnSelect(String proId) {


                        // Finds the unselected modifier through prefId, removes the categories it
                        // enabled, and redraws without them.
                        PreModel pModel = model.getPre().get(prefId.indexOf(proId));
                        List<String> ids = new ArrayList<>(Arrays.asList(pModel.getCatIds().split(",")));
                        catIds.removeAll(ids);

                        setPreUI(llmodifier, model);

                        // Selected variations in the removed categories are dropped from both
                        // aligned lists, and their category's tot_sel goes down by one. That
                        // category is found by its mCatIds index.
                        for (PreModel model : model.getPre()) {
                            if (ids.contains(model.getPretype())) {
                                int index = AppConst.vidlist.indexOf(model.getPreid());
                                int catIndex = mCatIds.indexOf(model.getPretype());

                                if (index > -1) {
                                    AppConst.vidlist.remove(index);
                                    AppConst.vlist.remove(index);
                                    Modifier_cat mc = AppConst.mList.get(catIndex);
                                    mc.setTot_sel(mc.getTot_sel() - 1);
                                    AppConst.mList.set(catIndex, mc);
                                    itemListAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
                lv.setAdapter(itemListAdapter);
            }
            ll.addView(child);
            i++;
        }
        llmodifier.addView(sv);
    }

    /**
     * Drops a single trailing comma. Example: "a,b," becomes "a,b", and "" is returned as is.
     */
    public String replace(String text) {
        if (!text.isEmpty()) {
            char last = text.charAt(text.length() - 1);
            if (last == ',')
                text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /**
     * Converts between weight and amount using the line's per-unit prices and sets unit_id and
     * unit_name. In weight mode it fills the amount label and tags. In amount mode it works out
     * the weight and rewrites the weight field.
     */
    private void weCal(boolean isWeight, TextView tvpurchase, EditText etweight, DishOrderPojo model, UnitPojo unitPojo, TextView tvamount, LinearLayout llprice, EditText etamount, TextView tvweour) {
        Double weight = 0.0;
        Double Price = 0.0;
        Double PriceWT = 0.0;
        Double pri = Double.parseDouble(model.getPriceperdish());
        Double priWT = Double.parseDouble(model.getPriceper_without_tax());

        if (isWeight) {
            Boolean iffirst = tvpurchase.getTag().toString().equals("1");
            String weg = etweight.getText().toString();
            // A lone "." counts as no entry, giving zero.
            if (weg.equals("."))
                weg = null;

            if (weg != null && !weg.trim().isEmpty()) {
                // Purchased unit: price is per-unit price times weight. Example: 12 per unit times
                // 0.5 gives 6.
                if (iffirst) {
                    Price = pri * Double.parseDouble(weg);
                    PriceWT = priWT * Double.parseDouble(weg);

                    unit_id = model.getPurchased_unit_id();
                    unit_name = model.getPurchased_unit_name();
                } else if (unitPojo != null) {
                    Price = (Double.parseDouble(weg) * pri) / Double.parseDouble(unitPojo.getUsed_unit());
                    PriceWT = (Double.parseDouble(weg) * priWT) / Double.parseDouble(unitPojo.getUsed_unit());

                    unit_id = model.getUsed_unit_id();
                    unit_name = model.getUsed_unit_name();
                }
            }

            Double amt = AppConst.setdecimalfmt(Price, mcontext);
            Double pricewt = AppConst.setdecimalfmt(PriceWT, mcontext);

            if (M.isPriceWT(mcontext))
                tvamount.setText(mcontext.getString(R.string.txt_amount) + " : " + AppConst.currency + " " + pricewt);
            else
                tvamount.setText(mcontext.getString(R.string.txt_amount) + " : " + AppConst.currency + " " + amt);


            // The amount tag keeps the with-tax value and the price section's tag the tax-free
            // value, whichever one is displayed. Save reads both.
            tvamount.setTag("" + amt);
            llprice.setTag("" + pricewt);
        } else {
            unit_name = model.getPurchased_unit_name();
            unit_id = model.getPurchased_unit_id();
            String pri1 = etamount.getText().toString();

            if (pri1.equals("."))
                pri1 = null;

            if (pri1 != null && !pri1.trim().isEmpty()) {
                Price = Double.parseDouble(pri1);

                // Weight in purchased units is amount over the with-tax per-unit price. Example: 3
                // at 12 gives 0.25.
                weight = Price / pri;

                // A weight under 1 with distinct units is shown in used units instead, and the
                // used chip is selected. Example: 0.25 times used_unit 1000 gives 250.
                if (weight < 1 && !model.getPurchased_unit_id().equals(model.getUsed_unit_id()) && unitPojo != null) {
                    weight = weight * Double.parseDouble(unitPojo.getUsed_unit());
                    unit_name = model.getUsed_unit_name();
                    unit_id = model.getUsed_unit_id();
                    tvpurchase.setTag("0");
                } else
                    tvpurchase.setTag("1");
            } else
                tvpurchase.setTag("1");
            // Rounded to three decimals before display. This rounded value is what the chained
            // weight watcher recalculates from.
            Double fmtweight = AppConst.setdecimalfmt1(weight, "#.###");
            tvweour.setText(mcontext.getString(R.string.txt_weight) + " : " + fmtweight + " " + unit_name);
            tvweour.setTag("" + fmtweight);

            etweight.setText("" + fmtweight);
            etweight.setSelection(etweight.getText().length());
        }
    }

    /**
     * Highlights the first view when its tag is "1", otherwise the second.
     */
    private void setunitChip(TextView textView_one, TextView textView_two) {

        // Padding is saved and set again because replacing a background drawable can change a
        // view's padding.
        int padd = textView_one.getPaddingLeft();

        if (textView_one.getTag().equals("1")) {
            textView_one.setTextColor(mcontext.getResources().getColor(R.color.white));
            textView_one.setBackground(mcontext.getResources().getDrawable(R.drawable.chip_selected));
            textView_two.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            textView_two.setBackground(mcontext.getResources().getDrawable(R.drawable.chip));
        } else {
            textView_two.setTextColor(mcontext.getResources().getColor(R.color.white));
            textView_two.setBackground(mcontext.getResources().getDrawable(R.drawable.chip_selected));
            textView_one.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            textView_one.setBackground(mcontext.getResources().getDrawable(R.drawable.chip));
        }
        textView_one.setPadding(padd, padd, padd, padd);
        textView_two.setPadding(padd, padd, padd, padd);
    }

    /**
     * Order header set through setData. Binding checks its extra_json for is_print.
     */
    OrderData orderData;

    public void setData(OrderData orderData) {
        this.orderData = orderData;
    }

    /**
     * Turns order lines into a JSON array of their name, quantity, comment, variation and weight
     * fields. Null or empty input gives an empty array. A line whose put fails is left out.
     */
    public JSONArray getItems(List<DishOrderPojo> items) {
        JSONArray jsonArray = new JSONArray();
        if (items != null && !items.isEmpty()) {
            for (DishOrderPojo orderPojo : items) {
                JSONObject jObj = new JSONObject();
                try {
                    jObj.put("dishid", orderPojo.getDishid());
                    // an open-name line by its typed name, as the counter's KOT names it
                    jObj.put("dishname", orderPojo.getChangename() != null && !orderPojo.getChangename().isEmpty() ? orderPojo.getChangename() : orderPojo.getDishname());
                    jObj.put("cusineid", orderPojo.getCusineid());
                    jObj.put("quantity", orderPojo.getQty());
                    jObj.put("dish_comment", orderPojo.getDish_comment());
                    jObj.put("prenm", orderPojo.getPrenm());
                    jObj.put("unit_sort_name", orderPojo.getSort_nm());
                    jObj.put("weight", orderPojo.getWeight());
                    // a combo's items, as the counter's KOT lists them
                    if (orderPojo.getCombo_list() != null && !orderPojo.getCombo_list().isEmpty()) {
                        List<String> combo = new ArrayList<>();
                        for (ComboModel c : orderPojo.getCombo_list())
                            combo.add(c.getQty() + " X " + c.getItem_name());
                        // Present only for combos. Example: "1 X Fries,2 X Cola".
                        jObj.put("combo", TextUtils.join(",", combo));
                    }

                    jsonArray.put(jObj);
                } catch (JSONException e) {

                }
            }
        }
        return jsonArray;
    }
}
