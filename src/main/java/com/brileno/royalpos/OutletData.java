package com.brileno.royalpos;

import android.content.Context;
import android.util.Log;

import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.PreferencePojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Outlet data kept on the device for printing: the receipt logo and footer image that the
 * outlet set up on the server, saved as logo.png and footerimg.png in AppConst.folder_dir, where
 * the receipt builders look for them.
 */
public class OutletData {
    public static final String TAG = "OutletData";

    /**
     * Asks the server for the logo and footer entries (text "logo" / "footer", value the image
     * URL) and saves each image; an entry without a URL removes the stored file.
     */
    public static void get_rest_logo_footer(Context context) {
        APIServiceHeader.createService(context, OrderAPI.class)
                .get_rest_logo_footer(M.getRestID(context), M.getRestUniqueID(context))
                .enqueue(new Callback<List<PreferencePojo>>() {
                    @Override
                    public void onResponse(Call<List<PreferencePojo>> call, Response<List<PreferencePojo>> response) {
                        if (!response.isSuccessful() || response.body() == null)
                            return;
                        for (PreferencePojo pojo : response.body()) {
                            if (pojo.getText() == null)
                                continue;
                            if (pojo.getText().toLowerCase().contains("logo"))
                                saveImage(pojo.getValue(), "logo.png");
                            else if (pojo.getText().toLowerCase().contains("footer"))
                                saveImage(pojo.getValue(), "footerimg.png");
                        }
                    }

                    @Override
                    public void onFailure(Call<List<PreferencePojo>> call, Throwable t) {
                        Log.d(TAG, "logo/footer: " + t.getMessage());
                    }
                });
    }

    private static void saveImage(final String url, final String name) {
        final File file = new File(AppConst.folder_dir + name);
        if (url == null || url.trim().isEmpty()) {
            file.delete();
            return;
        }
        new Thread(() -> {
            File tmp = new File(file.getPath() + ".tmp");
            try {
                file.getParentFile().mkdirs();
                try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(tmp)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0)
                        out.write(buf, 0, n);
                }
                if (!tmp.renameTo(file))
                    tmp.delete();
            } catch (Exception e) {
                tmp.delete();
                Log.d(TAG, "save " + name + ": " + e.getMessage());
            }
        }).start();
    }
}
