/*
 * Button that applies MyApplication's font field in both constructors, so buttons inflated from
 * XML and buttons built in code share one typeface.
 */
package com.mivanor.wisepos.demo.sdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.mivanor.wisepos.demo.sdk.data.MyApplication;

public class CustomButton extends Button {
    MyApplication myApplication;
    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
         // The application object is looked up for each view, and its font is read only here, at
         // construction.
         myApplication = MyApplication.getApplicationDataSharedInstance();
        setTypeface(myApplication.font );
    }

    public CustomButton(Context context) {
        super(context);
        myApplication = MyApplication.getApplicationDataSharedInstance();
        setTypeface(myApplication.font );
    }
}
