package com.brileno.royalpos.print;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the display test screens: sets the layout the subclass names, then finds its views,
 * fills its data and attaches its listeners, in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getContentViewId();

    public abstract void initView();

    public abstract void initData();

    protected abstract void initListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        initView();
        initData();
        initListener();
    }
}
