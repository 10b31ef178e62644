/*
 * Collects an item quantity in a full-screen dialog with an on-screen digit pad, plus and minus
 * icons, and a clear key that deletes one character. The constructor puts the given text in the
 * quantity field, shows the item name and its price, and wires every control. All state lives in
 * the quantity field, which each handler reads and rewrites. The confirm button and the close icon
 * both only dismiss the dialog, so nothing is returned and the entered value stays in the public
 * quantity field.
 */
package com.brileno.royalpos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.DishOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.PrintFormat;

public class QtyDialog extends Dialog {

    Context mcontext;
    /**
     * Public so code holding the dialog can read the quantity after it closes. Digit keys append
     * to its current text rather than replacing it.
     */
    public EditText etqty;

    public QtyDialog(Context context, DishOrderPojo dishOrderPojo, String quantity) {
        super(context, R.style.MyDialogTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_dish_qty);
        // Both dimensions match the parent, so the dialog covers the whole window instead of
        // sizing to its layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mcontext = context;
        PrintFormat pf = new PrintFormat(context);

        final TextView tvheading = (TextView) findViewById(R.id.tvheading);
        final TextView tvtrailing = findViewById(R.id.tvtrailing);
        etqty = (EditText) findViewById(R.id.edtqty);
        EditText etnote = findViewById(R.id.etnote);
        ImageView imgdinc = findViewById(R.id.imgdinc);
        ImageView imgddec = findViewById(R.id.imgddec);
        ImageView ivclose = findViewById(R.id.ivclose);
        // The shared layout also has a note field, a price-change row and quantity/price labels.
        // This dialog hides them and shows only the quantity row.
        etnote.setVisibility(View.GONE);
        etqty.setTypeface(AppConst.font_regular(mcontext));
        etqty.setText(quantity);

        Button btnadd = findViewById(R.id.custadd);
        btnadd.setTypeface(AppConst.font_regular(mcontext));

        Button button7 = (Button) findViewById(R.id.buttonSeven);
        Button button8 = (Button) findViewById(R.id.buttonEight);
        Button button9 = (Button) findViewById(R.id.buttonNine);
        Button button4 = (Button) findViewById(R.id.buttonFour);
        Button button5 = (Button) findViewById(R.id.buttonFive);
        Button button6 = (Button) findViewById(R.id.buttonSix);
        Button button1 = (Button) findViewById(R.id.buttonOne);
        Button button2 = (Button) findViewById(R.id.buttonTwo);
        Button button3 = (Button) findViewById(R.id.buttonThree);
        Button buttonClear = (Button) findViewById(R.id.buttonClear);
        Button button0 = (Button) findViewById(R.id.buttonZero);
        Button buttonEqual = (Button) findViewById(R.id.buttonEqual);

        LinearLayout llchangePrice = findViewById(R.id.llchangeprice);
        LinearLayout llqty = findViewById(R.id.llqty);

        TextView tvqty = findViewById(R.id.txtqty);
        tvqty.setVisibility(View.GONE);
        TextView tvprice = findViewById(R.id.txtprice);
        tvprice.setVisibility(View.GONE);

        // Keeps the system keyboard from opening when the dialog shows, because input comes from
        // the dialog's own digit pad.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        llchangePrice.setVisibility(View.GONE);
        llqty.setVisibility(View.VISIBLE);
        tvheading.setText(dishOrderPojo.getDishname());
        // When the price-without-tax setting is on, the tax-exclusive price string is shown
        // exactly as stored. Otherwise the regular price goes through PrintFormat for display.
        if (M.isPriceWT(mcontext)) {
            tvtrailing.setText(dishOrderPojo.getPrice_without_tax());
        } else {
            tvtrailing.setText(pf.setFormat(dishOrderPojo.getPrice()));
        }

        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only field becomes "1" before closing, so confirming never
                // leaves an empty quantity. Any other text, including "0", is kept as is.
                if (etqty.getText().toString().trim().length() <= 0) {
                    etqty.setText("1");
                }
                dismiss();
            }
        });

        button0.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Each digit key appends its digit to the existing text, e.g. "1" then "2" gives
                // "12". Leading zeros are not stripped, so "0" then "5" gives "05".
                etqty.setText(etqty.getText() + "0");
            }
        });

        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                etqty.setText(etqty.getText() + "1");
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                etqty.setText(etqty.getText() + "2");
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                etqty.setText(etqty.getText() + "3");
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                etqty.setText(etqty.getText() + "4");
            }
        });

        button5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                etqty.setText(etqty.getText() + "5");
            }
        });

        button6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                etqty.setText(etqty.getText() + "6");
            }
        });

        button7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                etqty.setText(etqty.getText() + "7");
            }
        });

        button8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                etqty.setText(etqty.getText() + "8");
            }
        });

        button9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                etqty.setText(etqty.getText() + "9");

            }
        });

        buttonClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Works as backspace: it drops the last character, e.g. "125" becomes "12". On an
                // empty field it writes the empty string again.
                if (etqty.getText().length() > 0) {
                    CharSequence selectedText = etqty.getText();
                    etqty.setText(selectedText.subSequence(0, selectedText.length() - 1));
                } else {
                    etqty.setText("");
                }
            }
        });

        imgdinc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from 0 when the field is empty, so the first tap gives 1, and "4" becomes
                // 5. The text is parsed with Long.parseLong, so it must hold a plain whole number.
                long qty = 0;
                if (!etqty.getText().toString().isEmpty()) {
                    qty = Long.parseLong(etqty.getText().toString());
                }
                qty++;
                etqty.setText("" + qty);
                // Moves the cursor after the last digit of the new value.
                etqty.setSelection(etqty.getText().length());
            }
        });


        imgddec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from 1 for an empty field, so the guard below makes the tap do nothing.
                long qty = 1;

                if (!etqty.getText().toString().isEmpty()) {
                    qty = Long.parseLong(etqty.getText().toString());
                }
                // This key never takes the quantity below 1: "2" becomes 1, while "1", "0" or an
                // empty field stay unchanged.
                if (qty <= 1) {
                    return;
                }
                qty--;
                etqty.setText("" + qty);
                etqty.setSelection(etqty.getText().length());

            }
        });

        ivclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }


}
