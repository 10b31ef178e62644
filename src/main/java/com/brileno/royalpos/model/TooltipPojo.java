/*
 * Holds a tooltip's anchor view, text and Gravity placement. The fields are set by the two
 * constructors and read through getters.
 */
package com.brileno.royalpos.model;

import android.view.Gravity;
import android.view.View;

public class TooltipPojo {

    View anchor;
    String txt;
    int gravity;

    /**
     * Gravity defaults to Gravity.BOTTOM when none is given.
     */
    public TooltipPojo(View anchor, String txt) {
        this.anchor = anchor;
        this.txt = txt;
        this.gravity= Gravity.BOTTOM;
    }

    public TooltipPojo(View anchor, String txt, int gravity) {
        this.anchor = anchor;
        this.txt = txt;
        this.gravity = gravity;
    }

    public View getAnchor() {
        return anchor;
    }


    public String getTxt() {
        return txt;
    }


    public int getGravity() {
        return gravity;
    }


}
