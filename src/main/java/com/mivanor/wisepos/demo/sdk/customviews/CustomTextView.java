/*
 * TextView that applies MyApplication's fontLight in both constructors, so labels get that face
 * whether inflated from XML or built in code.
 */
package com.mivanor.wisepos.demo.sdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivanor.wisepos.demo.sdk.data.MyApplication;

public class CustomTextView extends TextView{
    MyApplication myApplication;
    public CustomTextView(Context context, AttributeSet attrs){
        super(context,attrs);
        myApplication = MyApplication.getApplicationDataSharedInstance();
        // Only the typeface changes; size, style and color still come from the XML attrs.
        setTypeface(myApplication.fontLight);
    }

    public CustomTextView(Context context){
        super(context);
        myApplication = MyApplication.getApplicationDataSharedInstance();
        setTypeface(myApplication.fontLight);
    }


}
