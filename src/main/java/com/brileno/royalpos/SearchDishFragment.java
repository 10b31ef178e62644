/*
 * Shows a dish search whose results come from the local DBDishes store, filtered once the user has
 * typed at least three characters. The arguments pick the mode: the parent value "SearchScreen"
 * shows a back arrow and hides the barcode-mode box, and the table flag picks
 * TableDishesListAdapter over DishesListAdapter. onCreateView wires the views, installs the text
 * watcher through initializerSearchView and attaches an empty list through getDishes. After that,
 * filter and clearList push new lists into whichever adapter is in use. The barcode-mode box and a
 * tap on the search bar show or hide the text field through enablesearch and disablesearch.
 */
package com.brileno.royalpos;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.brileno.royalpos.adapter.DishesListAdapter;
import com.brileno.royalpos.adapter.TableDishesListAdapter;
import com.brileno.royalpos.database.DBDishes;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.DishPojo;

import java.util.ArrayList;
import java.util.List;

public class SearchDishFragment extends Fragment {
    String TAG = "SearchDishFragment";
    View view;
    Context context;

    LinearLayout llsearch;
    TextInputEditText etsearch;
    ImageView ivclear;
    CheckBox cbbarcodemode;
    RecyclerView rv;
    ArrayList<DishPojo> dlist = new ArrayList<>();
    DishesListAdapter adapter;
    TableDishesListAdapter ada;
    private String platform;
    /**
     * searchscreen is set in onCreateView for the search-screen parent; istable comes from the
     * arguments and picks the adapter.
     */
    Boolean searchscreen = false, istable;
    String barcode = "";

    private static final String parent = "parent";
    private static final String table = "table";
    private static final String ARG_PARAM3 = "platform";
    private String mParam1;
    /**
     * Static, so all instances share it; it turns true once a view has been built.
     */
    public static boolean searchui = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The parent value only matters when it equals "SearchScreen", which onCreateView
            // checks.
            mParam1 = getArguments().getString(parent);
            platform = getArguments().getString(ARG_PARAM3);
            istable = getArguments().getBoolean(table);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_search_dish, container, false);
        context = getActivity();
        // Only this parent shows the back arrow, which passes the tap to the activity's back
        // handling.
        if (mParam1.equals("SearchScreen")) {
            ImageView ivback = view.findViewById(R.id.ivback);
            ivback.setVisibility(View.VISIBLE);
            ivback.setOnClickListener(v -> getActivity().onBackPressed());
            searchscreen = true;
        }
        etsearch = view.findViewById(R.id.search_input);
        etsearch.setTypeface(AppConst.font_regular(context));
        ivclear = view.findViewById(R.id.clear_btn_search_view);
        cbbarcodemode = view.findViewById(R.id.cbbarcodemode);
        llsearch = view.findViewById(R.id.llsearch);

        rv = view.findViewById(R.id.rvresults);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);
        if (dlist == null) {
            dlist = new ArrayList<>();
        }
        // Each new view starts with an empty list, and results appear only after typing.
        dlist.clear();
        // A tap on the search bar hides the text field again.
        llsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disablesearch();
            }
        });
        initializerSearchView(etsearch, ivclear);
        // On the search screen the barcode box is hidden; elsewhere the field starts hidden.
        if (searchscreen) {
            cbbarcodemode.setVisibility(View.GONE);
        } else {
            disablesearch();
        }

        cbbarcodemode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    disablesearch();
                } else {
                    enablesearch();
                }
            }
        });
        // The listener runs only when the checked state changes, and the layout's box starts
        // checked: barcode mode starts on and the search screen keeps its field; unchecking shows it.
        cbbarcodemode.setChecked(true);
        ivclear.setOnClickListener(v -> {
            if (etsearch.getText() != null) {
                etsearch.setText("");
            }
        });

        // Attaches the empty starting list to the chosen adapter before the search UI is marked as
        // shown.
        getDishes();
        searchui = true;
        return view;
    }

    /**
     * Turns off focus, input and clicks and removes the field from the layout so no typed text
     * reaches the watcher; enablesearch restores all four.
     */
    public void disablesearch() {
        etsearch.setFocusable(false);
        etsearch.setEnabled(false);
        etsearch.setClickable(false);
        etsearch.setVisibility(View.GONE);
    }

    public void enablesearch() {
        etsearch.setFocusable(true);
        etsearch.setEnabled(true);
        etsearch.setClickable(true);
        etsearch.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces dlist with a fresh empty list and builds a new adapter for it, DishesListAdapter
     * normally or TableDishesListAdapter, which also gets the activity, when istable is true.
     */
    private void getDishes() {
        ArrayList<DishPojo> list = new ArrayList<>();
        if (dlist == null) {
            dlist = new ArrayList<>();
        }
        dlist.clear();
        dlist = list;
        if (!istable) {
            adapter = new DishesListAdapter(context, dlist, true, false, platform);
            rv.setAdapter(adapter);
        }
        else {
            ada = new TableDishesListAdapter(context,getActivity(), dlist,true, platform);
            rv.setAdapter(ada);
        }
        rv.scrollToPosition(0);
    }


    public void initializerSearchView(TextInputEditText etCodeBarSearch, ImageView clearSearchBtn) {
        // Hides the soft keyboard whenever the field loses focus.
        etCodeBarSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        });

        etCodeBarSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The clear button is hidden before each edit and shown after it; afterTextChanged
                // hides it again when the text ends up empty.
                clearSearchBtn.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearSearchBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // search starts from three characters
                if (s.length() == 0) {
                    clearSearchBtn.setVisibility(View.GONE);
                    clearList();
                } else if (s.length() > 2) {
                    filter(s.toString());
                } else {
                    clearList();
                }

            }
        });
    }

    void filter(String text) {
        // Opens a new DBDishes on each call and sends the result to the table adapter in table
        // mode, otherwise to the normal one; a null result empties the list.
        DBDishes db = new DBDishes(context);
        List<DishPojo> temp = db.filterItems(text, context, platform);
        if (temp != null) {
            if (istable && ada != null) {
                ada.updateList(temp);
            } else if (adapter != null) {
                adapter.updateList(temp);
            }
        } else {
            clearList();
        }

    }


    /**
     * Gives the active adapter a new empty list, and does nothing when neither adapter exists.
     */
    private void clearList() {
        if (istable && ada != null) {
            ada.updateList(new ArrayList<>());
        } else if (adapter != null) {
            adapter.updateList(new ArrayList<>());
        }
    }


}
