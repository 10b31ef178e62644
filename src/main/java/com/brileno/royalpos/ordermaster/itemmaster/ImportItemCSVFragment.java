/*
 * Lets the user download a sample item CSV, pick a local CSV file and upload it to the server
 * after a PIN dialog. Every tap goes through onClick. The download link queues a DownloadManager
 * request and registers onComplete to announce when it finishes. The pick button goes through a
 * permission request and then the system chooser, and onActivityResult stores the chosen file in
 * csvFile. The upload button needs csvFile to exist, shows PinLoginDialog, and that dialog's
 * result callback posts csvFile as multipart data, so csvFile is the state that links picking to
 * uploading.
 */
package com.brileno.royalpos.ordermaster.itemmaster;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.dialog.PinLoginDialog;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.FilePath;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.UploadCSVPojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.DataAPI;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImportItemCSVFragment extends Fragment implements View.OnClickListener {
    String TAG = "ImportItemCSVFragment";

    View view;
    Context context;
    ConnectionDetector connectionDetector;
    private DownloadManager mgr = null;
    /**
     * The same number 101 is also passed to requestPermissions as the storage request code; the
     * two arrive in different callbacks, onActivityResult and onRequestPermissionsResult, so they
     * do not clash.
     */
    int choose_file = 101;
    /**
     * Stays null until a file ending in .csv is picked; it is set back to null when a non-CSV file
     * is picked or when an upload response with a body arrives.
     */
    File csvFile;
    Button btnselect, btnupload;
    TextView tvdownload, tvfilename;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The collapsing toolbar belongs to the host activity's layout and may not be there, so
        // the title is set only when the lookup finds it.
        CollapsingToolbarLayout appBarLayout = getActivity().findViewById(R.id.toolbar_layout);
        if (appBarLayout != null) {
            appBarLayout.setTitle(getActivity().getString(R.string.txt_item_import_csv));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_import_item_csv, container, false);
        context = getActivity();
        connectionDetector = new ConnectionDetector(context);

        tvdownload = view.findViewById(R.id.tvdownload);
        tvfilename = view.findViewById(R.id.tvfilename);

        btnselect = view.findViewById(R.id.btnattach);
        btnselect.setTypeface(AppConst.font_medium(context));
        btnupload = view.findViewById(R.id.btnupload);
        btnupload.setTypeface(AppConst.font_medium(context));

        btnselect.setOnClickListener(this);
        btnupload.setOnClickListener(this);
        tvdownload.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == tvdownload) {
            if (connectionDetector.isConnectingToInternet()) {
                try {
                    // The receiver is registered again on each tap, before enqueue, so that it is
                    // in place when the completion broadcast arrives; if anything in the try block
                    // throws, the catch unregisters it so it does not stay registered.
                    context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    String targetURL = "https://pos-vendor.example/app/public/demo_csv/items.csv";
                    Uri source = Uri.parse(targetURL);
                    mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(source);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    request.setAllowedOverRoaming(true);
                    // The local file name is the last segment of the URL; for a URL ending in
                    // "/demo_csv/items.csv" the split leaves "items.csv", which becomes both the
                    // file name under AppConst.folder_dir and the notification title.
                    String[] temp = targetURL.split("/");
                    Uri destination = Uri.fromFile(new File(AppConst.folder_dir, temp[temp.length - 1]));
                    request.setDestinationUri(destination);
                    request.setTitle(temp[temp.length - 1]);
                    request.setDescription(AppConst.folder_dir);
                    request.setVisibleInDownloadsUi(true);
                    // The download id returned by enqueue is not kept, so onComplete reacts to any
                    // ACTION_DOWNLOAD_COMPLETE broadcast it receives while registered.
                    mgr.enqueue(request);
                } catch (Exception e) {
                    Log.d(TAG, "error:" + e.getMessage());
                    unregisterDownloadReceiver();
                    Toast.makeText(context, R.string.api_error_msg, Toast.LENGTH_SHORT).show();
                }

            } else {
                M.showToast(context, getString(R.string.no_internet_alert));
            }
        } else if (v == btnselect) {
            requestForSpecificPermission();

        } else if (v == btnupload) {
            // A null csvFile means nothing valid has been picked, and the exists() check catches a
            // file that was moved or deleted after it was picked; the PIN dialog is shown only
            // when both checks pass.
            if (csvFile == null) {
                Toast.makeText(context, getString(R.string.error_msg_no_csv_file_attach), Toast.LENGTH_SHORT).show();
            } else if (!csvFile.exists()) {
                Toast.makeText(context, getString(R.string.error_msg_attach_file_not_exist), Toast.LENGTH_SHORT).show();
            } else {
                checkOutletPin();
            }
        }
    }

    private void checkOutletPin() {
        PinLoginDialog dialog = new PinLoginDialog(context);
        // uploadCSVFile is reached only through this callback, so the upload waits until the
        // dialog reports a result.
        dialog.setResult(() -> {
            uploadCSVFile();
        });
        dialog.show();
    }

    private void requestForSpecificPermission() {
        // On Android 13 and later the AppConst.storge_permissions_33 set is requested on every
        // tap, and the picker opens later from onRequestPermissionsResult with code 101.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(AppConst.storge_permissions_33,
                    101);
        } else {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.BLUETOOTH}, 101);
            } else if (!(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT) == -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)) {
                openGallery();
            }
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT) == -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 2);
            }
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        String pictureDirectoryPath = Environment.getExternalStorageDirectory().getPath();
        Uri data = Uri.parse(pictureDirectoryPath);
        intent.setDataAndType(data, "*/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_csv)), choose_file);

    }

    private void uploadCSVFile() {
        MultipartBody.Part csvfile = null;
        if (csvFile != null) {
            // The file goes in a form part named item_csv and keeps its own name as the file name.
            RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), csvFile);
            csvfile = MultipartBody.Part.createFormData("item_csv", csvFile.getName(), reqFile);
        }

        // Both ids are sent as text/plain parts with the file, in the order that uploadItemCSV
        // takes them.
        RequestBody rest_id = RequestBody.create(MediaType.parse("text/plain"), M.getRestID(context));
        RequestBody rest_unique_id = RequestBody.create(MediaType.parse("text/plain"), M.getRestUniqueID(context));
        // Connectivity is checked again at upload time; when offline no request is made and
        // csvFile is kept, so the user can tap upload again later.
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);

            DataAPI create = APIServiceHeader.createService1(context, DataAPI.class);
            create.uploadItemCSV(rest_id, rest_unique_id, csvfile).enqueue(new Callback<UploadCSVPojo>() {
                @Override
                public void onResponse(Call<UploadCSVPojo> call, Response<UploadCSVPojo> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        UploadCSVPojo result = response.body();
                        if (result != null) {

                            // A response with a body clears the selection whatever its success
                            // value is, so a second tap on upload reports that no file is
                            // attached.
                            csvFile = null;
                            tvfilename.setText("");
                            // A non-empty server message wins and is shown as it is; otherwise
                            // getSuccess() equal to "1" shows the success text and any other value
                            // shows the failure text. For example, an empty message with success
                            // "1" shows msg_success_upload.
                            if (result.getMessage() != null && !result.getMessage().isEmpty()) {
                                Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
                            } else if (result.getSuccess().equals("1")) {
                                Toast.makeText(context, getString(R.string.msg_success_upload), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, getString(R.string.error_msg_fail_upload), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // A non-2xx response leaves csvFile and the label as they are, so the same
                        // file can be sent again.
                        Toast.makeText(context, R.string.error_msg_fail_upload, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<UploadCSVPojo> call, Throwable t) {
                    // On failure, the loading dialog is hidden and a message is shown. csvFile stays
                    // set, so the upload can be retried.
                    M.hideLoadingDialog();
                    Toast.makeText(context, R.string.error_msg_fail_upload, Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            Toast.makeText(context, R.string.no_internet_alert, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the chooser's request code is handled here; every code still reaches super below.
        if (requestCode == choose_file) {
            if (resultCode == Activity.RESULT_OK) {

                try {
                    Uri uri = data.getData();
                    // Any exception from here on, such as a null data intent or a null path, is
                    // only logged, and csvFile keeps its earlier value.
                    String filePath = FilePath.getPath(context, uri);
                    File file = new File(filePath);
                    String fileName = file.getName();
                    // The suffix check is case-sensitive: "items.csv" is accepted, while
                    // "items.CSV" or "items.txt" is rejected and also clears any earlier
                    // selection.
                    if (fileName.endsWith(".csv")) {
                        csvFile = new File(filePath);
                        tvfilename.setText("Selected File: " + csvFile.getName());
                    } else {
                        Toast.makeText(context, "Only CSV file allow", Toast.LENGTH_SHORT).show();
                        tvfilename.setText("");
                        csvFile = null;
                    }
                } catch (Exception e) {
                    Log.d(TAG, "error:" + e.getMessage());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // The storage (101) and BLUETOOTH_CONNECT (2) requests open the file picker once granted.
            case 101:
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only the first grant result is checked; for the storage request made before
                    // Android 13 that entry is READ_EXTERNAL_STORAGE, so the picker opens even if
                    // the other permissions in that request are refused.
                    openGallery();
                } else {
                    Toast.makeText(context, getString(R.string.permission_deined), Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        if (M.pDialog != null && M.pDialog.isShowing()) {
            M.hideLoadingDialog();
        }
        // context is assigned only in onCreateView, so it is null when no view was ever created;
        // otherwise the download receiver is removed in case a download is still pending.
        if (context != null) {
            unregisterDownloadReceiver();
        }
        super.onDestroy();
    }

    /**
     * This can run when the receiver is not registered, for example when no download was started
     * or when onComplete has already unregistered itself, so that exception is swallowed.
     */
    private void unregisterDownloadReceiver() {
        try {
            context.unregisterReceiver(onComplete);
        } catch (IllegalArgumentException e) {
            // The receiver was not registered.
        }
    }

    /**
     * Handles the completion broadcast once and then unregisters itself; because of this, each new
     * download relies on onClick registering the receiver again.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            mgr = null;
            Toast.makeText(context, getString(R.string.msg_success_download_complete), Toast.LENGTH_SHORT).show();
            if (context != null)
                context.unregisterReceiver(onComplete);
        }
    };
}
