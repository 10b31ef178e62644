/*
 * TextView for a currency label, whose two constructors do different work.
 */
package com.mivanor.wisepos.demo.sdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivanor.wisepos.demo.sdk.data.MyApplication;

public class CustomCurrencyTextView extends TextView {
    MyApplication myApplication;

    public CustomCurrencyTextView(Context context, AttributeSet attrs) {
        super(context,attrs);
        myApplication = MyApplication.getApplicationDataSharedInstance();
        // When inflated from XML, it shows the static mCurrency in lower case, e.g. "USD" becomes
        // "usd", and keeps the default typeface.
        setText(MyApplication.mCurrency.toLowerCase());
    }

    public CustomCurrencyTextView(Context context){
        super(context);
        myApplication = MyApplication.getApplicationDataSharedInstance();
        // When built in code, it gets the font but no currency text.
        setTypeface(myApplication.font );
    }

}
