/*
 * TextView that applies MyApplication's font field, reaching the application through the context
 * rather than through the shared-instance getter.
 */
package com.mivanor.wisepos.demo.sdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivanor.wisepos.demo.sdk.data.MyApplication;

public class CustomTextViewRegular extends TextView {
    MyApplication myApplication;
    public CustomTextViewRegular(Context context, AttributeSet attrs){
        super(context,attrs);
         // This cast throws ClassCastException unless the context's application object is a
         // MyApplication.
         myApplication = (MyApplication) context.getApplicationContext();
        setTypeface(myApplication.font );
    }

    public CustomTextViewRegular(Context context){
        super(context);
        myApplication = (MyApplication) context.getApplicationContext();
        setTypeface(myApplication.font );
    }


}
