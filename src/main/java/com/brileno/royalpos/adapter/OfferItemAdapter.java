/*
 * Shows the offer and coupon items of the current order in a RecyclerView, and lets the user edit
 * customisable ones in a full dialog. The constructor copies OfferHelper.offerItemList, plus
 * PlaceOrder.couponOfferItem when set, into its own list. onBindViewHolder renders each row, and
 * clicking an item whose preflag is "true" opens displayDetail. That dialog loads the dish's
 * modifier categories into AppConst.mList and the line's current variations into the parallel
 * AppConst.vlist and AppConst.vidlist; setPreUI and the per-category RowListAdapter then edit
 * them. Saving builds a new DishOrderPojo, writes it back into OfferHelper.offerItemList or the
 * coupon slot, and posts "updateCartItem" on the EventBus.
 */
package com.brileno.royalpos.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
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

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.brileno.royalpos.PlaceOrder;
import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.database.DBItemComment;
import com.brileno.royalpos.dialog.ItemCommentDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ItemHelper;
import com.brileno.royalpos.helper.OfferHelper;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Modifier_cat;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.TaxData;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.print.PrintFormat;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferItemAdapter extends RecyclerView.Adapter<OfferItemAdapter.ContentViewHolder> {
    private final String TAG = OfferItemAdapter.class.getSimpleName();
    /**
     * The adapter's own copy of the rows, filled only in the constructor: offer items first, then
     * the coupon item if there is one, so a position at or past OfferHelper.offerItemList.size()
     * is the coupon row.
     */
    public List<DishOrderPojo> dishorederlist = new ArrayList<>();
    /**
     * Last created holder and row view; every onCreateViewHolder call overwrites them.
     */
    ContentViewHolder contentviewholder;
    PrintFormat pf;
    View view;
    Activity activity;
    Context mcontext;
    Typeface fontregular;
    /**
     * True in portrait, where setPreUI puts one modifier category per table row instead of two.
     */
    Boolean ismob = false;
    /**
     * Per-dialog state, reset when displayDetail starts; item_cmt_ids holds the comma-joined
     * comment ids chosen in the open dialog and is read by the save listener.
     */
    String unit_id = "", unit_name = "", selectedid = "", taxtype = "", item_cmt_ids = "";
    /**
     * Sum of the line's tax percentages, handed to each RowListAdapter together with taxtype.
     */
    double tax_per_tot = 0.0;
    /**
     * singleExist is set when any preference of the dish has type "Single", which makes the saved
     * price come from the variations alone; variationWiseAddOns turns on filtering of categories
     * by catIds.
     */
    boolean singleExist = false, variationWiseAddOns = false;
    /**
     * catIds lists the category ids allowed to show under variation-wise add-ons. prefId holds
     * preference ids in dishOrderPojo.getPre() order, so an index into it is an index into that
     * list. mCatIds holds category ids in AppConst.mList order, so its index is a position in
     * AppConst.mList.
     */
    List<String> catIds = new ArrayList<>(), prefId = new ArrayList<>(), mCatIds = new ArrayList<>();
    ItemCommentDialog itemCommentDialog;

    public OfferItemAdapter(Context context, Activity activity) {
        // Creating the shared list when it is null gives both the copy below and the size check in
        // the save path a list to read.
        if (OfferHelper.offerItemList == null) {
            OfferHelper.offerItemList = new ArrayList<>();
        }
        // Only list membership is copied, so later set or add calls on the shared list do not
        // change the rows held here.
        dishorederlist.addAll(OfferHelper.offerItemList);
        if (PlaceOrder.couponOfferItem != null) {
            dishorederlist.add(PlaceOrder.couponOfferItem);
        }
        this.mcontext = context;
        // PrintFormat is used here only through setFormat, to turn amounts into display text.
        pf = new PrintFormat(context);
        fontregular = AppConst.font_regular(mcontext);
        ismob = AppConst.isPortrait(context);
        this.activity = activity;
    }

    /**
     * Empties only this adapter's copy; OfferHelper.offerItemList and the coupon item are left as
     * they are.
     */
    public void resetList() {
        dishorederlist.clear();
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        view = inflater.inflate(R.layout.order_item_row, parent, false);
        contentviewholder = new ContentViewHolder(view);

        return contentviewholder;
    }

    @Override
    public void onBindViewHolder(final ContentViewHolder holder, final int position) {
        // model is final because the row click listener below keeps it.
        final DishOrderPojo model = dishorederlist.get(position);

        // Items sold by anything other than "each" show weight and unit short name, e.g. weight 2
        // and sort_nm "kg" give "Rice X 2 kg".
        if (model.getSold_by().equals("each")) {
            holder.txtdishname.setText(model.getDishname());
        } else {
            holder.txtdishname.setText(model.getDishname() + " X " + model.getWeight() + " " + model.getSort_nm());

        }
        holder.txtdishname.setTypeface(fontregular);
        // The colour is reset on every bind because the Customise branch below paints it
        // base_color, and rows are recycled.
        holder.tvpref.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
        // Label priority: preference names first, then a CUSTOMISE prompt for customisable items
        // with no names set, then the package name; otherwise the label is removed from the
        // layout.
        if (model.getPrenm() != null && !model.getPrenm().trim().isEmpty()) {
            holder.tvpref.setVisibility(View.VISIBLE);
            holder.tvpref.setText(model.getPrenm());
            holder.tvpref.setTypeface(fontregular);
        } else if (model.getPreflag() != null && !model.getPreflag().isEmpty() && model.getPreflag().equals("true")) {
            holder.tvpref.setVisibility(View.VISIBLE);
            holder.tvpref.setText("Customise".toUpperCase());
            holder.tvpref.setTextColor(ContextCompat.getColor(mcontext, R.color.base_color));
            holder.tvpref.setTypeface(fontregular);
        } else if (model.getPackname() != null && !model.getPackname().trim().isEmpty()) {
            holder.tvpref.setVisibility(View.VISIBLE);
            holder.tvpref.setText(model.getPackname());
            holder.tvpref.setTypeface(fontregular);
        } else {
            holder.tvpref.setVisibility(View.GONE);
        }

        //set Quantity
        holder.tvqty.setText(model.getQty());

        //set discount amount
        if (model.getTot_disc() != null && !model.getTot_disc().trim().isEmpty() && Double.parseDouble(model.getTot_disc()) > 0) {
            holder.tvdiscount.setVisibility(View.VISIBLE);
            holder.tvdiscount.setText(mcontext.getString(R.string.txt_save) + ": " + AppConst.currency + " " + pf.setFormat(model.getTot_disc()));

            // A membership-card offer hides the saving line even when the discount is positive;
            // offer text that is not valid JSON is ignored and leaves the line shown.
            if (model.getOffer() != null) {
                try {
                    JSONObject jObj = new JSONObject(model.getOffer());
                    if (jObj.has("type")) {
                        if (jObj.getString("type").equals("membership_card_wise")) {
                            holder.tvdiscount.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                }

            }

        } else {
            holder.tvdiscount.setVisibility(View.GONE);
        }

        holder.tvqty.setTypeface(fontregular);

        // With the price-without-tax setting on, the tax-free price is shown when the line has
        // one; otherwise the regular price is shown.
        if (M.isPriceWT(mcontext) && model.getPrice_without_tax() != null) {
            holder.tvprice.setText(AppConst.currency + " " + pf.setFormat(model.getPrice_without_tax()));

        } else {
            holder.tvprice.setText(AppConst.currency + " " + pf.setFormat(model.getPrice()));
        }
        holder.tvprice.setTypeface(fontregular);

        // Item images appear only when the cart-image option is on; when the line carries no image
        // path, the dish's database record is used instead.
        if (M.isCustomAllow(M.key_cart_itemimg, mcontext)) {
            String string_img = "";
            if (model.getDishimage() != null && !model.getDishimage().isEmpty()) {
                string_img = model.getDishimage();
            } else {
                //get from db...
                DishPojo mDish = new DBDishes(mcontext).getDishData(model.getDishid(), mcontext, PlaceOrder.action);
                string_img = mDish.getDishimage();
            }
            if (string_img != null && !string_img.isEmpty()) {
                // Only the last path segment is used, so a URL or path such as ".../img/a.png"
                // maps to item_img_dir + "a.png".
                String[] arr = string_img.split("/");
                File imgFile = new File(AppConst.item_img_dir + arr[arr.length - 1]);
                if (imgFile.exists()) {
                    Picasso.get().load(imgFile).into(holder.ivitem);
                } else {
                    // Cancelling the pending load and clearing the drawable stops a recycled row
                    // from showing the previous item's picture.
                    Picasso.get().cancelRequest(holder.ivitem);
                    holder.ivitem.setImageDrawable(null);
                }
                // With a path, the frame stays visible even if the file is missing. With no path
                // it is INVISIBLE, so the row keeps its layout; GONE below removes the slot when
                // images are off.
                holder.flimg.setVisibility(View.VISIBLE);
            } else {
                holder.flimg.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.flimg.setVisibility(View.GONE);
        }

        // position is the index at bind time; displayDetail uses it to choose which stored item to
        // overwrite, and only customisable items open the dialog.
        holder.lldish.setOnClickListener(view -> {
            if (model.getPreflag() != null && !model.getPreflag().isEmpty() && model.getPreflag().equals("true")) {
                displayDetail(model, position);
            }
        });


    }

    @Override
    public int getItemCount() {
        return dishorederlist.size();
    }

    /**
     * Defers to RecyclerView.Adapter, whose default returns RecyclerView.NO_ID.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    //update dish dialog
    public void displayDetail(DishOrderPojo dishOrderPojo, int adapterPosition) {
        // Fields shared with the listeners and with setPreUI are reset, so nothing carries over
        // from a dialog opened earlier.
        unit_id = "";
        unit_name = "";
        selectedid = "";
        tax_per_tot = 0.0;
        taxtype = "";
        singleExist = false;
        variationWiseAddOns = false;
        prefId.clear();
        catIds.clear();
        mCatIds.clear();
        // Fresh variation lists replace the shared ones, so a save where nothing was chosen prices
        // the line from its base per-dish price alone.
        AppConst.vlist = new ArrayList<>();
        AppConst.vidlist = new ArrayList<>();

        AppConst.vlist.clear();
        AppConst.vidlist.clear();


        final Dialog dialog = new Dialog(mcontext, android.R.style.Theme_Black);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(((LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_update_dish_detail, null));
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        TextView tvhdr = (TextView) dialog.findViewById(R.id.tvheading);

        final EditText edtqty = (EditText) dialog.findViewById(R.id.edtqty);
        final EditText etnote = (EditText) dialog.findViewById(R.id.etnote);
        etnote.setTypeface(AppConst.font_regular(mcontext));

        ImageView imgdinc = (ImageView) dialog.findViewById(R.id.imgdinc);
        imgdinc.setColorFilter(mcontext.getResources().getColor(R.color.grey));
        ImageView imgddec = (ImageView) dialog.findViewById(R.id.imgddec);
        imgddec.setColorFilter(mcontext.getResources().getColor(R.color.grey));


        Button btnsave = (Button) dialog.findViewById(R.id.btnsave);
        btnsave.setTypeface(AppConst.font_regular(mcontext));

        Button btnrmv = (Button) dialog.findViewById(R.id.btnremove);
        // The remove and keypad buttons and the llcomp, llchangeprice, lldis_per and lldiscount
        // sections are all hidden in this dialog.
        btnrmv.setVisibility(View.GONE);

        Button btnkeypad = (Button) dialog.findViewById(R.id.btnkeypad);
        btnkeypad.setVisibility(View.GONE);


        final TextView tvincomment = (TextView) dialog.findViewById(R.id.tvcmt);
        final TextView tvtrailing = (TextView) dialog.findViewById(R.id.tvtrailing);

        final LinearLayout llmodifier = (LinearLayout) dialog.findViewById(R.id.llmodifier);
        final LinearLayout llmsq = (LinearLayout) dialog.findViewById(R.id.llweighttype);
        LinearLayout llcomp = (LinearLayout) dialog.findViewById(R.id.llcomp);
        LinearLayout lldis = (LinearLayout) dialog.findViewById(R.id.lldiscount);
        lldis.setTag("-1");
        LinearLayout llcmt = (LinearLayout) dialog.findViewById(R.id.llcmt);

        llcomp.setVisibility(View.GONE);
        final ScrollView sv = (ScrollView) dialog.findViewById(R.id.sv);
        llmodifier.setOrientation(LinearLayout.VERTICAL);
        ImageView ivclose = (ImageView) dialog.findViewById(R.id.ivclose);

        EditText etamount = (EditText) dialog.findViewById(R.id.etamount);
        etamount.setTypeface(AppConst.font_regular(mcontext));
        Button btneq = (Button) dialog.findViewById(R.id.buttonEqual);
        btneq.setText(".");
        LinearLayout llchnageprice = (LinearLayout) dialog.findViewById(R.id.llchangeprice);
        llchnageprice.setVisibility(View.GONE);
        EditText edtchangedprice = (EditText) dialog.findViewById(R.id.etchangeprice);
        edtchangedprice.setTypeface(fontregular);

        EditText etdiscount = (EditText) dialog.findViewById(R.id.etdiscount);
        etdiscount.setTypeface(fontregular);

        EditText etdisamt = (EditText) dialog.findViewById(R.id.etdisamt);
        etdisamt.setTypeface(AppConst.font_regular(mcontext));

        RadioButton rbper = (RadioButton) dialog.findViewById(R.id.rbper);
        rbper.setTypeface(AppConst.font_regular(mcontext));

        RadioButton rbamt = (RadioButton) dialog.findViewById(R.id.rbamount);
        rbamt.setTypeface(AppConst.font_regular(mcontext));
        LinearLayout lldisper = (LinearLayout) dialog.findViewById(R.id.lldis_per);
        lldisper.setVisibility(View.GONE);

        //get dish from db...
        DBDishes dbCategory = new DBDishes(mcontext);
        // The dish's database record supplies the modifier categories and the base tax amount for
        // the save; name, prices and quantity come from the order line being edited.
        DishPojo model = dbCategory.getDishData(dishOrderPojo.getDishid(), mcontext, PlaceOrder.action);
        String dish_id = dishOrderPojo.getDishid(), dish_name = dishOrderPojo.getDishname();
        String isPre = dishOrderPojo.getPreflag(), dish_comment = dishOrderPojo.getDish_comment();

        tvhdr.setText(dish_name);
        // tvtrailing shows the per-dish base price, without tax when that setting is on.
        if (M.isPriceWT(mcontext)) {
            tvtrailing.setText(AppConst.currency + " " + pf.setFormat(dishOrderPojo.getPriceper_without_tax()));

        } else {
            tvtrailing.setText(AppConst.currency + " " + pf.setFormat(dishOrderPojo.getPriceperdish()));
        }

        //sum tax percentages and keep the tax type
        if (dishOrderPojo.getTax_data() != null && !dishOrderPojo.getTax_data().isEmpty()) {
            for (TaxData td : dishOrderPojo.getTax_data()) {
                tax_per_tot = tax_per_tot + Float.parseFloat(td.getValue());
                taxtype = td.getTax_amount();
            }
        }

        edtqty.setText(dishOrderPojo.getQty());

        DBItemComment dc = new DBItemComment(mcontext);
        int count = dc.getCount();
        item_cmt_ids = "";
        // The comment picker is offered only when comment records exist.
        if (count > 0) {
            llcmt.setVisibility(View.VISIBLE);
        }
        // Preset comment text is stored in dish_comment after the free note, so every occurrence
        // of it is removed here to leave only the note. E.g. "no ice,Cold" minus "Cold" gives "no
        // ice,", and dropping the last comma gives "no ice".
        if (dishOrderPojo.getItem_cmt_id() != null && !dishOrderPojo.getItem_cmt_id().isEmpty()) {
            item_cmt_ids = dishOrderPojo.getItem_cmt_id();
            if (item_cmt_ids != null && !item_cmt_ids.isEmpty()) {


                String cmts = dc.getComments(item_cmt_ids);
                tvincomment.setText("Selected Comment: " + cmts);

                //remove selected comments from the already added note
                dish_comment = dish_comment.replace(cmts, "");
                if (!dish_comment.isEmpty() && dish_comment.endsWith(",")) {
                    dish_comment = dish_comment.substring(0, dish_comment.length() - 1);//remove last comma
                }
            } else {
                tvincomment.setText(mcontext.getString(R.string.comment));

            }

        }
        if (dish_comment != null) {
            etnote.setText(dish_comment);
        }


        // The picker opens with the current ids preselected; its callback rewrites item_cmt_ids,
        // which the save listener then reads.
        tvincomment.setOnClickListener(view -> {

            ArrayList<String> dummy = new ArrayList<>();
            if (item_cmt_ids != null && !item_cmt_ids.isEmpty()) {
                dummy = new ArrayList<>(Arrays.asList(item_cmt_ids.split(",")));
            }

            itemCommentDialog = new ItemCommentDialog(mcontext, dummy, view1 -> {
                // An empty selection clears the ids and restores the plain comment label.
                if (itemCommentDialog.selList != null && !itemCommentDialog.selList.isEmpty()) {
                    item_cmt_ids = TextUtils.join(",", itemCommentDialog.selList);
                } else {
                    item_cmt_ids = "";
                }

                if (item_cmt_ids != null && !item_cmt_ids.isEmpty()) {

                    String cmts = "Selected Comment: " + dc.getComments(item_cmt_ids);
                    tvincomment.setText(cmts);
                } else {
                    tvincomment.setText(mcontext.getString(R.string.comment));
                }
                itemCommentDialog.dismiss();
            });

            itemCommentDialog.show();
        });

        btnsave.setOnClickListener(view -> {

            // Save first gathers every category in AppConst.mList whose tot_sel is below its
            // min_selection and names them all in one toast; nothing is saved until each minimum
            // is met.
            String cat = "";
            if (AppConst.mList != null && !AppConst.mList.isEmpty()) {
                for (Modifier_cat m : AppConst.mList) {
                    if (m.getTot_sel() < m.getMin_selection()) {
                        if (cat.isEmpty()) {
                            cat = m.getCat_name();
                        } else {
                            cat = cat + ", " + m.getCat_name();
                        }
                    }
                }
            }
            if (cat.isEmpty()) {

                DishOrderPojo dishOrderPojo2 = new DishOrderPojo();

                // An empty quantity is rejected before any parsing.
                String item_qty = edtqty.getText().toString();
                if (item_qty.trim().isEmpty()) {
                    Toast.makeText(mcontext, "Please enter quantity", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A non-numeric quantity throws NumberFormatException here.
                long qty = Long.parseLong(item_qty);
                if (tvhdr.getTag() == null) {
                    tvhdr.setTag("0");
                }
                Double item_taxprice, item_pretax;
                // dish_price starts as the database tax amount and ends up as the tax amount
                // stored on the saved line.
                Double dish_price = Double.parseDouble(model.getTax_amt());

                // Both per-dish base prices come from the order line being edited, not from the
                // database record.
                double item_priceperdish = Double.parseDouble(dishOrderPojo.getPriceperdish());
                double item_priceperdish_without_tax = Double.parseDouble(dishOrderPojo.getPriceper_without_tax());


                String note = etnote.getText().toString();

                //append note with comment
                String cmts = "";
                // Chosen comment text is appended after the note with a comma, the same form that
                // is stripped when the dialog opens.
                if (item_cmt_ids != null && !item_cmt_ids.isEmpty()) {

                    cmts = dc.getComments(item_cmt_ids);
                    if (note.isEmpty()) {
                        note = cmts;
                    } else {
                        note = note + ("," + cmts);
                    }

                }


                String pid = "", pnm = "";
                item_taxprice = 0.0;
                item_pretax = 0.0;
                // Totals use per-dish quantities: qty 2 at amount 10 and amount_wt 9 adds 20 and
                // 18. With line qty 3, the stored quantity becomes 6 and the name "6 X <name>",
                // the per-line form that is divided back when the dialog opens.
                if (AppConst.vlist != null && !AppConst.vlist.isEmpty()) {
                    // Only the list is copied; the VarPojo objects are the same ones in
                    // AppConst.vlist, and for preloaded variations the ones in dishOrderPojo's
                    // list, so setQuantity changes them there too.
                    ArrayList<VarPojo> list1 = new ArrayList<>(AppConst.vlist);
                    int v = 0;
                    for (VarPojo pojo2 : list1) {

                        // The quantity is parsed as an int and widened to long.
                        long item_qty2 = Integer.parseInt(pojo2.getQuantity());
                        Double tot_price = (double) item_qty2 * Double.parseDouble(pojo2.getAmount());
                        Double tot_price_without_tax = (double) item_qty2 * Double.parseDouble(pojo2.getAmount_wt());

                        item_taxprice = item_taxprice + tot_price;
                        item_pretax = item_pretax + tot_price_without_tax;

                        item_qty2 = item_qty2 * qty;
                        if (pid.trim().isEmpty()) {
                            pid = pojo2.getId();
                            pnm = item_qty2 + " X " + pojo2.getName();
                        } else {
                            pid += "," + pojo2.getId();
                            pnm += "," + item_qty2 + " X " + pojo2.getName();
                        }

                        pojo2.setQuantity(item_qty2 + "");
                        list1.set(v, pojo2);
                        v++;
                    }
                    // With a "Single" preference the price is the variations alone, e.g. totals 20
                    // and 18 give price 20 and tax 2. Otherwise the base is added: base 100 and 90
                    // give price 120, price without tax 108, and tax equal to the database amount
                    // plus 2.
                    if (singleExist) {
                        dish_price = item_taxprice - item_pretax;
                    } else {
                        dish_price = dish_price + (item_taxprice - item_pretax);
                        item_taxprice = item_taxprice + item_priceperdish;
                        item_pretax = item_pretax + item_priceperdish_without_tax;
                    }
                    dishOrderPojo2.setVarPojoList(list1);
                } else {
                    dishOrderPojo2.setVarPojoList(new ArrayList<VarPojo>());
                    item_taxprice = item_priceperdish;
                    item_pretax = item_priceperdish_without_tax;
                }

                // Only the price goes through pf.setFormat; the tax and the price without tax keep
                // the raw double text.
                dishOrderPojo2.setTax_amt(dish_price + "");
                dishOrderPojo2.setPrice(pf.setFormat(item_taxprice + ""));
                dishOrderPojo2.setPrice_without_tax(item_pretax + "");

                dishOrderPojo2.setUnitid("");
                dishOrderPojo2.setUnitname("");

                dishOrderPojo2.setTot_disc(pf.setFormat(dishOrderPojo.getTot_disc() + ""));
                dishOrderPojo2.setDis_per(dishOrderPojo.getDis_per());
                // replace drops one trailing comma from the joined ids and names.
                pid = replace(pid);
                pnm = replace(pnm);
                dishOrderPojo2.setDishid(dish_id);
                dishOrderPojo2.setDishname(dish_name);
                dishOrderPojo2.setDishimage(dishOrderPojo.getDishimage());
                dishOrderPojo2.setQty(qty + "");
                dishOrderPojo2.setMax_qty(dishOrderPojo.getMax_qty());
                dishOrderPojo2.setIsnew(true);
                dishOrderPojo2.setStatus("0");
                dishOrderPojo2.setPrefid(pid);
                dishOrderPojo2.setPrenm(pnm);
                dishOrderPojo2.setOrderdetailid(null);
                dishOrderPojo2.setDiscount(dishOrderPojo.getDiscount());
                dishOrderPojo2.setDish_comment(note);
                dishOrderPojo2.setPreflag(dishOrderPojo.getPreflag());

                dishOrderPojo2.setPriceper_without_tax(dishOrderPojo.getPriceper_without_tax());
                dishOrderPojo2.setPriceperdish(dishOrderPojo.getPriceperdish());


                dishOrderPojo2.setCusineid(dishOrderPojo.getCusineid());
                dishOrderPojo2.setPre(dishOrderPojo.getPre());
                dishOrderPojo2.setInventory_item(dishOrderPojo.getInventory_item());
                dishOrderPojo2.setSold_by(dishOrderPojo.getSold_by());
                dishOrderPojo2.setPurchased_unit_id(dishOrderPojo.getPurchased_unit_id());
                dishOrderPojo2.setPurchased_unit_name(dishOrderPojo.getPurchased_unit_name());
                dishOrderPojo2.setUsed_unit_id(dishOrderPojo.getUsed_unit_id());
                dishOrderPojo2.setUsed_unit_name(dishOrderPojo.getUsed_unit_name());
                dishOrderPojo2.setDefault_sale_weight(dishOrderPojo.getDefault_sale_weight());
                dishOrderPojo2.setTax_data(dishOrderPojo.getTax_data());

                dishOrderPojo2.setTot_tax(dishOrderPojo.getTot_tax());
                dishOrderPojo2.setHsn_no(dishOrderPojo.getHsn_no());

                dishOrderPojo2.setAllow_open_price(dishOrderPojo.getAllow_open_price());
                dishOrderPojo2.setPackage_flag(dishOrderPojo.getPackage_flag());
                dishOrderPojo2.setPackage_item(dishOrderPojo.getPackage_item());
                dishOrderPojo2.setCombo_flag(dishOrderPojo.getCombo_flag());
                dishOrderPojo2.setCombo_list(dishOrderPojo.getCombo_list());
                dishOrderPojo2.setOffer(dishOrderPojo.getOffer());
                dishOrderPojo2.setItem_type(dishOrderPojo.getItem_type());

                dishOrderPojo2.setPackage_flag(dishOrderPojo.getPackage_flag());
                dishOrderPojo2.setService_duration(dishOrderPojo.getService_duration());
                dishOrderPojo2.setBuffer_duration(dishOrderPojo.getBuffer_duration());

                // Storing the comment ids lets the next opening of the dialog find and strip the
                // same comment text from the note.
                dishOrderPojo2.setItem_cmt_id(item_cmt_ids);

                // A position inside the offer list overwrites that entry; a position past it is
                // the coupon row appended by the constructor, replaced only when a coupon item is
                // still set.
                if (OfferHelper.offerItemList.size() > adapterPosition) {
                    OfferHelper.offerItemList.set(adapterPosition, dishOrderPojo2);
                } else {
                    if (PlaceOrder.couponOfferItem != null) {
                        PlaceOrder.couponOfferItem = dishOrderPojo2;
                    }
                }

                // The keyboard is hidden before dismissing, because hideKeyboard needs the
                // dialog's focused view.
                hideKeyboard(dialog);
                dialog.dismiss();

                // Rows are rebound from dishorederlist; the saved item itself is stored in
                // OfferHelper.offerItemList or PlaceOrder.couponOfferItem, and the
                // "updateCartItem" event lets EventBus subscribers react.
                notifyDataSetChanged();
                EventBus.getDefault().post("updateCartItem");

            } else {
                Toast.makeText(mcontext, "Please select from " + cat, Toast.LENGTH_SHORT).show();
            }
        });

        // Holds each variation's quantity as it was before the division below, in list order, so
        // closing or cancelling without saving can put the quantities back.
        final List<String> varQtyList = new ArrayList<>();
        ivclose.setOnClickListener(view -> {
            restoreVarQty(dishOrderPojo, varQtyList);
            hideKeyboard(dialog);
            dialog.dismiss();
        });
        dialog.setOnCancelListener(d -> restoreVarQty(dishOrderPojo, varQtyList));

        lldis.setVisibility(View.GONE);

        llmodifier.setTag("");
        sv.setVisibility(View.GONE);
        // Modifier editing is set up only for customisable lines that carry preference data.
        if (isPre.equals("true") && dishOrderPojo.getPre() != null) {

            // AppConst.mList is refilled with the dish record's categories; setPreUI and the save
            // check both read it.
            AppConst.mList.clear();
            AppConst.mList.addAll(model.getModifier_cat());

            AppConst.vlist = new ArrayList<>();
            AppConst.vidlist = new ArrayList<>();

            AppConst.vlist.clear();
            AppConst.vidlist.clear();
            if (dishOrderPojo.getVarPojoList() != null && !dishOrderPojo.getVarPojoList().isEmpty()) {
                for (VarPojo pojo1 : dishOrderPojo.getVarPojoList()) {
                    // Variation quantities are stored already multiplied by the line quantity, so
                    // dividing by the line quantity gives the per-dish count the dialog edits. For
                    // example, 6 for a qty-3 line becomes 2. Both values are parsed as long, so
                    // the result is a whole number. The VarPojo objects inside dishOrderPojo's
                    // list are changed in place and restored if the dialog is closed without saving.
                    varQtyList.add(pojo1.getQuantity());
                    pojo1.setQuantity(Long.parseLong(pojo1.getQuantity()) / Long.parseLong(dishOrderPojo.getQty()) + "");
                    AppConst.vidlist.add(pojo1.getId());
                    AppConst.vlist.add(pojo1);
                }
            }

            // Builds prefId in getPre order and notes whether any preference is "Single". For
            // variation-wise add-ons it collects the category ids to show: each such preference's
            // own category, plus the dependent catIds of preferences already selected.
            for (PreModel pojo1 : dishOrderPojo.getPre()) {
                prefId.add(pojo1.getPreid());
                if (pojo1.getVariation_wise_addons() != null && pojo1.getVariation_wise_addons().equals("true")) {
                    variationWiseAddOns = true;
                    if (!catIds.contains(pojo1.getPretype())) {
                        catIds.add(pojo1.getPretype());
                    }

                    if (AppConst.vidlist.contains(pojo1.getPreid())) {
                        String values[] = pojo1.getCatIds().split(",");
                        for (String id : values) {
                            if (!catIds.contains(id)) {
                                catIds.add(id);
                            }
                        }
                    }
                }

                if (pojo1.getType() != null && pojo1.getType().equals("Single")) {
                    singleExist = true;
                }
            }

            llmodifier.setOrientation(LinearLayout.VERTICAL);
            sv.setVisibility(View.VISIBLE);
            llmsq.setVisibility(View.GONE);
            llmodifier.setVisibility(View.VISIBLE);
            setPreUI(llmodifier, dishOrderPojo);

        }

        dialog.show();
    }

    /**
     * Rebuilds the whole modifier table from AppConst.mList on each call. A category is shown only
     * when variation-wise add-ons are off or its id is in catIds. Each shown category lists the
     * line's preferences of that type in its own RowListAdapter, whose select and unselect
     * callbacks change catIds and call this method again.
     */
    public void setPreUI(LinearLayout llrow, DishOrderPojo dishOrderPojo) {

        llrow.removeAllViews();

        TableLayout l = new TableLayout(mcontext);
        l.setStretchAllColumns(true);

        TableRow row = null;
        int flag = 0;
        for (int i = 0; i < AppConst.mList.size(); i++) {

            final Modifier_cat m = AppConst.mList.get(i);
            // mCatIds gains ids in AppConst.mList order, which onUnSelect relies on to turn a
            // category id into an mList position.
            if (!mCatIds.contains(m.getCat_id())) {
                mCatIds.add(m.getCat_id());
            }


            if (!variationWiseAddOns || (variationWiseAddOns && catIds.contains(m.getCat_id()))) {

                LinearLayout llcolumn = new LinearLayout(mcontext);

                // two columns per row on tablets, one on phones
                if (flag % 2 == 0 || ismob) {
                    row = new TableRow(mcontext);
                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    row.addView(llcolumn, layoutParams);
                    l.addView(row);
                } else {
                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    row.addView(llcolumn, layoutParams);

                }
                flag++;


                LayoutInflater vi1 = LayoutInflater.from(mcontext);
                View v = vi1.inflate(R.layout.pref_cat_row, null);

                TextView tvcatnm = (TextView) v.findViewById(R.id.tvcatnm);
                ListView lvvar = (ListView) v.findViewById(R.id.lvvar);


                String catnm = m.getCat_name();
                // A non-zero modifier_selection adds the maximum-allowed note to the category
                // title.
                if (m.getModifier_selection() != 0) {
                    catnm = catnm + " (" + mcontext.getString(R.string.txt_max) + m.getModifier_selection() + " " + mcontext.getString(R.string.txt_allowd) + ")";
                }

                tvcatnm.setText(catnm);

                List<PreModel> preModelList = new ArrayList<>();
                for (PreModel pojo : dishOrderPojo.getPre()) {
                    if (pojo.getPretype().equals(m.getCat_id())) {
                        preModelList.add(pojo);
                    }
                }
                if (!preModelList.isEmpty()) {

                    // Each RowListAdapter receives the category's AppConst.mList index i, the tax
                    // type and the summed tax percentage.
                    final RowListAdapter adapter = new RowListAdapter(mcontext, preModelList, i, taxtype, tax_per_tot);
                    adapter.setListener(new ItemHelper.variationClickListener() {
                        @Override
                        public void onSelect(String ids) {
                            // Selecting a preference adds the comma-separated category ids it
                            // unlocks to catIds, then redraws so those categories appear.
                            List<String> dummyids = new ArrayList<>(Arrays.asList(ids.split(",")));
                            for (String id : dummyids) {
                                if (!catIds.contains(id)) {
                                    catIds.add(id);
                                }
                            }
                            setPreUI(llrow, dishOrderPojo);
                        }

                        @Override
                        public void onUnSelect(String id) {
                            // The preference is found by its position in prefId, which mirrors
                            // dishOrderPojo.getPre(); its dependent category ids are removed from
                            // catIds, and the redraw hides those categories.
                            int pos1 = prefId.indexOf(id);
                            PreModel preModel = dishOrderPojo.getPre().get(pos1);
                            String ids = preModel.getCatIds();

                            List<String> dummyids = new ArrayList<>(Arrays.asList(ids.split(",")));
                            catIds.removeAll(dummyids);
                            setPreUI(llrow, dishOrderPojo);

                            // Selections inside the hidden categories are dropped too. vidlist and
                            // vlist are parallel, so the same index is removed from both, and the
                            // owning category's tot_sel drops by one, so the minimum check on save
                            // counts only the remaining selections.
                            for (PreModel pm : dishOrderPojo.getPre()) {
                                if (dummyids.contains(pm.getPretype())) {
                                    int index = AppConst.vidlist.indexOf(pm.getPreid());
                                    int catpos = mCatIds.indexOf(pm.getPretype());

                                    if (index > -1) {
                                        AppConst.vidlist.remove(index);
                                        AppConst.vlist.remove(index);
                                        Modifier_cat modifier_cat = AppConst.mList.get(catpos);
                                        modifier_cat.setTot_sel(modifier_cat.getTot_sel() - 1);
                                        AppConst.mList.set(catpos, modifier_cat);
                                        adapter.notifyDataSetChanged();


                                    }

                                }

                            }
                        }
                    });

                    lvvar.setAdapter(adapter);


                }
                llcolumn.addView(v);
            }
        }
        llrow.addView(l);
    }

    /**
     * Removes at most one trailing comma, e.g. "a,b," becomes "a,b"; an empty string is returned
     * unchanged.
     */
    public String replace(String s) {
        if (!s.isEmpty()) {
            if (s.charAt(s.length() - 1) == ',') {
                return s.substring(0, s.length() - 1);
            } else {
                return s;
            }
        }
        return s;
    }

    /**
     * Puts back the quantities saved in varQtyList by index, stopping at the shorter of the two
     * lists; it is wired to the close icon and to cancel, not to save.
     */
    private void restoreVarQty(DishOrderPojo dishOrderPojo, List<String> qtyList) {
        List<VarPojo> list = dishOrderPojo.getVarPojoList();
        for (int i = 0; list != null && i < list.size() && i < qtyList.size(); i++) {
            list.get(i).setQuantity(qtyList.get(i));
        }
    }

    /**
     * Does nothing when no view in the dialog has focus.
     */
    private void hideKeyboard(Dialog dialog) {

        View view1 = dialog.getCurrentFocus();

        if (view1 != null) {

            InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);

        }
    }

    /**
     * Binds the order_item_row views; the increment and decrement icons are hidden, so these rows
     * offer no quantity buttons.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {

        TextView txtdishname, tvprice, tvqty, tvdiscount;
        TextView tvpref;


        ImageView tvinc, tvdec, ivitem;
        LinearLayout lldish;

        FrameLayout flimg;
        CardView cv;

        public ContentViewHolder(View itemView) {
            super(itemView);
            txtdishname = (TextView) itemView.findViewById(R.id.tvdishname);
            tvpref = (TextView) itemView.findViewById(R.id.tvpref);
            tvqty = (TextView) itemView.findViewById(R.id.tvqty);
            tvprice = (TextView) itemView.findViewById(R.id.tvprice);
            tvdiscount = (TextView) itemView.findViewById(R.id.tvdiscount);
            tvinc = (ImageView) itemView.findViewById(R.id.imgdinc);
            tvinc.setVisibility(View.INVISIBLE);

            tvdec = (ImageView) itemView.findViewById(R.id.imgddec);
            tvdec.setVisibility(View.INVISIBLE);

            ivitem = (ImageView) itemView.findViewById(R.id.ivitem);
            lldish = (LinearLayout) itemView.findViewById(R.id.lldish);
            flimg = (FrameLayout) itemView.findViewById(R.id.flimg);
            cv = (CardView) itemView.findViewById(R.id.cv);
            // Being an inner class gives the holder access to mcontext for the card colour.
            cv.setCardBackgroundColor(mcontext.getResources().getColor(R.color.BGCLR));

        }

    }


}
