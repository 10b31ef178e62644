/*
 * EditText that applies MyApplication's font field in both constructors, so input fields match the
 * app's other custom views.
 */
package com.mivanor.wisepos.demo.sdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.mivanor.wisepos.demo.sdk.data.MyApplication;

public class CustomEditTextView extends EditText {
    MyApplication myApplication;

    public CustomEditTextView(Context context, AttributeSet attrs) {
        super(context,attrs);
        myApplication = MyApplication.getApplicationDataSharedInstance();
        // Only the font changes; text, hint and input type still come from the XML attrs or the
        // defaults.
        setTypeface(myApplication.font );
    }

    public CustomEditTextView(Context context){
        super(context);
        myApplication = MyApplication.getApplicationDataSharedInstance();
        setTypeface(myApplication.font );
    }
}
