/*
 * Lists staff members fetched from the server and opens MemberDialog to add new ones. onCreateView
 * sets up the list and calls getAllMembers straight away. After the add dialog closes, the list is
 * fetched again only if the dialog's isUpdate flag reports a successful add. Each non-empty fetch
 * replaces the RecyclerView adapter and rebuilds the local DBWaiter tables, writing back only
 * members whose role equals RoleHelper.cashier_role.
 */
package com.brileno.royalpos.ordermaster.itemmaster;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.UsersAdapter;
import com.brileno.royalpos.database.DBWaiter;
import com.brileno.royalpos.helper.ConnectionDetector;
import com.brileno.royalpos.helper.RoleHelper;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Waiter;
import com.brileno.royalpos.webservices.APIServiceHeader;
import com.brileno.royalpos.webservices.WaiterAPI;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MembersFragment extends Fragment implements View.OnClickListener {
    String TAG = "MembersFragment";
    Context context;
    View view;
    RecyclerView rvmember;
    ConnectionDetector connectionDetector;
    Button btnadd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        // The title goes on the host activity's collapsing toolbar when its layout has one, and is
        // skipped otherwise.
        CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout) activity.findViewById(R.id.toolbar_layout);
        if (appBarLayout != null) {
            appBarLayout.setTitle(getString(R.string.title_activity_member_list));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_members, container, false);
        // The activity serves as the context for the dialog, the adapter and the database.
        context = getActivity();
        connectionDetector = new ConnectionDetector(context);
        btnadd = (Button) view.findViewById(R.id.btnadd_member);
        rvmember = (RecyclerView) view.findViewById(R.id.rvmember);
        rvmember.setLayoutManager(new LinearLayoutManager(context));
        rvmember.setHasFixedSize(true);
        btnadd.setOnClickListener(this);
        // Runs on every view creation, so each return to this fragment fetches the list again.
        getAllMembers();
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view == btnadd) {

            // Passing null as the member still gives the add-new form.
            final MemberDialog memberDialog = new MemberDialog(context, getActivity(), null);
            memberDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // A dialog closed with its close icon, or left after a failed request, keeps
                    // isUpdate false, so nothing reloads.
                    if (memberDialog.isUpdate) {
                        getAllMembers();
                    }
                }
            });
            memberDialog.show();
        }
    }

    private void getAllMembers() {
        if (connectionDetector.isConnectingToInternet()) {
            M.showLoadingDialog(context);
            APIServiceHeader.createService(context, WaiterAPI.class).getUsers(M.getRestID(context), M.getRestUniqueID(context)).enqueue(new Callback<List<Waiter>>() {
                @Override
                public void onResponse(Call<List<Waiter>> call, Response<List<Waiter>> response) {
                    M.hideLoadingDialog();
                    if (response.isSuccessful()) {
                        List<Waiter> waiters = response.body();
                        // A null or empty list leaves both the shown adapter and the local tables
                        // as they were.
                        if (waiters != null && waiters.size() > 0) {
                            UsersAdapter adapter = new UsersAdapter(waiters, context);
                            rvmember.setAdapter(adapter);
                            // Both local tables are cleared before rows are added back, so the
                            // local copy reflects only this response. The table cleared by
                            // deleteSalesman is not refilled here.
                            DBWaiter dbWaiter = new DBWaiter(context);
                            dbWaiter.deleteall();
                            dbWaiter.deleteSalesman();
                            for (Waiter w : waiters) {
                                String role=w.getRole();
                                // Only cashier-role members are stored. For example, with three
                                // members of which two carry the cashier role value, all three
                                // appear in the list but two rows are saved.
                                if(role.equals(RoleHelper.cashier_role))
                                {
                                    dbWaiter.addwaiting(w);
                                }

                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<Waiter>> call, Throwable t) {
                    M.hideLoadingDialog();
                    // Any failure shows the no-internet message and leaves the current list
                    // unchanged.
                    Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(context, R.string.no_internet_error, Toast.LENGTH_SHORT).show();
        }
    }


}
