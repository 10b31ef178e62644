/*
 * Shows the shared dine-in cart list AppConst.dishorederlist as RecyclerView rows and provides the
 * full-screen dialog that edits one new line. onBindViewHolder draws each line and wires its
 * quantity, cancel and status controls. The cancel path runs cancelItem, then removeItem and, for
 * linked offer lines, removeBogo; these cancel the detail in DBOfflineOrderDetail and remove the
 * entry from AppConst.dishorederlist and AppConst.selidlist at the same index before posting
 * EventBus strings. displayDetail resets the per-dialog fields and the static selection lists
 * AppConst.vlist, vidlist and mList, then wires modifiers through setPreUI and weight entry
 * through weCal and setunitChip. On save it replaces the list entry with a rebuilt DishOrderPojo
 * and asks OfferHelper to recompute offers.
 */
package com.brileno.royalpos.DineInOffline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.brileno.royalpos.HomeActivity;
import com.brileno.royalpos.PlaceOrder;
import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.RowListAdapter;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.database.DBItemComment;
import com.brileno.royalpos.database.DBOfflineOrderDetail;
import com.brileno.royalpos.database.DBUnit;
import com.brileno.royalpos.dialog.CustomDialog;
import com.brileno.royalpos.dialog.CustomNoteDialog;
import com.brileno.royalpos.dialog.CustomTextDialog;
import com.brileno.royalpos.dialog.ItemCommentDialog;
import com.brileno.royalpos.dialog.ItemStatusDialog;
import com.brileno.royalpos.dialog.PinLoginDialog;
import com.brileno.royalpos.dialog.QtyDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ItemHelper;
import com.brileno.royalpos.helper.OfferHelper;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.DishPojo;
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

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getItemCount and onBindViewHolder read the field dishorederlist, while the methods that change
 * the cart write through AppConst.dishorederlist; both name the same list object only as long as
 * the static is not reassigned after this adapter is built.
 */
public class TableItemAdapter extends RecyclerView.Adapter<TableItemAdapter.ContentViewHolder> {

    private final String TAG = "TableItemAdapter";

    Context mcontext;
    View view;
    public List<DishOrderPojo> dishorederlist = new ArrayList<>();
    /**
     * Quantity being edited in the detail dialog; the +/- icons and the save button all read and
     * write it.
     */
    long quan;
    Activity activity;
    ContentViewHolder contentviewholder;
    /**
     * unit_id and unit_name hold the weight unit last chosen by weCal (or loaded from the line)
     * and are read on save; displayDetail resets all three.
     */
    String selectedid = "", unit_id = "", unit_name = "";
    Typeface fontregular;
    /**
     * ismob is fixed at construction and makes setPreUI put one modifier category per row;
     * isweight tells the keypad which field (weight or amount) gets the typed digits.
     */
    Boolean ismob = false, isweight = false;
    /**
     * Sum of the line's tax rates, built in displayDetail and passed to pf.priceCal and to
     * RowListAdapter together with taxtype.
     */
    double tax_per_tot = 0.00;
    ItemCommentDialog itemCommentDialog;
    String taxtype = "";
    /**
     * Lines removed by the latest cancel; cancelItem clears it first, so it never holds lines from
     * an earlier cancel.
     */
    public List<DishOrderPojo> cancelItems = new ArrayList<>();
    /**
     * Comma-joined item comment ids picked in the dialog, e.g. "3,7"; on save their names are
     * appended to the note.
     */
    String item_cmt_ids = "";
    /**
     * singleExist is set when any modifier of the dish has type "Single" and changes how save
     * builds the price; variationWiseAddOns makes setPreUI show only categories listed in catIds.
     */
    boolean singleExist = false, variationWiseAddOns = false;
    /**
     * Category ids setPreUI may show when variation-wise add-ons are on: each modifier's own
     * category plus the categories unlocked by selected variations.
     */
    List<String> catIds = new ArrayList<>();
    /**
     * Modifier ids in the same order as model.getPre(), so indexOf here gives the index into
     * getPre() in onUnSelect.
     */
    List<String> prefId = new ArrayList<>();
    /**
     * Category ids in AppConst.mList order, recorded by setPreUI for every category including
     * skipped ones, so an index here is also an index into AppConst.mList.
     */
    List<String> mCatIds = new ArrayList<>();
    PrintFormat pf;

    /**
     * Creates the static lists when missing, so the index-based removals and sets elsewhere always
     * have a list to work on.
     */
    public TableItemAdapter(Context c, Activity acc) {
        if (AppConst.dishorederlist == null)
            AppConst.dishorederlist = new ArrayList<>();
        if (AppConst.selidlist == null)
            AppConst.selidlist = new ArrayList<>();

        dishorederlist = AppConst.dishorederlist;
        mcontext = c;
        activity = acc;
        fontregular = AppConst.font_regular(mcontext);
        ismob = AppConst.isPortrait(mcontext);
        pf = new PrintFormat(mcontext);
    }

    /**
     * The last inflated row and holder are also kept in the view and contentviewholder fields;
     * each call overwrites them.
     */
    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tbl_order_row, parent, false);
        contentviewholder = new ContentViewHolder(view);

        return contentviewholder;
    }

    /**
     * Counts lines with isnew() true, read from AppConst.dishorederlist, e.g. two new lines among
     * five gives 2.
     */
    public int newOrderCount() {
        int cnt = 0;
        for (DishOrderPojo model : AppConst.dishorederlist) {
            if (model.isnew())
                cnt += 1;
        }
        return cnt;
    }

    /**
     * Rebuilds every row fully on each bind, resetting each visibility and listener, so a recycled
     * row never keeps the state of another line.
     */
    @Override
    public void onBindViewHolder(ContentViewHolder holder, int position) {

        // pos is captured by the listeners below; the removal methods call notifyDataSetChanged,
        // which rebinds every row so the captured positions are refreshed.
        int pos = holder.getAdapterPosition();
        DishOrderPojo model = dishorederlist.get(pos);
        DBDishes db_dishes = new DBDishes(mcontext);

        // The catalogue dish is read on every bind; here it serves only as the image fallback.
        DishPojo dishModel = db_dishes.getDishData(model.getDishid(), mcontext, "dinein");
        String dish_nm = model.getDishname();
        // A renamed line shows both names, e.g. "Pasta (No cheese)".
        if (model.getChangename() != null && !model.getChangename().isEmpty())
            dish_nm += " (" + model.getChangename() + ")";
        // Lines not sold by "each" show weight and unit short name, e.g. "Rice X 1.5 kg".
        if (!model.getSold_by().equals("each")) {
            dish_nm = dish_nm + " X " + model.getWeight() + " " + model.getSort_nm();
        }
        holder.txtdishname.setText(dish_nm);

        if (model.getPrenm() != null && model.getPrenm().trim().length() > 0) {
            holder.tvpref.setVisibility(View.VISIBLE);
            holder.tvpref.setText(model.getPrenm());
        } else
            holder.tvpref.setVisibility(View.GONE);

        holder.tvqty.setText(model.getQty());

        // With M.isPriceWT on, the price without tax is shown when the line has one; otherwise the
        // price is shown.
        if (M.isPriceWT(mcontext) && model.getPrice_without_tax() != null)
            holder.tvprice.setText(AppConst.currency + " " + pf.setFormat(model.getPrice_without_tax()));
        else
            holder.tvprice.setText(AppConst.currency + " " + pf.setFormat(model.getPrice()));

        // The saving row shows only when tot_disc parses above zero, so "0" or "0.00" hides it.
        if (model.getTot_disc() != null && model.getTot_disc().trim().length() > 0 && Double.parseDouble(model.getTot_disc()) > 0) {
            holder.tvdiscount.setVisibility(View.VISIBLE);
            holder.tvdiscount.setText(mcontext.getString(R.string.txt_save) + ": " + AppConst.currency + " " + pf.setFormat(model.getTot_disc()));
        } else
            holder.tvdiscount.setVisibility(View.GONE);

        // Only new lines open the edit dialog; taps on the image frame are forwarded to the same
        // handler.
        holder.llitem.setOnClickListener(v -> {
            if (model.isnew())
                displayDetail(model, pos);
        });
        holder.flimg.setOnClickListener(v -> holder.llitem.performClick());

        // New lines can be edited and removed with the quantity icons; stored lines get the cancel
        // icon and the status badge, and their +/- icons stay in the layout but are hidden unless
        // M.isCustomAllow(M.edit_dinein_qty) passes.
        if (model.isnew()) {
            holder.ivcancel.setVisibility(View.GONE);
            holder.tvinc.setVisibility(View.VISIBLE);
            holder.tvdec.setVisibility(View.VISIBLE);
            holder.tvstatus.setVisibility(View.GONE);
            holder.lldish.setClickable(true);
            holder.lldish.setFocusable(true);
        } else {
            holder.ivcancel.setVisibility(View.VISIBLE);

            if (M.isCustomAllow(M.edit_dinein_qty, mcontext)) {
                holder.tvinc.setVisibility(View.VISIBLE);
                holder.tvdec.setVisibility(View.VISIBLE);
            } else {
                holder.tvinc.setVisibility(View.INVISIBLE);
                holder.tvdec.setVisibility(View.INVISIBLE);
            }

            holder.tvstatus.setVisibility(View.VISIBLE);
            holder.lldish.setClickable(false);
            holder.lldish.setFocusable(false);

            // A stored line whose offer JSON has discount_type "bogo" cannot be cancelled from its
            // own row; the contains check skips parsing for other offers, and a parse error leaves
            // the cancel icon visible.
            if (model.getOffer() != null && !model.getOffer().isEmpty() && model.getOffer().contains("bogo")) {
                try {
                    JSONObject jb = new JSONObject(model.getOffer());
                    if (jb.has("discount_type") && jb.getString("discount_type").equals("bogo"))
                        holder.ivcancel.setVisibility(View.GONE);
                } catch (JSONException ignored) {
                }
            }
        }

        // The image path is reduced to its last segment and looked up under AppConst.item_img_dir,
        // e.g. ".../dish/a.png" becomes item_img_dir + "a.png". When the file is missing, the
        // pending Picasso request is cancelled and the image cleared so a recycled row does not
        // keep another dish's picture.
        if (M.isCustomAllow(M.key_cart_itemimg, mcontext)) {

            String dishimage = "";
            if (model.getDishimage() != null && !model.getDishimage().isEmpty())
                dishimage = model.getDishimage();
            else
                dishimage = dishModel.getDishimage();

            if (dishimage != null && !dishimage.isEmpty()) {

                String[] arr = dishimage.split("/");
                File file = new File(AppConst.item_img_dir + arr[arr.length - 1]);
                if (file.exists()) {
                    Picasso.get().load(file).into(holder.ivitem);
                } else {
                    Picasso.get().cancelRequest(holder.ivitem);
                    holder.ivitem.setImageDrawable(null);
                }
                holder.flimg.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the image space when the option is on but the dish has no image;
                // GONE below removes it when the option is off.
                holder.flimg.setVisibility(View.INVISIBLE);
            }
        } else
            holder.flimg.setVisibility(View.GONE);

        holder.tvstock.setVisibility(View.GONE);
        int color = mcontext.getResources().getColor(R.color.primary_text);
        String status = "";
        // Status codes: "0" new, "1" preparing, "2" served, "3" label only with the default text
        // color, "4" prepared; any other code shows an empty label.
        if (model.getStatus().equals("0")) {
            status = mcontext.getString(R.string.status_0);
            color = mcontext.getResources().getColor(R.color.status_new);
        } else if (model.getStatus().equals("1")) {
            status = mcontext.getString(R.string.status_1);
            color = mcontext.getResources().getColor(R.color.status_preparing);
        } else if (model.getStatus().equals("2")) {
            status = mcontext.getString(R.string.status_2);
            color = mcontext.getResources().getColor(R.color.status_served);
        } else if (model.getStatus().equals("3"))
            status = mcontext.getString(R.string.status_3);
        else if (model.getStatus().equals("4")) {
            status = mcontext.getString(R.string.status_4);
            color = mcontext.getResources().getColor(R.color.status_prepared);
        }
        holder.tvstatus.setText(status.toUpperCase());

        holder.tvstatus.setBackgroundColor(color);
        // Lines with status "3" ignore taps on the badge; others open ItemStatusDialog for this
        // line.
        holder.tvstatus.setOnClickListener(v -> {
            if (!model.getStatus().equals("3"))
                new ItemStatusDialog(mcontext, activity, model, pos).show();
        });

        // When the stored PIN status is "enable", PinLoginDialog must accept the stored cancel PIN
        // before cancelItem runs; otherwise a yes/no alert guards it.
        holder.ivcancel.setOnClickListener(v -> {
            String pinStatus = M.retriveVal(M.pin_status_cancelItem_dinein, mcontext);
            if (pinStatus != null && pinStatus.equals("enable")) {
                PinLoginDialog dialog = new PinLoginDialog(mcontext);
                dialog.setResultPin(M.retriveVal(M.pin_cancelItem_dinein, mcontext));
                dialog.setText(mcontext.getString(R.string.dialog_title_cancel_item),mcontext.getString(R.string.dialog_cancel_item_alert_pin));
                dialog.setResult(() -> {
                    cancelItem(model, pos);
                });
                dialog.show();
            } else {
                new AlertDialog.Builder(mcontext, R.style.AlertDialogCustom)
                        .setTitle(R.string.dialog_title_cancel_item)
                        .setMessage(mcontext.getString(R.string.dialog_cancel_item_alert))
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, (arg0, arg1) -> cancelItem(model, pos)).create().show();
            }
        });
        // The new count is read from the row text rather than the model, e.g. "3" becomes 4, and
        // updateQty then rewrites prices, discounts and variations for 4.
        holder.tvinc.setOnClickListener(v -> {
            Long qty = Long.parseLong(holder.tvqty.getText().toString()) + 1;
            holder.tvqty.setText("" + qty);
            updateQty(pos, model, qty);
        });

        // At quantity 1 a stored line goes through the cancel flow (PIN or alert), while a new
        // line is removed through OfferHelper, which posts updateCartItem when done; above 1 the
        // count drops by one.
        holder.tvdec.setOnClickListener(v -> {
            Long qty = Long.parseLong(holder.tvqty.getText().toString());
            if (qty == 1) {
                if (!model.isnew())
                    holder.ivcancel.performClick();
                else {
                    OfferHelper helper = new OfferHelper(mcontext);
                    helper.setResult(() -> EventBus.getDefault().post("updateCartItem"));
                    helper.removeItem(pos);
                }
            } else {
                qty = qty - 1;
                holder.tvqty.setText("" + qty);
                updateQty(pos, model, qty);
            }
        });

        // Runs last so it overrides the visibility set above: when printed dine-in orders may not
        // be updated and the current order has been printed (getPrintcnt above 0), every row loses
        // its cancel and quantity controls.
        if (!M.isCustomAllow(M.printUpdateDineinOrder, mcontext)) {
            if (PlaceOrder.action.equals("dinein")) {
                if (PlaceOrder.orderData != null && PlaceOrder.orderData.getPrintcnt() > 0) {
                    holder.ivcancel.setVisibility(View.GONE);
                    holder.tvinc.setVisibility(View.INVISIBLE);
                    holder.tvdec.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return dishorederlist.size();
    }

    /**
     * Defers to the RecyclerView default, so rows have no stable ids.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * checkBogoList returns the detail ids tied to this line by an offer; when there are any, the
     * user must confirm removing both the line and those linked lines, and "No" leaves everything
     * unchanged.
     */
    public void cancelItem(DishOrderPojo model, int adapterPos) {
        cancelItems.clear();
        List<String> orderDetailIds = new DBOfflineOrderDetail(mcontext).checkBogoList(model);
        if (orderDetailIds != null && !orderDetailIds.isEmpty()) {

            new AlertDialog.Builder(mcontext, R.style.AlertDialogCustom)
                    .setTitle(R.string.alert_remove_offer)
                    .setMessage(mcontext.getString(R.string.alert_remove_offer_msg).replaceFirst("item.name", model.getDishname()))
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(
                            android.R.string.yes,
                            (dialog, which) -> {
                                removeItem(model, adapterPos);
                                removeBogo(orderDetailIds);
                            })
                    .create().show();

        } else
            removeItem(model, adapterPos);
    }

    /**
     * For each id the list is scanned from the end and only the first match is cancelled in the
     * database and removed from both static lists at the same index, keeping them aligned; ids
     * with no matching line are skipped. The final event joins the removed ids, e.g.
     * "removeOrderItem12,15".
     */
    public void removeBogo(List<String> list) {

        List<String> idList = new ArrayList<>();

        DBOfflineOrderDetail db_ofo = new DBOfflineOrderDetail(mcontext);
        for (String s : list) {
            for (int p = AppConst.dishorederlist.size() - 1; p >= 0; p--) {
                DishOrderPojo model = AppConst.dishorederlist.get(p);
                if (model.getOrderdetailid().equals(s)) {
                    idList.add(model.getOrderdetailid());
                    db_ofo.cancelItem(model.getOrderdetailid());
                    cancelItems.add(AppConst.dishorederlist.get(p));
                    AppConst.dishorederlist.remove(p);
                    AppConst.selidlist.remove(p);
                    break;
                }
            }
        }
        EventBus.getDefault().post("updateCartItem");
        notifyDataSetChanged();

        EventBus.getDefault().post("removeOrderItem" + TextUtils.join(",", idList));
    }

    /**
     * The database cancel runs first; the bounds checks make a stale position past the end of a
     * list a no-op for that list, so an out-of-range position never throws here.
     */
    public void removeItem(DishOrderPojo model, int adapterPos) {
        DBOfflineOrderDetail db_ofo = new DBOfflineOrderDetail(mcontext);
        db_ofo.cancelItem(model.getOrderdetailid());

        if (adapterPos < AppConst.dishorederlist.size()) {
            cancelItems.add(AppConst.dishorederlist.get(adapterPos));
            AppConst.dishorederlist.remove(adapterPos);
        }

        if (adapterPos < AppConst.selidlist.size())
            AppConst.selidlist.remove(adapterPos);

        EventBus.getDefault().post("updateCartItem");
        notifyDataSetChanged();

        // The event carries the removed detail id, e.g. "removeOrderItem12".
        EventBus.getDefault().post("removeOrderItem" + model.getOrderdetailid());
    }

    /**
     * For stored lines price holds the line total, so it is divided by the current quantity to get
     * a unit price, e.g. 30 / 3 = 10; new lines already hold unit prices.
     */
    public void updateQty(int adapterPos, DishOrderPojo model, Long qty) {

        Double price = Double.parseDouble(model.getPrice());
        Double priceWT = Double.parseDouble(model.getPrice_without_tax());

        if(!model.isnew()){
            price = price / Long.parseLong(model.getQty());
            priceWT = priceWT / Long.parseLong(model.getQty());
        }

        // A fixed per-unit discount is capped at the line total, e.g. discount 5, qty 4, unit
        // price 3 gives 20 capped to 12; a percentage gives (10% of 10) × 4 = 4.
        // M.discount_price_without_tax switches both to the price without tax.
        if (model.getDiscount() != null && model.getDiscount().trim().length() > 0) {
            Double totDisc = qty * Double.parseDouble(model.getDiscount());
            Double btotPrice = qty * price;
            if (M.isCustomAllow(M.discount_price_without_tax, mcontext))
                btotPrice = qty * priceWT;

            if (totDisc > btotPrice)
                model.setTot_disc(pf.setFormat("" + btotPrice)); // if discount is greater than item price, then make total discount equal to total item price
            else
                model.setTot_disc(pf.setFormat("" + totDisc));
        } else if (model.getDis_per() != null && model.getDis_per().trim().length() > 0) {
            Double amt = Double.parseDouble(model.getDis_per());
            Double discount = (amt * price) / 100.00;
            if (M.isCustomAllow(M.discount_price_without_tax, mcontext))
                discount = (amt * priceWT) / 100.00;

            Double totalDisc = qty * discount;
            model.setTot_disc(pf.setFormat("" + totalDisc));
        }

        // Variation quantities are stored as totals; when divisible by the old line quantity they
        // are reduced to a per-dish count first, e.g. 6 at qty 3 becomes 2, then 8 at qty 4. A
        // total such as 5 at qty 3 is not divisible and becomes 20. Only stored lines have their
        // amounts rescaled, using the per-unit amount taken before the change.
        if (model.getVarPojoList() != null && model.getVarPojoList().size() > 0) {

            List<VarPojo> varPojoList = new ArrayList<>();
            String prenm = "";
            for (VarPojo varmodel : model.getVarPojoList()) {
                long vQty = Long.parseLong(varmodel.getQuantity());
                Double vPrice = Double.parseDouble(varmodel.getAmount());
                Double vPriceWT = Double.parseDouble(varmodel.getAmount_wt());

                Double priceper = vPrice / vQty, ppriceper = vPriceWT / vQty;
                if (vQty % Long.parseLong(model.getQty()) == 0)
                    vQty = vQty / Long.parseLong(model.getQty());

                long upQty = vQty * qty;

                prenm = prenm.trim().length() == 0 ? upQty + " X " + varmodel.getName()
                        : prenm + "," + upQty + " X " + varmodel.getName();
                varmodel.setQuantity("" + upQty);
                if(!model.isnew()){
                    vPrice = priceper * Double.parseDouble("" + upQty);
                    vPriceWT = ppriceper * Double.parseDouble("" + upQty);

                    varmodel.setAmount("" + vPrice);
                    varmodel.setAmount_wt("" + vPriceWT);
                }

                varPojoList.add(varmodel);
            }
            model.setPrenm(prenm);
            model.setVarPojoList(varPojoList);
        } else {
            model.setPrenm("");
            model.setVarPojoList(new ArrayList<>());
        }

        // Stored lines keep line totals in price, e.g. unit 10 at qty 4 becomes 40.
        if(!model.isnew()){
            Double priceperDish = price * qty;
            Double priceWTperDish = priceWT * qty;
            model.setPrice(pf.setFormat("" + priceperDish));
            model.setPrice_without_tax(pf.setFormat("" + priceWTperDish));
        }

        model.setQty("" + qty);
        // OfferHelper then re-evaluates offers for this position and posts "updateQty" through its
        // callback.
        AppConst.dishorederlist.set(adapterPos, model);

        OfferHelper helper = new OfferHelper(mcontext);
        helper.setResult(() -> EventBus.getDefault().post("updateQty"));
        helper.updateQtyItem(adapterPos);

    }

    /**
     * Every per-dialog field is reset first because the listeners wired below read them later;
     * values left from a previous dialog would otherwise change this dish's price or unit.
     */
    public void displayDetail(DishOrderPojo model, int pos) {
        selectedid = "";
        unit_id = "";
        unit_name = "";
        tax_per_tot = 0;
        taxtype = "";
        singleExist = false;
        variationWiseAddOns = false;
        prefId.clear();
        catIds.clear();
        mCatIds.clear();

        // Fresh static lists hold this dialog's variation and modifier-category selections, shared
        // with RowListAdapter and read on save.
        AppConst.vlist = new ArrayList<>();
        AppConst.vidlist = new ArrayList<>();
        AppConst.mList = new ArrayList<>();
        AppConst.vlist.clear();
        AppConst.vidlist.clear();
        AppConst.mList.clear();
        final Dialog dialog = new Dialog(mcontext, android.R.style.Theme_Black);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog.setContentView(inflater.inflate(R.layout.dialog_update_dish_detail, null));

        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        final TextView tvtitle = dialog.findViewById(R.id.tvheading);

        // These inputs are not focusable, so the soft keyboard stays closed; their values come
        // from the custom dialogs opened on click.
        final EditText edtqty = dialog.findViewById(R.id.edtqty);
        edtqty.setTypeface(AppConst.font_regular(mcontext));
        edtqty.setFocusable(false);

        final EditText etnote = dialog.findViewById(R.id.etnote);
        etnote.setTypeface(AppConst.font_regular(mcontext));
        etnote.setFocusable(false);

        final ImageView imgInc = dialog.findViewById(R.id.imgdinc);
        final ImageView imgDec = dialog.findViewById(R.id.imgddec);

        Button btnSave = dialog.findViewById(R.id.btnsave);
        btnSave.setTypeface(AppConst.font_regular(mcontext));

        Button btnRemove = dialog.findViewById(R.id.btnremove);
        btnRemove.setTypeface(AppConst.font_regular(mcontext));

        Button btndot = dialog.findViewById(R.id.btnkeypad);
        btndot.setTypeface(AppConst.font_regular(mcontext));

        final TextView price_tv = dialog.findViewById(R.id.tvtrailing);
        final LinearLayout ll_modifier = dialog.findViewById(R.id.llmodifier);
        final LinearLayout ll_comment = dialog.findViewById(R.id.llcomp);
        final LinearLayout lldiscount = dialog.findViewById(R.id.lldiscount);
        // The tag holds the selected discount chip index as a string, with "-1" for none.
        lldiscount.setTag("-1");

        final ScrollView pref_layout = dialog.findViewById(R.id.sv);

        final ToggleButton tb = dialog.findViewById(R.id.tb);
        final ChipCloud cc_discount = dialog.findViewById(R.id.cc_disc);
        final EditText etdiscount = dialog.findViewById(R.id.etdiscount);
        etdiscount.setTypeface(fontregular);
        etdiscount.setFocusable(false);
        final EditText etdisamt = dialog.findViewById(R.id.etdisamt);
        etdisamt.setTypeface(AppConst.font_regular(mcontext));
        etdisamt.setFocusable(false);

        RadioButton rbper = dialog.findViewById(R.id.rbper);
        rbper.setTypeface(AppConst.font_regular(mcontext));
        RadioButton rbamt = dialog.findViewById(R.id.rbamount);
        rbamt.setTypeface(AppConst.font_regular(mcontext));

        LinearLayout lldis_per = dialog.findViewById(R.id.lldis_per);
        lldis_per.setVisibility(View.GONE);

        ll_modifier.setOrientation(LinearLayout.VERTICAL);
        ImageView imgclose = dialog.findViewById(R.id.ivclose);

        LinearLayout llweighttype = dialog.findViewById(R.id.llweighttype);
        TextView tvweight = dialog.findViewById(R.id.tvweight);
        TextView tvprice = dialog.findViewById(R.id.tvprice);
        TextView tvprice_amt = dialog.findViewById(R.id.tvpriceamount);
        TextView tvweiht_amt = dialog.findViewById(R.id.tvcntweight);
        TextView tvpurchase = dialog.findViewById(R.id.tvpurchase);
        tvpurchase.setText(model.getPurchased_unit_name());
        TextView tvused = dialog.findViewById(R.id.tvused);
        tvused.setText(model.getUsed_unit_name());
        TextView tvcmt = dialog.findViewById(R.id.tvcmt);

        final EditText etweight = dialog.findViewById(R.id.etweight);
        etweight.setTypeface(AppConst.font_regular(mcontext));

        final EditText etamount = dialog.findViewById(R.id.etamount);
        etamount.setTypeface(AppConst.font_regular(mcontext));

        Button key7 = dialog.findViewById(R.id.buttonSeven);
        Button key8 = dialog.findViewById(R.id.buttonEight);
        Button key9 = dialog.findViewById(R.id.buttonNine);
        Button key4 = dialog.findViewById(R.id.buttonFour);
        Button key5 = dialog.findViewById(R.id.buttonFive);
        Button key6 = dialog.findViewById(R.id.buttonSix);
        Button key1 = dialog.findViewById(R.id.buttonOne);
        Button key2 = dialog.findViewById(R.id.buttonTwo);
        Button key3 = dialog.findViewById(R.id.buttonThree);
        Button keyclear = dialog.findViewById(R.id.buttonClear);
        Button key0 = dialog.findViewById(R.id.buttonZero);
        Button keydot = dialog.findViewById(R.id.buttonEqual);
        keydot.setText(".");

        LinearLayout llw = dialog.findViewById(R.id.llweight);
        LinearLayout llp = dialog.findViewById(R.id.llprice);

        TextInputLayout llchnageprice = dialog.findViewById(R.id.llchangeprice);
        llchnageprice.setTypeface(AppConst.font_regular(mcontext));

        LinearLayout llcomment = dialog.findViewById(R.id.llcmt);

        final EditText etchangeprice = dialog.findViewById(R.id.etchangeprice);
        etchangeprice.setTypeface(AppConst.font_regular(mcontext));
        etchangeprice.setFocusable(false);

        final EditText etchangename = dialog.findViewById(R.id.etchangename);
        etchangename.setTypeface(AppConst.font_regular(mcontext));

        TextInputLayout txtchangename = dialog.findViewById(R.id.txtchangename);
        txtchangename.setTypeface(AppConst.font_regular(mcontext));

        DBDishes db = new DBDishes(mcontext);
        DishPojo dishPojo = db.getDishData(model.getDishid(), mcontext, "dinein");

        // Open-price lines show the price field prefilled with the line price; weight lines
        // instead show the per-unit price (with or without tax, by M.isPriceWT) and a hint per
        // purchased unit.
        if (model.getAllow_open_price().equals("true")) {
            llchnageprice.setVisibility(View.VISIBLE);
            etchangeprice.setText(model.getPrice());

            if (model.getSold_by().equals("weight")) {
                llchnageprice.setHint(mcontext.getString(R.string.change_price_per_qty) + "/" + model.getPurchased_unit_name());
                if (M.isPriceWT(mcontext))
                    etchangeprice.setText(model.getPriceper_without_tax());
                else
                    etchangeprice.setText(model.getPriceperdish());

                DBUnit db_unit = new DBUnit(mcontext);
                UnitPojo unit = db_unit.getUnitInfo(model.getPurchased_unit_id(), model.getUsed_unit_id(), mcontext);

                // On each change the per-unit price and tax are first reset from the catalogue
                // dish, then, for parsable text, replaced by pf.priceCal results, so clearing the
                // field falls back to the catalogue price; weCal then recomputes the tab that is
                // showing.
                etchangeprice.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String prc = etchangeprice.getText().toString();

                        model.setPriceperdish(dishPojo.getPrice());
                        model.setPriceper_without_tax(dishPojo.getPrice_without_tax());
                        model.setTax_amt(dishPojo.getTax_amt());
                        if (prc != null && !prc.isEmpty() && !prc.equals(".")) {
                            try {
                                double price = Double.parseDouble(prc);
                                JSONObject jb = pf.priceCal(taxtype, tax_per_tot, price);
                                model.setPriceperdish("" + jb.getDouble("cal_price"));
                                model.setPriceper_without_tax("" + jb.getDouble("cal_price_without_tax"));
                                model.setTax_amt("" + jb.getDouble("cal_tax"));
                            } catch (Exception ignored) {
                            }
                        }

                        weCal((llw.getVisibility() == View.VISIBLE), tvpurchase, etweight, model, unit,
                                tvprice_amt, llp, etamount, tvweiht_amt);
                    }
                });
            }

            // The typed price is applied only when CustomDialog reports isUpdate.
            etchangeprice.setOnClickListener(v -> {
                CustomDialog cd = new CustomDialog(mcontext, activity, mcontext.getString(R.string.change_price_per_qty), etchangeprice.getText().toString(), llchnageprice.getHint().toString());
                cd.setOnDismissListener(dialog1 -> {
                    if (cd.isUpdate)
                        etchangeprice.setText(cd.etprice.getText().toString());
                });
                cd.show();
            });

        } else
            llchnageprice.setVisibility(View.GONE);

        // For this one fixed brand id the comment and discount sections are hidden.
        if(M.getBrandId(mcontext).equals("schmi194")){
            ll_comment.setVisibility(View.GONE);
            lldiscount.setVisibility(View.GONE);
        }

        // The dish's per-unit price; used as the toggle's tag and to decide whether the line was
        // saved as complimentary.
        Double priceperdish = Double.valueOf(model.getPriceperdish());
        final String dishid = model.getDishid();
        final String dish_name = model.getDishname(),
                dishprice = model.getPrice(), preflag = model.getPreflag();

        String dish_comment = model.getDish_comment();

        tvtitle.setText(dish_name);
        if (M.isPriceWT(mcontext))
            price_tv.setText(AppConst.currency + " " + pf.setFormat(model.getPriceper_without_tax()));
        else
            price_tv.setText(AppConst.currency + " " + pf.setFormat(model.getPriceperdish()));

        // Tax rates are summed and taxtype keeps the last entry's type, e.g. rates 5 and 2.5 give
        // 7.5.
        if (model.getTax_data() != null && model.getTax_data().size() > 0) {
            for (TaxData da : model.getTax_data()) {
                tax_per_tot += Float.parseFloat(da.getValue());
                taxtype = da.getTax_amount();
            }
        }
        tb.setTag(priceperdish);
        String pdisc = model.getQty();
        edtqty.setText(pdisc);

        // The name override appears only when the catalogue dish allows an open name; a non-empty
        // name is shown in brackets on the row.
        if (dishPojo.getAllow_open_dish_name() != null && !dishPojo.getAllow_open_dish_name().isEmpty()
                && dishPojo.getAllow_open_dish_name().equals("true")) {

            txtchangename.setVisibility(View.VISIBLE);

            if (model.getChangename() != null && !model.getChangename().isEmpty())
                etchangename.setText(model.getChangename());

            etchangename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomTextDialog cd = new CustomTextDialog(mcontext, (HomeActivity) mcontext, etchangename.getText().toString(), mcontext.getString(R.string.item_name));
                    cd.setOnDismissListener(dialog1 -> {
                        if (cd.isUpdate)
                            etchangename.setText(cd.ettxt.getText().toString());
                    });
                    cd.show();
                }
            });

        } else {
            txtchangename.setVisibility(View.GONE);
        }

        // The comment picker row is shown only when at least one item comment exists in the
        // database.
        DBItemComment db_itemcmt = new DBItemComment(mcontext);
        if (db_itemcmt.getCount() > 0)
            llcomment.setVisibility(View.VISIBLE);

        // The stored note holds free text plus comment names, as save joins them; the names are
        // removed here so they are not added twice, e.g. "no salt,Spicy" minus "Spicy" gives "no
        // salt," and replace trims it to "no salt".
        this.item_cmt_ids = "";
        if (model.getItem_cmt_id() != null && !model.getItem_cmt_id().isEmpty()) {
            String cmt_ids = model.getItem_cmt_id();
            this.item_cmt_ids = cmt_ids;
            if (this.item_cmt_ids != null && !this.item_cmt_ids.isEmpty()) {
                String commentnm = db_itemcmt.getComments(item_cmt_ids);
                tvcmt.setText(mcontext.getString(R.string.selected_comment) + ": " + commentnm);

                dish_comment = dish_comment.replace(commentnm, "");
                if (dish_comment.length() > 0 && dish_comment.endsWith(","))
                    dish_comment = replace(dish_comment);

            } else
                tvcmt.setText(mcontext.getString(R.string.comment));

        }

        if (dish_comment != null)
            etnote.setText(dish_comment);

        // The picker opens with the current ids preselected; its callback stores the new selection
        // comma-joined, or "" when none.
        tvcmt.setOnClickListener(v -> {
            ArrayList<String> preselected = new ArrayList<>();
            if (item_cmt_ids != null && !item_cmt_ids.isEmpty())
                preselected = new ArrayList<>(Arrays.asList(item_cmt_ids.split(",")));


            itemCommentDialog = new ItemCommentDialog(mcontext, preselected, v1 -> {
                if (itemCommentDialog.selList != null && itemCommentDialog.selList.size() > 0)
                    item_cmt_ids = TextUtils.join(",", itemCommentDialog.selList);
                else
                    item_cmt_ids = "";

                if (item_cmt_ids != null && !item_cmt_ids.isEmpty()) {
                    String commentnm = db_itemcmt.getComments(item_cmt_ids);
                    tvcmt.setText(mcontext.getString(R.string.selected_comment) + ": " + commentnm);
                } else
                    tvcmt.setText(mcontext.getString(R.string.comment));

                itemCommentDialog.dismiss();
            });
            itemCommentDialog.show();

        });

        // The two radio buttons switch between percentage chips and the amount field.
        rbamt.setOnCheckedChangeListener((buttonView, isChecked) -> {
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

        // For "each" lines without modifiers the amount is capped at the open price when shown,
        // else the line price, e.g. price 12 and input 15 becomes 12.0; the watcher is detached
        // while it rewrites the text so the rewrite does not call it again.
        etdisamt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String flag = model.getPreflag();
                if (model.getPreflag() == null || model.getPreflag().isEmpty())
                    flag = "false";

                if (model.getSold_by().equals("each") && flag.equals("false")) {
                    etdisamt.removeTextChangedListener(this);
                    if (etdisamt.getText().toString().trim().length() > 0 && !etdisamt.getText().toString().equals(".")) {
                        Double maxprc = Double.parseDouble(model.getPrice());
                        if (etchangeprice.getVisibility() == View.VISIBLE && etchangeprice.getText().toString().trim().length() > 0)
                            maxprc = Double.parseDouble(etchangeprice.getText().toString());
                        Double newprc = Double.parseDouble(etdisamt.getText().toString());
                        if (maxprc < newprc)
                            etdisamt.setText("" + maxprc);
                    }
                    etdisamt.setSelection(etdisamt.getText().length());
                    etdisamt.addTextChangedListener(this);
                }
            }
        });

        // Percentage chips; the last label is the custom option, which reveals the free percentage
        // field.
        String dilist[] = new String[]{"5", "10", "20", "25", mcontext.getString(R.string.custom)};

        new ChipCloud.Configure()
                .chipCloud(cc_discount)
                .selectedFontColor(mcontext.getResources().getColor(R.color.white))
                .deselectedFontColor(mcontext.getResources().getColor(R.color.medium_grey))
                .selectTransitionMS(500)
                .deselectTransitionMS(250)
                .mode(ChipCloud.Mode.SINGLE)
                .chipListener(new ChipListener() {
                    @Override
                    public void chipSelected(int index) {
                        lldiscount.setTag("" + index);
                        if (index == dilist.length - 1)
                            etdiscount.setVisibility(View.VISIBLE);
                        else
                            etdiscount.setVisibility(View.GONE);
                    }

                    @Override
                    public void chipDeselected(int index) {
                        lldiscount.setTag("-1");
                    }
                })
                .labels(dilist)
                .typeface(AppConst.font_medium(mcontext))
                .allCaps(true)
                .gravity(FlowLayout.Gravity.LEFT)
                .textSize(mcontext.getResources().getDimensionPixelSize(R.dimen.chip_textsize))
                .verticalSpacing(mcontext.getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                .minHorizontalSpacing(mcontext.getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                .build();

        // A stored percentage is matched to a chip after trimming a zero fraction, e.g. "10.0"
        // becomes "10"; no match switches to amount mode with the per-unit amount, e.g. tot_disc 5
        // at qty 2 gives 2.5.
        if (model.getDis_per() != null && !model.getDis_per().isEmpty() && Double.parseDouble(model.getDis_per()) != 0) {
            List<String> disArr = new ArrayList<>(Arrays.asList(dilist));
            String dis = model.getDis_per();
            if (dis.contains(".")) {
                if (Double.parseDouble("0" + dis.substring(dis.indexOf("."))) == 0)
                    dis = dis.substring(0, dis.indexOf("."));
            }

            if (disArr.contains(dis)) {
                cc_discount.setSelectedChip(disArr.indexOf(dis));
                rbper.setChecked(true);
            } else {
                etdisamt.setText("" + (Double.parseDouble(model.getTot_disc()) / Integer.parseInt(model.getQty())));
                rbamt.setChecked(true);
            }
        }

        imgInc.setOnClickListener(v -> {
            quan = Long.parseLong(edtqty.getText().toString()) + 1;
            edtqty.setText("" + quan);
        });

        // The decrement stops at 1; removing a line is done with the remove button.
        imgDec.setOnClickListener(v -> {
            quan = Long.parseLong(edtqty.getText().toString());
            if (quan != 1) {
                quan = quan - 1;
                edtqty.setText("" + quan);
            }
        });

        // A line whose dish has a non-zero per-unit price but whose price is 0 was saved as
        // complimentary, so the toggle starts checked.
        tb.setChecked(false);
        if (priceperdish != 0 && Double.parseDouble(dishprice) == 0)
            tb.setChecked(true);

        btnSave.setTypeface(fontregular);
        btnRemove.setTypeface(fontregular);

        // Removal goes through OfferHelper so linked offer lines are handled before the cart
        // refresh event.
        btnRemove.setOnClickListener(v -> {
            dialog.dismiss();
            OfferHelper helper = new OfferHelper(mcontext);
            helper.setResult(() -> EventBus.getDefault().post("updateCartItem"));
            helper.removeItem(pos);
        });

        // One-element arrays let the lambdas change these flags; discountPin lets the re-click
        // after a passed PIN skip the check, varSaved stops the dismiss handler from restoring
        // quantities, and origVarQty holds the stored variation totals.
        boolean[] discountPin = {false};
        boolean[] varSaved = {false};
        List<String> origVarQty = new ArrayList<>();
        btnSave.setOnClickListener(v -> {
            // A manual discount asks the outlet's manual-discount PIN first when that is "enable".
            if (!discountPin[0] && !tb.isChecked()
                    && lldiscount.getVisibility() == View.VISIBLE
                    && ((lldis_per.getVisibility() == View.VISIBLE && lldiscount.getTag() != null && !lldiscount.getTag().toString().equals("-1"))
                    || (etdisamt.getVisibility() == View.VISIBLE && !etdisamt.getText().toString().trim().isEmpty()))
                    && PinLoginDialog.askDiscountPin(mcontext, () -> {
                // After the PIN passes, save is clicked again with the PIN step skipped.
                discountPin[0] = true;
                btnSave.performClick();
            })) return;

            // names of modifier categories whose minimum selection is not met
            String mod_selection = "";

            // Collects names of categories below their minimum selection, e.g. "Sauces, Sides",
            // shown after the select-from message.
            if (AppConst.mList != null && AppConst.mList.size() > 0) {
                for (Modifier_cat modifier_cat : AppConst.mList) {
                    if (modifier_cat.getTot_sel() < modifier_cat.getMin_selection()) {
                        if (mod_selection.isEmpty())
                            mod_selection = modifier_cat.getCat_name();
                        else
                            mod_selection = mod_selection + ", " + modifier_cat.getCat_name();
                    }
                }
            }

            // An open price below the dish's minimum sale amount blocks saving; "." counts as 0.
            if (dishPojo.getAllow_open_price().equals("true") && !etchangeprice.getText().toString().isEmpty()
                    && (etchangeprice.getText().toString().equals(".") ? 0 : Double.parseDouble(etchangeprice.getText().toString())) < Double.parseDouble(dishPojo.getMinimum_sale_amt()))
                mod_selection = "Allow minimum price " + dishPojo.getMinimum_sale_amt();

            // A fresh DishOrderPojo is built rather than editing model, so closing the dialog
            // without saving leaves the list entry unchanged.
            if (mod_selection.isEmpty()) {
                DishOrderPojo newModel = new DishOrderPojo();
                newModel.setPriceperdish(model.getPriceperdish());
                newModel.setPriceper_without_tax(model.getPriceper_without_tax());
                newModel.setVarPojoList(new ArrayList<>());
                newModel.setPrenm("");
                newModel.setPrefid("");

                quan = Long.parseLong(edtqty.getText().toString());
                if (tvtitle.getTag() == null)
                    tvtitle.setTag("0");

                // Starts from the catalogue per-unit tax; the variation and open-price branches
                // below replace it.
                Double taxamt = Double.parseDouble(dishPojo.getTax_amt());
                double perPrice = Double.parseDouble(model.getPriceperdish());
                double perPriceWT = Double.parseDouble(model.getPriceper_without_tax());

                // Comment names follow the free text, e.g. "no salt" plus "Spicy" gives "no
                // salt,Spicy".
                String note = etnote.getText().toString();
                if (item_cmt_ids != null && !item_cmt_ids.isEmpty()) {
                    String commentnm = db_itemcmt.getComments(item_cmt_ids);
                    if (note.isEmpty())
                        note = commentnm;
                    else
                        note = note + "," + commentnm;
                }

                String prefids, prenm;
                double totPrice, totPriceWT;
                // Variation amounts are per-dish, so each is multiplied by its per-dish quantity
                // and its quantity rewritten as the line total, e.g. 2 × Cheese at 1.5 with quan 3
                // adds 3.0 and is named "6 X Cheese". The varpojo objects are shared with
                // AppConst.vlist, so this rewrite changes them in place.
                if (AppConst.vlist != null && !AppConst.vlist.isEmpty()) {
                    ArrayList<VarPojo> varList = new ArrayList<>(AppConst.vlist);
                    prefids = "";
                    prenm = "";
                    totPrice = 0.0;
                    totPriceWT = 0.0;
                    int idx = 0;
                    for (VarPojo varpojo : varList) {
                        long vqty = Integer.parseInt(varpojo.getQuantity());
                        Double vamt = Double.parseDouble(varpojo.getAmount()) * vqty;
                        Double vamtWT = vqty * Double.parseDouble(varpojo.getAmount_wt());
                        totPrice += vamt;
                        totPriceWT += vamtWT;
                        long upQty = vqty * quan;
                        if (prefids.trim().isEmpty()) {
                            prefids = varpojo.getId();
                            prenm = upQty + " X " + varpojo.getName();
                        } else {
                            prefids = prefids + "," + varpojo.getId();
                            prenm = prenm + "," + upQty + " X " + varpojo.getName();
                        }
                        varpojo.setQuantity("" + upQty);
                        varList.set(idx, varpojo);
                        idx++;
                    }
                    // With singleExist the line price is the variation sum alone; otherwise the
                    // base per-unit price is added, e.g. base 10 (9.5 without tax, tax 0.5) plus 3
                    // (2.8) gives 13, 12.3 and tax 0.7.
                    if (singleExist) {
                        taxamt = totPrice - totPriceWT;
                    } else {
                        taxamt = taxamt + (totPrice - totPriceWT);
                        totPrice = perPrice + totPrice;
                        totPriceWT = perPriceWT + totPriceWT;
                    }
                    newModel.setVarPojoList(varList);
                } else {
                    newModel.setVarPojoList(new ArrayList<>());
                    prenm = "";
                    prefids = "";
                    totPriceWT = perPriceWT;
                    totPrice = perPrice;
                }

                // Weight lines take the typed value from the active tab and the other value from
                // the tag weCal stored; the price without tax comes from the llp tag and tax is
                // their difference, e.g. 60 − 57 = 3.
                if (model.getSold_by().equals("weight")) {
                    String weight, amount;
                    if (isweight) {
                        weight = "" + etweight.getText();
                        amount = "" + tvprice_amt.getTag();
                    } else {
                        amount = "" + etamount.getText();
                        weight = "" + tvweiht_amt.getTag();
                    }
                    DBUnit db_unit = new DBUnit(mcontext);
                    String sortName;
                    // The unit short name is read for the purchased unit when it is selected,
                    // falling back to the used unit when both ids are equal; otherwise the used
                    // unit; a null name falls back to unit_name.
                    if (unit_id.equals(model.getPurchased_unit_id())) {
                        sortName = db_unit.getSortName(model.getPurchased_unit_id(), null);
                        if (sortName == null && model.getPurchased_unit_id().equals(model.getUsed_unit_id()))
                            sortName = db_unit.getSortName(null, model.getUsed_unit_id());
                    } else
                        sortName = db_unit.getSortName(null, model.getUsed_unit_id());
                    newModel.setSort_nm(sortName == null ? unit_name : sortName);

                    String amountWT;
                    if (llp.getTag() != null)
                        amountWT = "" + llp.getTag();
                    else
                        amountWT = "";

                    float weightTax = Float.parseFloat(amount) - Float.parseFloat(amountWT);
                    newModel.setWeight(weight);
                    newModel.setPrice(pf.setFormat(amount));
                    newModel.setPrice_without_tax(amountWT);
                    newModel.setTax_amt("" + weightTax);
                    newModel.setUnitid(unit_id);
                    newModel.setUnitname(unit_name);
                } else {
                    newModel.setUnitid("");
                    newModel.setUnitname("");
                    newModel.setPrice_without_tax("" + totPriceWT);
                    newModel.setPrice(pf.setFormat("" + totPrice));
                    newModel.setTax_amt("" + taxamt);
                }

                // An open price on a non-weight line overrides everything above: "." means 0,
                // otherwise pf.priceCal splits the price into price, price without tax and tax; a
                // JSON error keeps the values computed earlier. The per-unit fields then copy the
                // line price.
                if (!etchangeprice.getText().toString().trim().isEmpty() && !model.getSold_by().equals("weight")) {
                    if (etchangeprice.getText().toString().equalsIgnoreCase(".")) {
                        newModel.setPrice("0");
                        newModel.setTax_amt("0");
                        newModel.setPrice_without_tax("0");
                    } else {
                        Double changedPrice = Double.parseDouble(etchangeprice.getText().toString());
                        JSONObject jb = pf.priceCal(taxtype, tax_per_tot, changedPrice);
                        try {
                            totPrice = jb.getDouble("cal_price");
                            totPriceWT = jb.getDouble("cal_price_without_tax");
                            taxamt = jb.getDouble("cal_tax");
                        } catch (JSONException ignored) {
                        }
                        newModel.setPrice(pf.setFormat("" + totPrice));
                        newModel.setTax_amt("" + taxamt);
                        newModel.setPrice_without_tax("" + totPriceWT);
                    }
                    newModel.setPriceperdish(newModel.getPrice());
                    newModel.setPriceper_without_tax(newModel.getPrice_without_tax());
                } else if (singleExist) {
                    newModel.setPriceper_without_tax(newModel.getPrice_without_tax());
                    newModel.setPriceperdish(newModel.getPrice());
                }

                // Discounts apply only when the line is not complimentary and the discount section
                // shows; the custom chip reads its own field (empty counts as 0), and an amount is
                // capped at the unit price.
                Double disPer = 0.0;
                Double disAmt = 0.0;
                if (!tb.isChecked() && lldiscount.getVisibility() == View.VISIBLE) {
                    if (lldis_per.getVisibility() == View.VISIBLE && lldiscount.getTag() != null
                            && !lldiscount.getTag().toString().equals("-1")) {
                        int index = Integer.parseInt(lldiscount.getTag().toString());
                        disPer = index == dilist.length - 1
                                ? (etdiscount.getText().toString().trim().isEmpty() ? 0.0 : Double.parseDouble(etdiscount.getText().toString()))
                                : Double.parseDouble(dilist[index]);
                    } else if (etdisamt.getVisibility() == View.VISIBLE && !etdisamt.getText().toString().trim().isEmpty()) {
                        disAmt = Double.parseDouble(etdisamt.getText().toString());
                        if (Double.parseDouble(newModel.getPrice()) < disAmt)
                            disAmt = Double.parseDouble(newModel.getPrice());
                    }
                }

                // Percentage: 10% of 50 is 5 per unit, × quan 2 = 10. Amount: 5 on 50 is stored as
                // 10% and totals 5 × quan. Otherwise the catalogue per-unit discount is capped at
                // the line total; when none of these apply, tot_disc and dis_per are left unset on
                // newModel.
                if (tb.isChecked()) {
                    newModel.setTax_amt("0");
                    newModel.setPrice("0");
                    newModel.setPrice_without_tax("0");
                } else if (disPer > 0) {
                    Double discount = disPer * Double.parseDouble(newModel.getPrice()) / 100.00;
                    if (M.isCustomAllow(M.discount_price_without_tax, mcontext))
                        discount = disPer * Double.parseDouble(newModel.getPrice_without_tax()) / 100.00;
                    Double totalDisc = quan * discount;
                    newModel.setTot_disc(pf.setFormat("" + totalDisc));
                    newModel.setDis_per("" + disPer);
                } else if (disAmt > 0) {
                    Double per = disAmt * 100.00 / Double.parseDouble(newModel.getPrice());
                    if (M.isCustomAllow(M.discount_price_without_tax, mcontext))
                        per = disAmt * 100.00 / Double.parseDouble(newModel.getPrice_without_tax());
                    Double totalDisc = quan * disAmt;
                    newModel.setTot_disc(pf.setFormat("" + totalDisc));
                    newModel.setDis_per("" + per);
                } else if (model.getDiscount() != null && !model.getDiscount().trim().isEmpty()) {
                    Double totDisc = quan * Double.parseDouble(model.getDiscount());
                    Double btotPrice = quan * Double.parseDouble(newModel.getPrice());
                    if (M.isCustomAllow(M.discount_price_without_tax, mcontext))
                        btotPrice = quan * Double.parseDouble(newModel.getPrice_without_tax());

                    if (totDisc > btotPrice)
                        newModel.setTot_disc(pf.setFormat("" + btotPrice));
                    else
                        newModel.setTot_disc(pf.setFormat("" + totDisc));
                    newModel.setDis_per("0");
                }

                // The rest of the line is copied from model; the edited line becomes new with
                // status "0", and the order detail id is copied last, replacing the null set
                // before.
                newModel.setDishid(dishid);
                newModel.setDishname(dish_name);
                newModel.setSecond_dish_name(model.getSecond_dish_name());
                if (txtchangename.getVisibility() == View.VISIBLE && !etchangename.getText().toString().isEmpty())
                    newModel.setChangename(etchangename.getText().toString());
                else
                    newModel.setChangename("");
                newModel.setDishimage(model.getDishimage());
                newModel.setQty("" + quan);
                newModel.setIsnew(true);
                newModel.setStatus("0");
                newModel.setPrefid(prefids);
                newModel.setPrenm(prenm);
                newModel.setOrderdetailid(null);
                newModel.setDiscount(model.getDiscount());
                newModel.setDish_comment(note);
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
                newModel.setOrderdetailid(model.getOrderdetailid());

                // The entry at pos is replaced; varSaved is set before dismiss because the
                // rewritten variation objects now belong to newModel and must keep their new
                // totals.
                AppConst.dishorederlist.set(pos, newModel);
                notifyDataSetChanged();
                varSaved[0] = true;
                dialog.dismiss();

                // Offers are recomputed for the saved position before the cart refresh event is
                // posted.
                OfferHelper helper = new OfferHelper(mcontext);
                helper.setResult(() -> EventBus.getDefault().post("updateCartItem"));
                helper.updateQtyItem(pos);
            } else
                Toast.makeText(mcontext, mcontext.getString(R.string.plz_select_from) + mod_selection, Toast.LENGTH_SHORT).show();

        });

        // The keypad button opens QtyDialog; an empty result leaves the quantity unchanged.
        btndot.setOnClickListener(v -> {
            QtyDialog qd = new QtyDialog(mcontext, model, edtqty.getText().toString());
            qd.setOnDismissListener(dialog1 -> {
                if (!qd.etqty.getText().toString().isEmpty())
                    edtqty.setText(qd.etqty.getText().toString());
            });
            qd.show();
        });
        // CustomNoteDialog gets the HomeActivity only when the context is one, else null.
        etnote.setOnClickListener(v -> {
            HomeActivity ha = null;
            if (mcontext instanceof HomeActivity)
                ha = (HomeActivity) mcontext;

            CustomNoteDialog cd = new CustomNoteDialog(mcontext, ha, etnote.getText().toString());
            cd.setOnDismissListener(dialog1 -> {
                if (cd.isUpdate)
                    etnote.setText(cd.etnote.getText().toString());
            });
            cd.show();
        });
        // The amount typed here passes through the etdisamt watcher above, which applies the cap.
        etdisamt.setOnClickListener(v -> {
            CustomDialog cd = new CustomDialog(mcontext, activity, mcontext.getString(R.string.txt_discount), etdisamt.getText().toString(), mcontext.getString(R.string.amount));
            cd.setOnDismissListener(dialog1 -> {
                if (cd.isUpdate)
                    etdisamt.setText(cd.etprice.getText().toString());
            });
            cd.show();
        });
        etdiscount.setOnClickListener(v -> {
            CustomDialog cd = new CustomDialog(mcontext, activity, mcontext.getString(R.string.txt_discount), etdiscount.getText().toString(), mcontext.getString(R.string.txt_per));
            cd.setOnDismissListener(dialog1 -> {
                if (cd.isUpdate)
                    etdiscount.setText(cd.etprice.getText().toString());
            });
            cd.show();
        });

        // Modifier and preference panels start hidden; the weight and modifier branches below turn
        // on the one they need.
        ll_modifier.setTag("");
        pref_layout.setVisibility(View.GONE);

        // Weight lines open on the weight tab with their stored weight and amount; the tags keep
        // the current amount and weight so switching tabs refills the other field, and the
        // used-unit chip is hidden when both units are the same.
        if (model.getSold_by().equals("weight")) {
            ll_comment.setVisibility(View.GONE);
            isweight = true;
            pref_layout.setVisibility(View.GONE);
            llweighttype.setVisibility(View.VISIBLE);
            ll_modifier.setVisibility(View.GONE);

            String qty = model.getWeight();
            etweight.setText(qty);

            String amt = model.getPrice();
            etamount.setText(amt);

            etweight.setSelection(etweight.getText().length());
            etamount.setSelection(etamount.getText().length());

            price_tv.setVisibility(View.GONE);
            if (M.isPriceWT(mcontext))
                tvprice_amt.setText(mcontext.getString(R.string.txt_amount) + " : " + AppConst.currency + " " + model.getPrice_without_tax());
            else
                tvprice_amt.setText(mcontext.getString(R.string.txt_amount) + " : " + AppConst.currency + " " + model.getPrice());

            tvprice_amt.setTag(model.getPrice());
            tvweiht_amt.setText(mcontext.getString(R.string.txt_weight) + " : " + model.getWeight() + " " + model.getUnitname());
            tvweiht_amt.setTag(model.getWeight());

            String priceperdish1 = model.getPrice_without_tax();
            llp.setTag(priceperdish1);

            unit_id = model.getUnitid();
            unit_name = model.getUnitname();
            if (model.getPurchased_unit_id().equals(model.getUsed_unit_id()))
                tvused.setVisibility(View.GONE);
            else {
                tvused.setVisibility(View.VISIBLE);
                tvpurchase.setTag("0");
            }

        } else if (preflag.equals("true")) {
            AppConst.mList.addAll(dishPojo.getModifier_cat());

            AppConst.vlist = new ArrayList<>();
            AppConst.vidlist = new ArrayList<>();
            AppConst.vlist.clear();
            AppConst.vidlist.clear();

            if (model.getVarPojoList() != null && !model.getVarPojoList().isEmpty()) {
                for (VarPojo pojo : model.getVarPojoList()) {
                    origVarQty.add(pojo.getQuantity());
                    pojo.setQuantity("" + (Long.parseLong(pojo.getQuantity()) / Long.parseLong(model.getQty())));
                    AppConst.vidlist.add(pojo.getId());
                    AppConst.vlist.add(pojo);
                }
            }

            // With variation-wise add-ons a category is shown when it is a modifier's own category
            // or is unlocked by an already selected variation's catIds.
            for (PreModel preModel : model.getPre()) {
                prefId.add(preModel.getPreid());
                if (preModel.getVariation_wise_addons() != null && preModel.getVariation_wise_addons().equals("true")) {
                    variationWiseAddOns = true;
                    if (!catIds.contains(preModel.getPretype())) {
                        catIds.add(preModel.getPretype());
                    }
                    if (AppConst.vidlist.contains(preModel.getPreid())) {
                        for (String s : preModel.getCatIds().split(",")) {
                            if (!catIds.contains(s)) {
                                catIds.add(s);
                            }
                        }
                    }


                }
                if (preModel.getType() != null && preModel.getType().equals("Single"))
                    singleExist = true;
            }

            pref_layout.setVisibility(View.VISIBLE);
            llweighttype.setVisibility(View.GONE);
            ll_modifier.setOrientation(LinearLayout.VERTICAL);

            setPreUI(ll_modifier, model);

        }

        imgclose.setOnClickListener(v -> dialog.dismiss());

        // Closing without saving puts the line's variation quantities back to their stored totals.
        dialog.setOnDismissListener(d -> {
            // Also runs after a save's dismiss, where varSaved blocks the restore.
            if (!varSaved[0]) {
                for (int i = 0; i < origVarQty.size(); i++)
                    model.getVarPojoList().get(i).setQuantity(origVarQty.get(i));
            }
        });

        // Checking complimentary shows price 0 and hides discounts; unchecking restores the
        // per-unit price and shows discounts only when the brand id differs from the fixed one and
        // M.isItemDiscount passes.
        tb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                price_tv.setText(AppConst.currency + " " + "0");
            else {
                if (M.isPriceWT(mcontext))
                    price_tv.setText(AppConst.currency + " " + pf.setFormat(model.getPriceper_without_tax()));
                else
                    price_tv.setText(AppConst.currency + " " + pf.setFormat(model.getPriceperdish()));

            }

            if (!isChecked && !M.getBrandId(mcontext).equals("schmi194") && M.isItemDiscount(mcontext))
                lldiscount.setVisibility(View.VISIBLE);
            else
                lldiscount.setVisibility(View.GONE);
        });

        tb.setChecked(priceperdish != 0 && Double.parseDouble(dishprice) == 0);


        // Lines carrying an offer never get a manual discount, nor do dishes under the fixed brand
        // id or with item discounts turned off.
        if ((model.getOffer() != null && !model.getOffer().trim().isEmpty()) ||
                M.getBrandId(mcontext).equals("schmi194") ||
                !M.isItemDiscount(mcontext))
            lldiscount.setVisibility(View.GONE);


        // The purchased-unit chip is selected when the line's unit is the purchased unit. Amount
        // edits call weCal(false), which writes etweight and so triggers the weight watcher's
        // weCal(true), keeping the price tags in step.
        if (model.getSold_by().equals("weight")) {
            DBUnit db_unit = new DBUnit(mcontext);
            UnitPojo unit = db_unit.getUnitInfo(model.getPurchased_unit_id(), model.getUsed_unit_id(), mcontext);

            Double t_price = Double.parseDouble(model.getPriceperdish());
            Double t_priceper_wt = Double.parseDouble(model.getPriceper_without_tax());

            if (unit_id.equals(model.getPurchased_unit_id()))
                tvpurchase.setTag("1");
            else
                tvpurchase.setTag("0");

            setunitChip(tvpurchase, tvused);

            etweight.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    etweight.setSelection(etweight.length());
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    weCal(true, tvpurchase, etweight, model, unit, tvprice_amt, llp, etamount, tvweiht_amt);
                }
            });

            etamount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    etamount.setSelection(etamount.length());
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    weCal((false), tvpurchase, etweight, model, unit, tvprice_amt, llp, etamount, tvweiht_amt);
                }
            });

            // Switching tabs refills the field from the other tab's stored value so both show the
            // same sale.
            tvweight.setOnClickListener(v -> {
                isweight = true;
                tvweight.setTextColor(mcontext.getResources().getColor(R.color.white));
                tvweight.setTypeface(AppConst.font_medium(mcontext));
                tvprice.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
                tvprice.setTypeface(AppConst.font_regular(mcontext));
                llw.setVisibility(View.VISIBLE);
                llp.setVisibility(View.GONE);

                setunitChip(tvpurchase, tvused);

                if (tvweiht_amt.getTag() != null && tvweiht_amt.getTag().toString().trim().length() > 0)
                    etweight.setText(tvweiht_amt.getTag() + "");

                etweight.setSelection(etweight.getText().length());
            });
            tvprice.setOnClickListener(v -> {
                isweight = false;
                tvprice.setTextColor(mcontext.getResources().getColor(R.color.white));
                tvprice.setTypeface(AppConst.font_medium(mcontext));
                tvweight.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
                tvweight.setTypeface(AppConst.font_regular(mcontext));
                llw.setVisibility(View.GONE);
                llp.setVisibility(View.VISIBLE);

                if (tvprice_amt.getTag() != null && tvprice_amt.getTag().toString().trim().length() > 0)
                    etamount.setText(tvprice_amt.getTag() + "");

                etamount.setSelection(etamount.getText().length());
            });

            // Changing the unit clears the weight so a number is not reused in another unit; the
            // cleared field makes weCal set the amount to 0.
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

            // Each key appends to the active field, and each append fires that field's watcher and
            // weCal.
            key0.setOnClickListener(v -> {
                if (isweight)
                    etweight.setText(etweight.getText() + "0");
                else
                    etamount.setText(etamount.getText() + "0");
            });
            key1.setOnClickListener(v -> {
                if (isweight)
                    etweight.setText(etweight.getText() + "1");
                else
                    etamount.setText(etamount.getText() + "1");
            });
            key2.setOnClickListener(v -> {
                if (isweight)
                    etweight.setText(etweight.getText() + "2");
                else
                    etamount.setText(etamount.getText() + "2");
            });
            key3.setOnClickListener(v -> {
                if (isweight)
                    etweight.setText(etweight.getText() + "3");
                else
                    etamount.setText(etamount.getText() + "3");
            });
            key4.setOnClickListener(v -> {
                if (isweight)
                    etweight.setText(etweight.getText() + "4");
                else
                    etamount.setText(etamount.getText() + "4");
            });
            key5.setOnClickListener(v -> {
                if (isweight)
                    etweight.setText(etweight.getText() + "5");
                else
                    etamount.setText(etamount.getText() + "5");
            });
            key6.setOnClickListener(v -> {
                if (isweight)
                    etweight.setText(etweight.getText() + "6");
                else
                    etamount.setText(etamount.getText() + "6");
            });
            key7.setOnClickListener(v -> {
                if (isweight)
                    etweight.setText(etweight.getText() + "7");
                else
                    etamount.setText(etamount.getText() + "7");
            });
            key8.setOnClickListener(v -> {
                if (isweight)
                    etweight.setText(etweight.getText() + "8");
                else
                    etamount.setText(etamount.getText() + "8");
            });
            key9.setOnClickListener(v -> {
                if (isweight)
                    etweight.setText(etweight.getText() + "9");
                else
                    etamount.setText(etamount.getText() + "9");
            });

            // The dot is added only once per field.
            keydot.setOnClickListener(v -> {
                if (isweight) {
                    if (!etweight.getText().toString().contains("."))
                        etweight.setText(etweight.getText().toString() + ".");
                } else if (!etamount.getText().toString().contains("."))
                    etamount.setText(etamount.getText().toString() + ".");
            });

            keyclear.setOnClickListener(v -> {
                if (isweight)
                    etweight.setText("");
                else
                    etamount.setText("");
            });

        }

        dialog.show();
    }

    /**
     * Rebuilds the modifier panel from AppConst.mList: two categories per table row on tablets,
     * one on phones. y counts only categories shown, so skipped categories do not break the pairs.
     */
    public void setPreUI(LinearLayout layout, DishOrderPojo model) {
        layout.removeAllViews();

        TableLayout tl = new TableLayout(mcontext);
        tl.setStretchAllColumns(true);

        TableRow tablerow = null;
        int y = 0;

        for (int ct = 0; ct < AppConst.mList.size(); ct++) {

            Modifier_cat modifier_cat = AppConst.mList.get(ct);
            if (!mCatIds.contains(modifier_cat.getCat_id()))
                mCatIds.add(modifier_cat.getCat_id());

            if (variationWiseAddOns && !catIds.contains(modifier_cat.getCat_id()))
                continue;

            LinearLayout systemlayout = new LinearLayout(mcontext);

            if (y % 2 == 0 || ismob) {
                tablerow = new TableRow(mcontext);
                tablerow.addView(systemlayout, new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                tl.addView(tablerow);
            } else {
                systemlayout.setPadding(10, 0, 0, 0);
                tablerow.addView(systemlayout, new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            }

            View pref_layout;
            LayoutInflater inflater = LayoutInflater.from(mcontext);
            pref_layout = inflater.inflate(R.layout.pref_cat_row, null);

            TextView cat_nm = pref_layout.findViewById(R.id.tvcatnm);
            ListView listView = pref_layout.findViewById(R.id.lvvar);

            String category_name = modifier_cat.getCat_name();
            // A category with a selection limit shows it, e.g. "Sauces (Max 2 Allowed)".
            if (modifier_cat.getModifier_selection() != 0)
                category_name += " (" + mcontext.getString(R.string.txt_max) + modifier_cat.getModifier_selection() + " " + mcontext.getString(R.string.txt_allowd) + ")";

            cat_nm.setText(category_name);

            // Only the dish's modifiers in this category are listed; a first entry of type
            // "Single" sets singleExist.
            List<PreModel> selectedList = new ArrayList<>();
            for (PreModel preModel : model.getPre()) {
                if (preModel.getPretype().equals(modifier_cat.getCat_id()))
                    selectedList.add(preModel);
            }

            if (!selectedList.isEmpty()) {
                if (selectedList.get(0).getType().equals("Single"))
                    singleExist = true;

                // ct is passed as this category's index in AppConst.mList.
                RowListAdapter rowListAdapter = new RowListAdapter(mcontext, selectedList, ct, taxtype, tax_per_tot);
                rowListAdapter.setListener(new ItemHelper.variationClickListener() {
                    @Override
                    public void onSelect(String id) {
                        // The id is a comma list of category ids unlocked by the selected
                        // variation; they are added and the panel rebuilt to show them.
                        for (String s : new ArrayList<>(Arrays.asList(id.split(",")))) {
                            if (!catIds.contains(s))
                                catIds.add(s);
                        }
                        setPreUI(layout, model);
                    }

                    @Override
                    public void onUnSelect(String id) {
                        // prefId and model.getPre() share order, so this index finds the
                        // unselected modifier.
                        int pos = prefId.indexOf(id);
                        PreModel PM = model.getPre().get(pos);
                        List<String> catList = new ArrayList<>(Arrays.asList(PM.getCatIds().split(",")));
                        catIds.removeAll(catList);

                        // After the rebuild, every selected modifier in a category the variation
                        // had unlocked is dropped from AppConst.vidlist and vlist at the same
                        // index, and its category count, found through mCatIds, drops by one.
                        setPreUI(layout, model);
                        for (PreModel preModel : model.getPre()) {
                            if (catList.contains(preModel.getPretype())) {

                                int vpos = AppConst.vidlist.indexOf(preModel.getPreid());
                                int mpos = mCatIds.indexOf(preModel.getPretype());

                                if (vpos > -1) {
                                    AppConst.vidlist.remove(vpos);
                                    AppConst.vlist.remove(vpos);

                                    Modifier_cat modifier_cat = AppConst.mList.get(mpos);
                                    modifier_cat.setTot_sel(modifier_cat.getTot_sel() - 1);
                                    AppConst.mList.set(mpos, modifier_cat);
                                    rowListAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
                listView.setAdapter(rowListAdapter);
            }
            systemlayout.addView(pref_layout);
            y++;
        }

        layout.addView(tl);

    }

    /**
     * Drops one trailing comma, e.g. "a,b," gives "a,b"; an empty string is returned unchanged.
     */
    public String replace(String rep) {
        String trimmed = rep;
        if (!trimmed.isEmpty() && trimmed.charAt(trimmed.length() - 1) == ',')
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        return trimmed;
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView txtdishname, tvpref, tvqty, tvprice, tvdiscount, tvstatus,tvstock;
        ImageView tvinc, tvdec, ivcancel, ivitem;
        LinearLayout lldish, llitem;
        FrameLayout flimg;

        public ContentViewHolder(View convertView) {
            super(convertView);

            txtdishname = convertView.findViewById(R.id.tvdishname);
            tvpref = convertView.findViewById(R.id.tvpref);
            tvqty = convertView.findViewById(R.id.tvqty);
            tvprice = convertView.findViewById(R.id.tvprice);
            tvdiscount = convertView.findViewById(R.id.tvdiscount);
            tvstatus = convertView.findViewById(R.id.tvstatus);
            // onBindViewHolder decides the badge's final visibility.
            tvstatus.setVisibility(View.VISIBLE);
            tvinc = convertView.findViewById(R.id.imgdinc);
            tvdec = convertView.findViewById(R.id.imgddec);
            lldish = convertView.findViewById(R.id.lldish);
            llitem = convertView.findViewById(R.id.llitem);
            ivcancel = convertView.findViewById(R.id.ivdel);

            ivitem = convertView.findViewById(R.id.ivitem);
            flimg = convertView.findViewById(R.id.flimg);

            tvstock = convertView.findViewById(R.id.tvstock);

        }
    }

    /**
     * Weight tab, purchased unit: amount = per-unit price × weight, e.g. 40 × 1.5 = 60; used unit:
     * weight × price / used_unit, e.g. 500 × 40 / 1000 = 20. With no unit info the amounts stay 0.
     * The tags hold the amount with tax and without tax, read by save.
     */
    private void weCal(boolean weightTab, TextView tvpurchase, EditText etweight, DishOrderPojo model, UnitPojo unit, TextView tvprice_amt, LinearLayout llp, EditText etamount, TextView tvweiht_amt) {

        Double price = Double.parseDouble(model.getPriceperdish());
        Double price_wt = Double.parseDouble(model.getPriceper_without_tax());

        Double tWeight = 0.0, tPrice = 0.0, tPrice_WT = 0.0;
        if (weightTab) {

            Boolean isPurchased = tvpurchase.getTag().toString().equals("1");

            String tQty = etweight.getText().toString();
            // A lone "." counts as empty, so the amount shows 0.
            if (tQty.equals("."))
                tQty = null;

            if (tQty != null && !tQty.trim().isEmpty()) {

                if (isPurchased) {
                    tPrice = price * Double.parseDouble(tQty);
                    tPrice_WT = price_wt * Double.parseDouble(tQty);
                    unit_id = model.getPurchased_unit_id();
                    unit_name = model.getPurchased_unit_name();
                } else if (unit != null) { //if used unit selected then show price user used unit
                    tPrice = (Double.parseDouble(tQty) * price) / Double.parseDouble(unit.getUsed_unit());
                    tPrice_WT = (Double.parseDouble(tQty) * price_wt) / Double.parseDouble(unit.getUsed_unit());
                    unit_id = model.getUsed_unit_id();
                    unit_name = model.getUsed_unit_name();
                }
            }

            Double f_tprice = AppConst.setdecimalfmt(tPrice, mcontext);
            Double f_fweight = AppConst.setdecimalfmt(tPrice_WT, mcontext);

            if (M.isPriceWT(mcontext))
                tvprice_amt.setText(mcontext.getString(R.string.txt_amount) + " : " + AppConst.currency + " " + f_fweight);
            else
                tvprice_amt.setText(mcontext.getString(R.string.txt_amount) + " : " + AppConst.currency + " " + f_tprice);

            tvprice_amt.setTag(f_tprice + "");
            llp.setTag(f_fweight + "");

        } else {
            unit_name = model.getPurchased_unit_name();
            unit_id = model.getPurchased_unit_id();

            String tQty = etamount.getText().toString();
            if (tQty.equals("."))
                tQty = null;

            if (tQty != null && tQty.trim().length() > 0) {
                tWeight = Double.parseDouble(tQty) / price;

                if (tWeight < 1 && !model.getPurchased_unit_id().equals(model.getUsed_unit_id()) && unit != null) { //if used unit selected then show weight user used unit
                    tWeight = tWeight * Double.parseDouble(unit.getUsed_unit());

                    unit_name = model.getUsed_unit_name();
                    unit_id = model.getUsed_unit_id();
                    tvpurchase.setTag("0");
                } else
                    tvpurchase.setTag("1");
            } else
                tvpurchase.setTag("1");

            tWeight = AppConst.setdecimalfmt1(tWeight, "#.###");
            tvweiht_amt.setText(mcontext.getString(R.string.txt_weight) + " : " + tWeight + " " + unit_name);
            tvweiht_amt.setTag(tWeight + "");

            etweight.setText(tWeight + "");
            etweight.setSelection(etweight.getText().length());
        }

    }

    /**
     * Tag "1" highlights the purchased chip, otherwise the used one; padding is read before and
     * reapplied after setBackground, because setting a background drawable can replace the view's
     * padding with the drawable's.
     */
    private void setunitChip(TextView tvpurchase, TextView tvused) {
        int pad = tvpurchase.getPaddingLeft();
        if (tvpurchase.getTag().equals("1")) {
            tvpurchase.setTextColor(mcontext.getResources().getColor(R.color.white));
            tvpurchase.setBackground(mcontext.getResources().getDrawable(R.drawable.chip_selected));
            tvused.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            tvused.setBackground(mcontext.getResources().getDrawable(R.drawable.chip));

        } else {
            tvused.setTextColor(mcontext.getResources().getColor(R.color.white));
            tvused.setBackground(mcontext.getResources().getDrawable(R.drawable.chip_selected));
            tvpurchase.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
            tvpurchase.setBackground(mcontext.getResources().getDrawable(R.drawable.chip));
        }

        tvpurchase.setPadding(pad, pad, pad, pad);
        tvused.setPadding(pad, pad, pad, pad);

    }

}
