/*
 * TextView that applies MyApplication's fontMedium in both constructors; it differs from
 * CustomTextView only in which shared font field it reads.
 */
package com.mivanor.wisepos.demo.sdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivanor.wisepos.demo.sdk.data.MyApplication;

public class CustomTextViewMedium extends TextView
{
    MyApplication myApplication;
    public CustomTextViewMedium(Context context, AttributeSet attrs){
        super(context,attrs);
        myApplication = MyApplication.getApplicationDataSharedInstance();
        // The font is read once, so replacing fontMedium later does not restyle views already
        // created.
        setTypeface(myApplication.fontMedium);
    }

    public CustomTextViewMedium(Context context){
        super(context);
        myApplication = MyApplication.getApplicationDataSharedInstance();
        setTypeface(myApplication.fontMedium);
    }

}
