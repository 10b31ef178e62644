/*
 * Shows a full-screen dialog for adding one dish to an order, where the user enters a quantity, a
 * custom price when the dish allows an open price, and a custom name when the dish allows one. The
 * constructor binds the views, picks which sections are visible from the dish's flags and the
 * qty-dialog setting, routes every keypad key to onClick, and then selects a tab by a simulated
 * click. onClick sends digit, backspace and decimal keys to whichever input section is visible, so
 * the visibility of llchangeprice acts as the shared input mode. The add button is wired to the
 * caller's listener, and the input fields are public for outside access.
 */
package com.brileno.royalpos.dialog.placeorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.CustomTextDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.PrintFormat;

/**
 * Serves as its own click listener for the keypad, the plus and minus icons, the close icon, the
 * two tab labels and the name field.
 */
public class CustomQtyPriceDialog extends Dialog implements View.OnClickListener {

    ImageView imginc,imgdec,ivclose;
    public EditText etqty,etchange,etchangename;
    Button btnadd,buttonSeven,buttonEight,buttonNine,buttonFour,buttonFive,buttonSix,buttonOne,buttonTwo,buttonThree,buttonClear,buttonZero,buttonEqual;
    Context mcontext;
    TextView txtqty,txtprice;
    LinearLayout llqty;
    TextInputLayout llchangeprice,txtchangename;
    DishPojo model;
    PrintFormat pf;
    Activity activity;

    /**
     * The activity is passed on to the name-editing dialog, and confirmClickListener is attached
     * only to the add button, so confirming is handled outside this class.
     */
    public CustomQtyPriceDialog(Context context, Activity activity, DishPojo model, View.OnClickListener confirmClickListener) {
        super(context, R.style.MyDialogTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_dish_qty);

        // Stretches the window to full screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mcontext=context;
        this.activity=activity;
        this.model=model;
        pf=new PrintFormat(context);

        TextView tvheading=findViewById(R.id.tvheading);
        TextView tvtrailing=findViewById(R.id.tvtrailing);

        final EditText etnote=findViewById(R.id.etnote);
        etnote.setTypeface(AppConst.font_regular(mcontext));

        etqty=findViewById(R.id.edtqty);
        // Quantity starts empty and is not focusable, so it changes only through the keypad and
        // the plus and minus icons.
        etqty.setText("");
        etqty.setTypeface(AppConst.font_regular(mcontext));
        etqty.setFocusable(false);
        imginc = (ImageView) findViewById(R.id.imgdinc);
        imgdec = (ImageView) findViewById(R.id.imgddec);
        ivclose = (ImageView) findViewById(R.id.ivclose);
        btnadd = (Button) findViewById(R.id.custadd);
        btnadd.setTypeface(AppConst.font_regular(mcontext));
        txtqty = (TextView) findViewById(R.id.txtqty);
        txtprice = (TextView) findViewById(R.id.txtprice);
        buttonSeven = (Button) findViewById(R.id.buttonSeven);
        buttonEight = (Button) findViewById(R.id.buttonEight);
        buttonNine = (Button) findViewById(R.id.buttonNine);
        buttonFour = (Button) findViewById(R.id.buttonFour);
        buttonFive = (Button) findViewById(R.id.buttonFive);
        buttonSix = (Button) findViewById(R.id.buttonSix);
        buttonOne = (Button) findViewById(R.id.buttonOne);
        buttonTwo = (Button) findViewById(R.id.buttonTwo);
        buttonThree = (Button) findViewById(R.id.buttonThree);
        buttonClear = (Button) findViewById(R.id.buttonClear);
        buttonZero = (Button) findViewById(R.id.buttonZero);
        buttonEqual = (Button) findViewById(R.id.buttonEqual);
        etchange=findViewById(R.id.etchangeprice);
        etchange.setTypeface(AppConst.font_regular(mcontext));
        etchangename=findViewById(R.id.etchangename);
        etchangename.setTypeface(AppConst.font_regular(mcontext));
        etchangename.setOnClickListener(this);
        txtchangename=findViewById(R.id.txtchangename);
        txtchangename.setTypeface(AppConst.font_regular(mcontext));
        llqty=findViewById(R.id.llqty);
        llchangeprice=findViewById(R.id.llchangeprice);
        llchangeprice.setTypeface(AppConst.font_regular(mcontext));
        // Dish flags are strings and count as set only when they equal "true" exactly.
        if (model.getAllow_open_price().equals("true")){
            llchangeprice.setVisibility(View.VISIBLE);
        }else{
            llchangeprice.setVisibility(View.GONE);
        }
        if (M.isQtyDialog(mcontext) || model.getAllow_open_dish_name().equals("true")){
            llqty.setVisibility(View.VISIBLE);
        }else{
            llqty.setVisibility(View.GONE);
        }
        // The price and quantity tab labels are shown only when both sections can apply; otherwise
        // only one section is meant to be used.
        if (model.getAllow_open_price().equals("true") && (M.isQtyDialog(mcontext) ||
                model.getAllow_open_dish_name().equals("true"))){
            txtqty.setVisibility(View.VISIBLE);
            txtprice.setVisibility(View.VISIBLE);
        }else{
            txtqty.setVisibility(View.GONE);
            txtprice.setVisibility(View.GONE);
        }

        if(model.getAllow_open_dish_name() != null && (model.getAllow_open_dish_name().equals("true"))){
            txtchangename.setVisibility(View.VISIBLE);
        }else{
            txtchangename.setVisibility(View.GONE);
        }

        tvheading.setText(model.getDishname());
        // With the price-without-tax setting on, the header shows the pre-tax price, otherwise the
        // regular price, each prefixed with the currency symbol.
        if (M.isPriceWT(mcontext)){
            tvtrailing.setText(AppConst.currency+ pf.setFormat(model.getPrice_without_tax()));
        }else{
            tvtrailing.setText(AppConst.currency+ pf.setFormat(model.getPrice()));
        }

        btnadd.setOnClickListener(confirmClickListener);
        buttonZero.setOnClickListener(this);
        buttonOne.setOnClickListener(this);
        buttonTwo.setOnClickListener(this);
        buttonThree.setOnClickListener(this);
        buttonFour.setOnClickListener(this);
        buttonFive.setOnClickListener(this);
        buttonSix.setOnClickListener(this);
        buttonSeven.setOnClickListener(this);
        buttonEight.setOnClickListener(this);
        buttonNine.setOnClickListener(this);
        buttonClear.setOnClickListener(this);
        buttonEqual.setOnClickListener(this);
        imginc.setOnClickListener(this);
        imgdec.setOnClickListener(this);
        ivclose.setOnClickListener(this);
        txtprice.setOnClickListener(this);
        txtqty.setOnClickListener(this);
        // The simulated click runs onClick, which sets both section visibilities again, so the
        // section shown on open is decided here: price when the dish allows an open price,
        // otherwise quantity.
        if ( model.getAllow_open_price().equals("true")){
            txtprice.performClick();
        }else{
            txtqty.performClick();
        }
    }


    @Override
    public void onClick(View v) {
        // Each digit key supplies its digit through its view tag, which is appended as text.
        if (v==buttonZero || v==buttonOne || v==buttonTwo || v==buttonThree || v==buttonFour || v==buttonFive || v==buttonSix || v==buttonSeven || v==buttonEight || v==buttonNine){
            // The visible section decides the target field: the price while the price section is
            // shown, otherwise the quantity.
            if (llchangeprice.getVisibility()==View.VISIBLE){
                if(!etchange.getText().toString().isEmpty()){
                    // Appends to the existing text, so "12" followed by the key tagged "5" becomes
                    // "125".
                    etchange.setText(etchange.getText()+v.getTag().toString());
                }else{
                    etchange.setText(v.getTag().toString());
                }
            }else{
                if(!etqty.getText().toString().isEmpty()){
                    etqty.setText(etqty.getText()+ v.getTag().toString());
                }else{
                    etqty.setText(v.getTag().toString());
                }
            }
        }else if (v==buttonClear){
            if (llchangeprice.getVisibility()==View.VISIBLE){
                // Backspace drops the last character, so "12.5" becomes "12."; on an empty field
                // it just sets empty text again.
                if (etchange.getText().length()>0){
                    CharSequence text = etchange.getText();
                    etchange.setText(text.subSequence(0,text.length()-1));
                }else{
                    etchange.setText("");
                }
            }else{
                if (etqty.getText().length()>0){
                    CharSequence text=etqty.getText();
                    etqty.setText(text.subSequence(0,text.length()-1));
                }else{
                    etqty.setText("");
                }
            }
        }else if(v==buttonEqual){
            // decimal point key, allowed once and only after a digit
            if (llchangeprice.getVisibility()==View.VISIBLE){
                // The point is added only to a non-empty price without one, so "" and "3.5" stay
                // unchanged while "3" becomes "3." plus nothing else. In quantity mode this key
                // does nothing, which keeps the quantity a whole number for Long.parseLong below.
                if (!etchange.getText().toString().contains(".") && !etchange.getText().toString().isEmpty()){
                    etchange.setText(etchange.getText()+v.getTag().toString());
                }
            }
        }
        else if (v==imginc){
            // An empty quantity counts as 0, so the first press of plus gives 1, and "4" gives 5.
            long qty=0;
            if (!etqty.getText().toString().isEmpty()){
                qty=Long.parseLong(etqty.getText().toString());
            }
            qty=qty+1;
            etqty.setText(""+qty);
        }else if (v==imgdec){
            // An empty quantity counts as 0, which fails the check below and leaves the field
            // empty.
            long qty=0;
            if (!etqty.getText().toString().isEmpty()){
                qty=Long.parseLong(etqty.getText().toString());
            }
            // quantity does not go below 1
            if (qty>1){
                // For example "3" becomes "2", while "1" stays "1".
                qty=qty-1;
                etqty.setText(""+qty);
            }

        }else if (v==ivclose){
            dismiss();
        }else if(v==txtprice){
            // Price tab: show the price section, hide the quantity section and highlight the price
            // label with the base color.
            llchangeprice.setVisibility(View.VISIBLE);
            llqty.setVisibility(View.GONE);
            txtprice.setBackgroundColor(mcontext.getResources().getColor(R.color.base_color));
            txtprice.setTextColor(mcontext.getResources().getColor(R.color.white));
            txtqty.setBackgroundColor(mcontext.getResources().getColor(R.color.white));
            txtqty.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
        }else if(v==txtqty){
            // Quantity tab: the mirror of the price tab, which also switches keypad input to the
            // quantity field.
            llchangeprice.setVisibility(View.GONE);
            llqty.setVisibility(View.VISIBLE);
            txtqty.setBackgroundColor(mcontext.getResources().getColor(R.color.base_color));
            txtqty.setTextColor(mcontext.getResources().getColor(R.color.white));
            txtprice.setBackgroundColor(mcontext.getResources().getColor(R.color.white));
            txtprice.setTextColor(mcontext.getResources().getColor(R.color.primary_text));
        }else if(v==etchangename){
            // Opens a text dialog prefilled with the current name and labelled with the item-name
            // string.
            CustomTextDialog dialog=new CustomTextDialog(mcontext,activity, etchangename.getText().toString(), mcontext.getString(R.string.item_name));
            // The name is copied back only when the text dialog reports an update, so closing it
            // another way keeps the old name.
            dialog.setOnDismissListener(dialog1 -> {
                if(dialog.isUpdate){
                    etchangename.setText(dialog.ettxt.getText().toString());
                }
            });
            dialog.show();
        }


    }
}
