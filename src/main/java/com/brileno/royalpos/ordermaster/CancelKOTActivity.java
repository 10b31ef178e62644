/*
 * Lists the order items cancelled from kitchen tickets between a start and an end date, fetched
 * from the order service. Each date field shows a readable date and keeps a machine form in its
 * tag, and the request reads only the tags. The list loads once for today on opening, and again
 * whenever a search icon is tapped, with a loading dialog covering each request. The inner adapter
 * renders each returned item as a quantity-and-dish line beside its order number.
 */
package com.brileno.royalpos.ordermaster;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.RItemSalePojo;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.OrderAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CancelKOTActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    ConnectionDetector connectionDetector;
    RecyclerView rvlist;

    EditText etstart, etend;
    TextView ivsearch;
    TextView ivsearch1;
    /**
     * Both formats come from the shared helper: defaultfmt writes the tag form that the service
     * receives, and dtfmt writes the text the user sees.
     */
    DateTimeFormat dateTimeFormat = new DateTimeFormat();
    SimpleDateFormat defaultfmt = dateTimeFormat.yyyyMMdd;
    SimpleDateFormat dtfmt = dateTimeFormat.ddMMMMyyyy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cancel_kot);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;

        connectionDetector = new ConnectionDetector(context);
        TextView tvheading = findViewById(R.id.tvheading);
        tvheading.setText(R.string.cancel_order_kot);

        etstart = findViewById(R.id.etstartdt);
        etstart.setTypeface(AppConst.font_regular(context));
        etstart.setOnClickListener(this);
        etend = findViewById(R.id.etenddt);
        etend.setTypeface(AppConst.font_regular(context));
        etend.setOnClickListener(this);
        ivsearch = findViewById(R.id.ivsearch);
        ivsearch.setOnClickListener(this);
        ivsearch1 = findViewById(R.id.ivsearch1);
        ivsearch1.setOnClickListener(this);
        // Only one search icon shows for a given orientation: portrait keeps ivsearch1 and
        // landscape keeps ivsearch. Both run the same search.
        if (AppConst.isPortrait(context))
            ivsearch.setVisibility(View.GONE);
        else ivsearch1.setVisibility(View.GONE);

        rvlist = findViewById(R.id.rvlist);
        rvlist.setLayoutManager(new LinearLayoutManager(context));
        rvlist.setHasFixedSize(true);

        // Start and end both open on today, so the first fetch covers a single day.
        etstart.setText(dtfmt.format(new Date()));
        etend.setText(etstart.getText().toString());
        etstart.setTag(defaultfmt.format(new Date()));
        etend.setTag(defaultfmt.format(new Date()));

        getData();


    }

    @Override
    public void onClick(View v) {
        if (v == etstart) {
            Calendar dtcal = Calendar.getInstance();
            // The picker opens on the date currently stored in the tag, parsed back with the same
            // machine format.
            dtcal.setTime(dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt));
            dateTimeFormat.openDateTimePicker(context, etstart, dtfmt, defaultfmt, new Date().getTime(), 0L, dtcal, false);
        } else if (v == etend) {
            Calendar dtcal = Calendar.getInstance();
            dtcal.setTime(dateTimeFormat.convertStringToDate(etend.getTag().toString(), defaultfmt));
            // The start picker is passed the current time; in that slot the end picker is passed
            // zero, and it also receives the start date's time in milliseconds, so changing the
            // start changes what this call gets.
            dateTimeFormat.openDateTimePicker(context, etend, dtfmt, defaultfmt, 0L, (dateTimeFormat.convertStringToDate(etstart.getTag().toString(), defaultfmt)).getTime(), dtcal, false);
        } else if (v == ivsearch || v == ivsearch1) {
            getData();
        }
    }

    private void getData() {
        if (connectionDetector.isConnectingToInternet()) {
            if (M.pDialog != null && M.pDialog.isShowing())
                M.hideLoadingDialog();
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, OrderAPI.class).getCancelKot(M.getRestID(context), M.getRestUniqueID(context), etstart.getTag().toString(), etend.getTag().toString()).enqueue(new Callback<List<RItemSalePojo>>() {
                @Override
                public void onResponse(Call<List<RItemSalePojo>> call, Response<List<RItemSalePojo>> response) {
                    // A successful reply replaces the adapter with one built over the returned
                    // list; on an unsuccessful reply the previous rows stay. The dialog is hidden
                    // in every outcome.
                    if (response.isSuccessful()) {
                        List<RItemSalePojo> list = response.body();
                        ListAdapter adapter = new ListAdapter(list, context);
                        rvlist.setAdapter(adapter);
                    }
                    M.hideLoadingDialog();
                }

                @Override
                public void onFailure(Call<List<RItemSalePojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });

        } else {
            M.showToast(context, getString(R.string.no_internet_error));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Binds one row per returned item, reading straight from the list reference it was given.
     */
    public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        String TAG = "ListAdapter";
        Context context;
        private static final int TYPE_ITEM = 1;
        private final List<RItemSalePojo> list;

        public ListAdapter(List<RItemSalePojo> list, Context context) {
            this.context = context;
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_txt_row1, parent, false);
            return new ViewHolderPosts(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final RItemSalePojo obj = list.get(position);
            final ViewHolderPosts hpost = (ViewHolderPosts) holder;
            // Quantity and dish name are joined by an X with no spaces; for example, quantity 2
            // and dish Tea show 2XTea.
            hpost.tvnm.setText(obj.getQuantity() + "X" + obj.getDish_name());
            hpost.tvorderno.setText(obj.getOrder_no());

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Row ids are plain positions and there is one view type, so every row is inflated from
         * list_txt_row1.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        /**
         * Caches the two text views of a row: tvtext for the item line and tvvalue for the order
         * number.
         */
        public class ViewHolderPosts extends RecyclerView.ViewHolder {
            TextView tvnm, tvorderno;

            public ViewHolderPosts(View v) {
                super(v);
                tvnm = v.findViewById(R.id.tvtext);
                tvorderno = v.findViewById(R.id.tvvalue);
            }
        }
    }
}
