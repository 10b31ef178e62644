/*
 * Builds one ImageView per address in a comma-separated string and has Picasso load each one into
 * a vertical container. The dialog stays empty until setUrl is called.
 */
package com.brileno.royalpos.dialog;

import android.content.Context;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brileno.royalpos.R;
import com.squareup.picasso.Picasso;

/**
 * Shows the photos uploaded with an order (item_album_img_url), opened from the order detail
 * screens. The url may hold several addresses separated by commas; each is shown in turn.
 */
public class ImageDialog extends Dialog {

    Context context;
    LinearLayout llimg;

    public ImageDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llimg = findViewById(R.id.llimg);
        findViewById(R.id.ivclose).setOnClickListener(v -> dismiss());
    }

    public void setUrl(String url) {
        // Clearing first makes a repeated setUrl call replace the images instead of stacking them;
        // a null url then leaves the dialog empty.
        llimg.removeAllViews();
        if (url == null)
            return;
        // Example: "a.jpg, ,b.jpg" yields two images, because the blank piece is skipped and the
        // spaces are trimmed before loading.
        for (String u : url.split(",")) {
            if (u.trim().isEmpty())
                continue;
            ImageView iv = new ImageView(context);
            // Keeps the picture's aspect ratio at full width with a wrap_content height.
            iv.setAdjustViewBounds(true);
            iv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            llimg.addView(iv);
            Picasso.get().load(u.trim()).into(iv);
        }
    }
}
