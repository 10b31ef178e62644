/*
 * Fetches a PDF invoice from the server and hands it to the Android share sheet. getInvoiceById
 * and getInvoiceByJSON enqueue a Retrofit OrderAPI request and show M's loading dialog until the
 * reply arrives. A non-empty file_url in the reply is downloaded by downloadFile into the
 * "Invoice/" folder under AppConst.folder_dir, then offered as application/pdf through a
 * FileProvider URI. The constructor sets StrictMode's thread policy to permitAll, so
 * downloadFile's blocking HTTP read is not rejected on the thread where Retrofit delivers its
 * callbacks. Without a connection, a toast is shown and no request is made.
 */
package com.brileno.royalpos.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.brileno.royalpos.R;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.SendOrderPojo;
import com.brileno.royalpos.model.SuccessPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InvoiceGenerator {
    String TAG = "InvoiceGenerator";
    Context context;
    File myDir;
    /**
     * Read buffer size for the download loop, 1,048,576 bytes.
     */
    private static final int MEGABYTE = 1024 * 1024;

    public InvoiceGenerator(Context context) {
        // The relaxed policy applies to the whole calling thread, not just this object, and stays
        // in force after the object is gone.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        this.context = context;
        myDir = new File(AppConst.folder_dir + "Invoice/");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
    }

    /**
     * Sends the restaurant id, the restaurant unique id, orderId and invType. The dialog is hidden
     * on success, on an HTTP error and on failure. Only a successful reply with a non-empty
     * file_url leads to a share; other outcomes end silently.
     */
    public void getInvoiceById(String orderId, String invType) {
        ConnectionDetector cd = new ConnectionDetector(context);
        if (cd.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            Call<SuccessPojo> call = APIServiceHeader.createService(context, OrderAPI.class).generateInvoice(M.getRestID(context) + "", M.getRestUniqueID(context) + "", orderId, invType);
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    if (response.isSuccessful()) {
                        SuccessPojo pojo = response.body();
                        M.hideLoadingDialog();
                        if (pojo != null && pojo.getFile_url() != null && !pojo.getFile_url().isEmpty()) {
                            sharePDF(pojo.getFile_url());
                        }
                    } else {
                        M.hideLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads synchronously through a fresh instance, which re-applies the thread policy and
     * makes sure the folder exists. An empty path from downloadFile means the download failed, and
     * no share is started.
     */
    public void sharePDF(String url) {
        InvoiceGenerator downloadTask = new InvoiceGenerator(context);
        String filePath = downloadTask.downloadFile(url);
        if (filePath != null && !filePath.isEmpty()) {
            // The authority must match a FileProvider declared for the package name plus
            // ".com.brileno.royalpos.provider", or getUriForFile throws IllegalArgumentException.
            Uri pdfUri = FileProvider.getUriForFile(
                    context,
                    context.getApplicationContext().getPackageName()
                            + ".com.brileno.royalpos.provider",
                    new File(filePath));

            Intent share = new Intent(Intent.ACTION_SEND);
            // Lets the receiving app read the content URI without storage permission of its own.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_SUBJECT, "Invoice");

            share.putExtra(Intent.EXTRA_STREAM, pdfUri);
            share.setType("application/pdf");
            context.startActivity(share);
        }
    }

    /**
     * Sends the whole order object instead of an id, so an invoice can be produced from order data
     * alone. The download and share steps match sharePDF, written inline.
     */
    public void getInvoiceByJSON(SendOrderPojo pojo) {
        ConnectionDetector cd = new ConnectionDetector(context);
        if (cd.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            Call<SuccessPojo> call = APIServiceHeader.createService(context, OrderAPI.class).generateInvoiceByJson(pojo);
            call.enqueue(new Callback<SuccessPojo>() {
                @Override
                public void onResponse(Call<SuccessPojo> call, Response<SuccessPojo> response) {
                    if (response.isSuccessful()) {
                        SuccessPojo pojo = response.body();
                        M.hideLoadingDialog();
                        if (pojo != null && pojo.getFile_url() != null && !pojo.getFile_url().isEmpty()) {
                            InvoiceGenerator downloadTask = new InvoiceGenerator(context);
                            String filePath = downloadTask.downloadFile(pojo.getFile_url());
                            if (filePath != null && !filePath.isEmpty()) {
                                Uri pdfUri = FileProvider.getUriForFile(
                                        context,
                                        context.getApplicationContext().getPackageName()
                                                + ".com.brileno.royalpos.provider",
                                        new File(filePath));

                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                share.putExtra(Intent.EXTRA_SUBJECT, "Invoice");
                                share.putExtra(Intent.EXTRA_STREAM, pdfUri);
                                share.setType("application/pdf");
                                context.startActivity(share);
                            }
                        }
                    } else {
                        M.hideLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<SuccessPojo> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Names the file after the text following the last "/" in the URL and overwrites any file of
     * that name. Returns the saved path, or "" when the URL is malformed or any I/O step fails;
     * the result is never null.
     */
    public String downloadFile(String url) {

        try {
            String rootDir = AppConst.folder_dir + "Invoice/";
            File myDir = this.myDir;
            // On Android Q and later the folder is rebuilt from AppConst.folder_dir at call time;
            // on earlier versions the constructor's folder is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                myDir = new File(rootDir);
            }
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            String[] arr = url.split("/");
            String name = arr[arr.length - 1];
            File file = new File(myDir, name);
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            // disconnect runs in finally, so the connection is released even when reading or
            // writing fails. Try-with-resources closes both streams first.
            try {
                conn.connect();
                try (InputStream is = conn.getInputStream();
                     FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    conn.getContentLength();
                    byte[] buffer = new byte[MEGABYTE];
                    int bufferLength = 0;
                    // read returns -1 at end of stream, which ends the copy; each pass writes only
                    // the bytes actually read.
                    while ((bufferLength = is.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, bufferLength);
                    }
                }
            } finally {
                conn.disconnect();
            }
            return file.getPath();
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final MalformedURLException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return "";
    }

}
