/*
 * Binds each active-table record into a card in a RecyclerView, showing table name, token, amount,
 * elapsed time, people count, PIN, customer and pending-item count, and hides each optional field
 * when it is absent. Taps never act on the data directly: the card, its change button and its
 * accept button post string events on the default EventBus that carry the row position. The screen
 * listening for those events then uses getSelectItem to reach the record. The adapter also keeps a
 * PrintFormat for amounts and a ConnectionDetector for setInactiveTable, which fetches inactive
 * tables over the network and lets the user pick one into an EditText.
 */
package com.brileno.royalpos.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.thunder413.datetimeutils.DateTimeStyle;
import com.github.thunder413.datetimeutils.DateTimeUtils;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.DateTimeFormat;
import com.brileno.royalpos.model.ActiveTablePojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.TablePojo;
import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.TableAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActiveTableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only view type: getItemViewType returns it for every row, and onCreateViewHolder ignores
     * viewType.
     */
    private static final int TYPE_ITEM = 1;
    Context context;
    String TAG = "ActiveTableAdapter";
    PrintFormat pf;
    /**
     * Read only by setInactiveTable, which uses it to skip the network call when there is no
     * connection.
     */
    ConnectionDetector cd;
    /**
     * The constructor stores the caller's list by reference. getItemCount, onBindViewHolder and
     * getSelectItem all read this same list, so changes the caller makes to it appear after a
     * notify call.
     */
    private final List<ActiveTablePojo> list;

    public ActiveTableAdapter(List<ActiveTablePojo> list, Context context) {
        this.context = context;
        this.list = list;
        cd = new ConnectionDetector(context);
        pf = new PrintFormat(this.context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView;
        RecyclerView.ViewHolder viewHolder = null;
        itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.active_table_row, parent, false);
        viewHolder = new ViewHolderPosts(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ActiveTablePojo ms = list.get(position);
        ViewHolderPosts genericViewHolder = (ViewHolderPosts) holder;
        // The badge shows only for a non-blank count other than the literal "0". Both branches set
        // visibility because recycled holders keep the previous row's state.
        if (ms.getNo_of_people() != null && ms.getNo_of_people().trim().length() > 0 && !ms.getNo_of_people().equals("0")) {
            genericViewHolder.tvpeople.setText(ms.getNo_of_people());
            genericViewHolder.tvpeople.setVisibility(View.VISIBLE);
        } else {
            genericViewHolder.tvpeople.setVisibility(View.GONE);
        }
        genericViewHolder.tvnm.setText("" + ms.getTable_name());

        // When M.isAllowDT(context) is true, a non-empty display token wins over the raw token.
        // Otherwise the raw token is shown.
        if (M.isAllowDT(context)) {
            if (ms.getDisplay_token() == null || ms.getDisplay_token().isEmpty()) {
                genericViewHolder.tvno.setText(ms.getToken());
            } else {
                genericViewHolder.tvno.setText(ms.getDisplay_token());
            }
        } else {
            genericViewHolder.tvno.setText(ms.getToken());
        }
        // A null amount prints as an unformatted "0" after the currency symbol. Any other amount
        // is shaped by PrintFormat.setFormat.
        String amount = "0";
        if (ms.getAmount() != null) {
            amount = pf.setFormat(ms.getAmount());
        }
        genericViewHolder.tvamount.setText(AppConst.currency + " " + amount);

        if (ms.getUsername() != null && !ms.getUsername().isEmpty()) {
            genericViewHolder.tvuser.setText("" + ms.getUsername());
            genericViewHolder.tvuser.setVisibility(View.VISIBLE);
        } else {
            genericViewHolder.tvuser.setText("");
            genericViewHolder.tvuser.setVisibility(View.GONE);
        }

        // The start time is parsed with the ymdhms pattern and rendered as a short relative time.
        // The result is lowercased and the word "ago" is removed so only the elapsed span remains;
        // any surrounding spaces stay in the text.
        if (ms.getStart_time() != null && ms.getStart_time().trim().length() > 0) {
            DateTimeFormat dtf = new DateTimeFormat();
            String data = DateTimeUtils.getTimeAgo(context, dtf.convertStringToDate(ms.getStart_time(), dtf.ymdhms), DateTimeStyle.AGO_SHORT_STRING);
            genericViewHolder.tvtime.setText(data.toLowerCase().replace("ago", ""));
        } else
            genericViewHolder.tvtime.setText("");

        if (ms.getPin() != null && !ms.getPin().isEmpty()) {
            genericViewHolder.tvpin.setVisibility(View.VISIBLE);
            genericViewHolder.tvpin.setText(ms.getPin());
        } else {
            genericViewHolder.tvpin.setVisibility(View.GONE);
        }

        // Combines name and phone. A name alone gives the name, a phone alone gives the phone, and
        // both give "name phone" with one space between. If neither is set, the line is hidden.
        String customerDetail = "";
        if (ms.getCustnm() != null && !ms.getCustnm().isEmpty()) {
            customerDetail = ms.getCustnm();
        }
        if (ms.getCustph() != null && !ms.getCustph().isEmpty()) {
            if (customerDetail.isEmpty()) {
                customerDetail = ms.getCustph();
            } else {
                customerDetail = String.format("%s %s", ms.getCustnm(), ms.getCustph());
            }
        }
        if (!customerDetail.isEmpty()) {
            genericViewHolder.tvcust.setVisibility(View.VISIBLE);
            genericViewHolder.tvcust.setText(customerDetail);
        } else {
            genericViewHolder.tvcust.setVisibility(View.GONE);
        }

        // A positive pending count shows the count line and the accept panel. The accept listener
        // is attached only in this branch.
        if (ms.getPendingCount() > 0) {
            genericViewHolder.llitemcnt.setVisibility(View.VISIBLE);
            genericViewHolder.tvcnt.setVisibility(View.VISIBLE);
            genericViewHolder.llaccept.setVisibility(View.VISIBLE);
            genericViewHolder.tvcnt.setText(context.getString(R.string.pending_item_count) + " : " + ms.getPendingCount());
            // Events are plain strings with the bound position appended, so the row at position 3
            // posts "acceptItem3". A receiver must strip the prefix to recover the index for
            // getSelectItem.
            genericViewHolder.btnaccept.setOnClickListener(v -> {
                EventBus.getDefault().post("acceptItem" + position);
            });
        } else {
            genericViewHolder.llitemcnt.setVisibility(View.GONE);
            genericViewHolder.llaccept.setVisibility(View.GONE);
        }

        // This is a plain substring test on the raw extra JSON text, not a parse: any occurrence
        // of "is_print" switches the card to the orange background.
        if (ms.getExtra_json() != null && ms.getExtra_json().contains("is_print")) {
            genericViewHolder.lltable.setBackground(context.getDrawable(R.drawable.tableorange));
        } else {
            genericViewHolder.lltable.setBackground(context.getDrawable(R.drawable.tableback));
        }

        genericViewHolder.btnchange.setOnClickListener(v -> {
            EventBus.getDefault().post("changeTable" + position);
        });

        // Tapping the card opens the order when the table has a token. A table without a token
        // posts the same acceptItem event as the accept button.
        genericViewHolder.lltable.setOnClickListener(v -> {
            if (ms.getToken() != null && !ms.getToken().isEmpty()) {
                EventBus.getDefault().post("openOrder" + position);
            } else {
                EventBus.getDefault().post("acceptItem" + position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow rows rather than identifying a table.
        return position;
    }

    public class ViewHolderPosts extends RecyclerView.ViewHolder {
        TextView tvnm, tvno, tvtime, tvpeople, tvamount, tvuser, tvpin, tvcust, tvcnt;
        LinearLayout lltable, llmerge, lloptions, llitemcnt, llaccept;
        Button btnchange, btnaccept;

        /**
         * llmerge stays hidden and lloptions stays shown for every row of this adapter. llitemcnt
         * and llaccept start hidden and are toggled per row in onBindViewHolder.
         */
        public ViewHolderPosts(View itemView) {
            super(itemView);
            tvnm = itemView.findViewById(R.id.tvtablenm);
            tvpeople = itemView.findViewById(R.id.tvpeople);
            tvtime = itemView.findViewById(R.id.tvtime);
            tvamount = itemView.findViewById(R.id.tvamount);
            tvuser = itemView.findViewById(R.id.tvuser);
            tvno = itemView.findViewById(R.id.tvno);
            tvpin = itemView.findViewById(R.id.tvpin);
            tvcnt = itemView.findViewById(R.id.tvcnt);
            tvcust = itemView.findViewById(R.id.tvcust);
            btnchange = itemView.findViewById(R.id.btnchange);
            btnchange.setTypeface(AppConst.font_regular(context));
            btnaccept = itemView.findViewById(R.id.btnaccept);
            btnaccept.setTypeface(AppConst.font_regular(context));
            lltable = itemView.findViewById(R.id.lltable);
            llmerge = itemView.findViewById(R.id.llmerge);
            llmerge.setVisibility(View.GONE);
            lloptions = itemView.findViewById(R.id.lloptions);
            lloptions.setVisibility(View.VISIBLE);
            llitemcnt = itemView.findViewById(R.id.llitemcnt);
            llitemcnt.setVisibility(View.GONE);
            llaccept = itemView.findViewById(R.id.llaccept);
            llaccept.setVisibility(View.GONE);
        }
    }

    /**
     * Gives event receivers the record at the index carried in the event string. An out-of-range
     * index throws, as List.get does.
     */
    public ActiveTablePojo getSelectItem(int pos) {
        return list.get(pos);
    }

    /**
     * Fetches the restaurant's inactive tables and lets the user pick one in a dialog. The picked
     * name is written into ettablmr and the table id is stored as the view's tag, so callers read
     * the id through getTag rather than from the text.
     */
    private void setInactiveTable(EditText ettablmr) {
        if (cd.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            Call<List<TablePojo>> reports = APIServiceHeader.createService(context, TableAPI.class).getInActiveTables(M.getRestID(context),
                    M.getRestUniqueID(context));
            reports.enqueue(new Callback<List<TablePojo>>() {
                @Override
                public void onResponse(Call<List<TablePojo>> call,
                                       Response<List<TablePojo>> response) {
                    if (response.isSuccessful()) {
                        // This local list shadows the adapter's field. The click handler below
                        // indexes it by the clicked position, which lines up because detailList
                        // was built from it in the same order.
                        List<TablePojo> list = response.body();
                        M.hideLoadingDialog();
                        // A null or empty body stops here, with no dialog and no message.
                        if (list != null && list.size() > 0) {
                            ArrayList<String> detailList = new ArrayList<>();
                            detailList.clear();
                            for (TablePojo gjc : list) {
                                detailList.add(gjc.getName());
                            }
                            if (detailList.size() > 0) {
                                final Dialog dialog = new Dialog(context);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_inactive_table);
                                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                TextView tvhead = dialog.findViewById(R.id.tvheading);
                                tvhead.setText(context.getString(R.string.txt_select_table));
                                ImageView ivclose = dialog.findViewById(R.id.ivclose);
                                ivclose.setOnClickListener(v -> {
                                    dialog.dismiss();
                                });
                                ListView lvtable = dialog.findViewById(R.id.lvtable);
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                        context, R.layout.inactive_table_row, R.id.txt,
                                        detailList);
                                lvtable.setAdapter(adapter);
                                lvtable.setOnItemClickListener((parent, view, p, id1) -> {
                                    ettablmr.setText(list.get(p).getName());
                                    // Moves the cursor to the end of the new text and clears any
                                    // earlier validation error on the field.
                                    ettablmr.setSelection(ettablmr.getText().length());
                                    ettablmr.setTag(list.get(p).getId());
                                    ettablmr.setError(null);
                                    dialog.dismiss();
                                });
                                dialog.show();
                            }
                        }
                    } else {
                        M.hideLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<List<TablePojo>> call, Throwable t) {
                    M.hideLoadingDialog();
                }
            });
        } else {
            // Without a connection, no request is made and only a toast is shown.
            M.showToast(context,context.getString(R.string.no_internet_error));
        }
    }
}
