/*
 * CheckBox that applies MyApplication's font field in both constructors, so it matches the
 * typeface of the other custom views that read that field.
 */
package com.mivanor.wisepos.demo.sdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.mivanor.wisepos.demo.sdk.data.MyApplication;

public class CustomCheckBox extends CheckBox {
    MyApplication myApplication;

    public CustomCheckBox(Context context, AttributeSet attrs){
        super(context,attrs);
        myApplication = MyApplication.getApplicationDataSharedInstance();
        // The font is set once, so changing the shared field later leaves this box unchanged.
        setTypeface(myApplication.font );
    }

    public CustomCheckBox(Context context){
        super(context);
        myApplication = MyApplication.getApplicationDataSharedInstance();
        setTypeface(myApplication.font );
    }
}
