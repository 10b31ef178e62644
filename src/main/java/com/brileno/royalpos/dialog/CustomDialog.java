/*
 * Shows a price entry dialog with an on-screen keypad that edits etprice and sets isUpdate only
 * when a non-empty value is submitted. The constructor fills the heading, starting text and hint,
 * and routes every button to onClick; onlyDigit can then turn off the extra key. Callers read
 * isUpdate and etprice after the dialog is dismissed.
 */
package com.brileno.royalpos.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;

/**
 * Keypad dialog for typing a value; the digit keys append their view tags rather than fixed text.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {
     Context context;
    public EditText etprice;
    TextInputLayout  til1;
    Button btnsubmit;
    TextView tvname;
    ImageView ivclose;
    /**
     * Set true only by a submit with non-empty text; closing leaves it false.
     */
    public boolean isUpdate = false;
    Button buttonSeven;
    Button buttonEight;
    Button buttonNine;
    Button buttonFour;
    Button buttonFive;
    Button buttonSix;
    Button buttonOne;
    Button buttonTwo;
    Button buttonThree;
    Button buttonClear;
    Button buttonZero;
    Button buttonEqual;


    /**
     * heading is the title, s1 the starting text and sp the field hint.
     */
    public CustomDialog(Context context, Activity activity, String heading, String s1, String sp) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        DimenHelper dh = new DimenHelper();
        setContentView(R.layout.dialog_price);
        getWindow().setLayout(dh.getWidth(activity, context), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        tvname = findViewById(R.id.tvheading);
        tvname.setText(heading);

        til1 = findViewById(R.id.til1);
        til1.setTypeface(AppConst.font_regular(context));
        etprice = findViewById(R.id.etprice);
        etprice.setTypeface(AppConst.font_regular(context));
        etprice.setText(s1);
        til1.setHint(sp);
        btnsubmit = findViewById(R.id.btnsubmit);
        btnsubmit.setTypeface(AppConst.font_medium(context));

        ivclose = findViewById(R.id.ivclose);

        buttonSeven = findViewById(R.id.buttonSeven);
        buttonEight = findViewById(R.id.buttonEight);
        buttonNine = findViewById(R.id.buttonNine);
        buttonFour = findViewById(R.id.buttonFour);
        buttonFive = findViewById(R.id.buttonFive);
        buttonSix = findViewById(R.id.buttonSix);
        buttonOne = findViewById(R.id.buttonOne);
        buttonTwo = findViewById(R.id.buttonTwo);
        buttonThree = findViewById(R.id.buttonThree);
        buttonClear = findViewById(R.id.buttonClear);
        buttonZero = findViewById(R.id.buttonZero);
        buttonEqual = findViewById(R.id.buttonEqual);


        btnsubmit.setOnClickListener(this);
        ivclose.setOnClickListener(this);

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


    }

    /**
     * Blanks and disables buttonEqual so its onClick branch is no longer reached and only digit
     * keys can extend the value.
     */
    public void onlyDigit(){


        buttonEqual.setText("");
        buttonEqual.setClickable(false);
    }



    @Override
    public void onClick(View view) {
        if (view == buttonZero
                || view == buttonOne
                || view == buttonTwo
                || view == buttonThree
                || view == buttonFour
                || view == buttonFive
                || view == buttonSix
                || view == buttonSeven
                || view == buttonEight
                || view == buttonNine   ){
            // Each digit key adds its tag to the end; for example "4" then "5" gives "45".
            if (!etprice.getText().toString().isEmpty())
                etprice.setText(etprice.getText() + view.getTag().toString());
            else {
                etprice.setText(view.getTag().toString());
            }
        }
        else if (view == buttonEqual ){
            // buttonEqual adds its tag once, only when the text is non-empty and does not yet
            // contain "."; later presses are ignored.
            if (!etprice.getText().toString().contains(".")&&!etprice.getText().toString().isEmpty())
                etprice.setText(etprice.getText() + view.getTag().toString());
        }
        else if(view== buttonClear){
            // Both branches leave the field empty, so clear always resets the whole value rather
            // than one character.
            if(etprice.getText().length()>0){
                etprice.getText();
                etprice.setText("");
            }
            else etprice.setText("");
        }
        else if (view == btnsubmit) {
            String price = etprice.getText().toString();

            // An empty value shows an error and keeps the dialog open with isUpdate unchanged.
            if (price.isEmpty()) {
                etprice.setError(context.getString(R.string.empty_value));
            }
            else {
                isUpdate = true;
                dismiss();
            }
        }
        else if (view == ivclose) {
            dismiss();
        }
    }
}
