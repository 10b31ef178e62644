/*
 * TextView that applies the bold typeface from the shared MyApplication instance in both
 * constructors, so it works whether inflated from XML or built in code.
 */
package com.mivanor.wisepos.demo.sdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivanor.wisepos.demo.sdk.data.MyApplication;

public class CustomBoldTextView extends TextView {
    MyApplication myApplication;
    public CustomBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        myApplication = MyApplication.getApplicationDataSharedInstance();
        // The font is read once here, so later changes to fontBold do not restyle views that
        // already exist.
        setTypeface(myApplication.fontBold );
    }

    public CustomBoldTextView(Context context) {
        super(context);
        myApplication = MyApplication.getApplicationDataSharedInstance();
        setTypeface(myApplication.fontBold );
    }
}
