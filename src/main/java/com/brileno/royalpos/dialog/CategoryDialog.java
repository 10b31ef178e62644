/*
 * A dialog for choosing which menu categories (cuisines) to show, as multi-select chips. The
 * setting is stored under M.key_show_category as comma-separated cuisine ids. A missing or empty
 * value makes every chip start selected. The constructor loads cuisines from DBCusines and
 * preselects chips from the saved ids, and the chip listeners keep selCuiId in step with the
 * chips. Submit saves the joined ids and posts "resetmenu" on EventBus, while accept-all saves an
 * empty string instead.
 */
package com.brileno.royalpos.dialog;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brileno.royalpos.R;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.DimenHelper;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.ui.chips.ChipCloud;
import com.brileno.royalpos.ui.chips.ChipListener;
import com.brileno.royalpos.ui.chips.FlowLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CategoryDialog extends Dialog implements View.OnClickListener {

    Context context;
    ChipCloud cc_category;
    /**
     * selCuiId can also keep saved ids of cuisines that are no longer listed, and they are saved
     * again on submit. cuiIdList maps each chip index to its cuisine id.
     */
    List<String> selCuiId = new ArrayList<>();
    List<String> cuiIdList = new ArrayList<>();
    String TAG = "CategoryDialog";
    ImageView ivclose;
    Button btnsubmit, btnacceptall;

    public CategoryDialog(Context context, Activity activity) {
        super(context);
        DimenHelper dimenHelper=new DimenHelper();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_show_category);
        getWindow().setLayout(dimenHelper.getWidth(activity,context, "max"), ActionBar.LayoutParams.WRAP_CONTENT);
        this.context = context;
        TextView tvhading = (TextView) findViewById(R.id.tvheading);
        tvhading.setText(context.getString(R.string.select_category));
        ivclose = (ImageView) findViewById(R.id.ivclose);
        cc_category = (ChipCloud) findViewById(R.id.cc_category);
        btnsubmit = (Button) findViewById(R.id.btnsubmit);
        btnsubmit.setTypeface(AppConst.font_medium(context));
        btnacceptall = (Button) findViewById(R.id.btnacceptall);
        btnacceptall.setTypeface(AppConst.font_medium(context));

        String catSettIds = M.retriveVal(M.key_show_category, context);
        // A missing value is treated as "", so the isEmpty check in the loop selects every cuisine
        // in both cases.
        if (catSettIds != null) {
            if (!catSettIds.isEmpty()) {
                // For example, "3,7" preselects the cuisines with ids 3 and 7.
                List<String> strings = Arrays.asList(catSettIds.split(","));
                selCuiId.addAll(strings);
            }
        } else {
            catSettIds = "";
        }
        DBCusines dbCusines = new DBCusines(context);
        List<CuisineListPojo> cuiPojoList = dbCusines.getcusines(false, context, "");
        // catName and cuiIdList are filled in the same order, so a chip index from the listener
        // maps straight to its id.
        String[] catName = new String[cuiPojoList.size()];
        int i = 0;
        List<Integer> selectedIndex = new ArrayList<>();
        for (CuisineListPojo cuisineListPojo : cuiPojoList) {
            catName[i] = cuisineListPojo.getCuisine_name();
            cuiIdList.add(cuisineListPojo.getCuisine_id());
            if (catSettIds.isEmpty()) {
                selCuiId.add(cuisineListPojo.getCuisine_id());
                selectedIndex.add(i);
            } else {
                if (selCuiId.contains(cuisineListPojo.getCuisine_id())) {
                    selectedIndex.add(i);
                }
            }
            i++;
        }
        new ChipCloud.Configure()
                .chipCloud(cc_category)
                .mode(ChipCloud.Mode.MULTI)
                .labels(catName)
                .typeface(AppConst.font_regular(context))
                .allCaps(false)
                .minHorizontalSpacing(context.getResources().getDimensionPixelSize(R.dimen.listrow_padding))
                .gravity(FlowLayout.Gravity.CENTER)
                .textSize(context.getResources().getDimensionPixelSize(R.dimen.text_size))
                .chipListener(new ChipListener() {
                    @Override
                    public void chipSelected(int index) {
                        // The check prevents duplicate ids, so the joined string lists each id at
                        // most once.
                        if (!selCuiId.contains(cuiIdList.get(index))) {
                            selCuiId.add(cuiIdList.get(index));
                        }
                    }

                    @Override
                    public void chipDeselected(int index) {
                        if (selCuiId.contains(cuiIdList.get(index))) {
                            int pos = selCuiId.indexOf(cuiIdList.get(index));
                            // Removes by the found int index, so exactly one entry for that id is
                            // removed.
                            selCuiId.remove(pos);
                        }
                    }
                })
                .build();
        if (!selectedIndex.isEmpty()) {
            for (int po : selectedIndex) {
                cc_category.setSelectedChip(po);
            }
        }

        ivclose.setOnClickListener(this);
        btnacceptall.setOnClickListener(this);
        btnsubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == ivclose) {
            dismiss();
        } else if (view == btnsubmit) {
            // At least one category must stay selected. A list with no current cuisine is refused
            // here, because saving it would show nothing, or read back as "show all" if empty.
            if (Collections.disjoint(selCuiId, cuiIdList)) {
                Toast.makeText(context, context.getString(R.string.select_min_1_category), Toast.LENGTH_SHORT).show();
            } else {
                // For example, selected ids 3 and 7 are saved as "3,7".
                String catIds = TextUtils.join(",", selCuiId);
                M.saveVal(M.key_show_category, catIds, context);
                // Posts the plain string event "resetmenu" on the default bus after the setting is
                // saved.
                EventBus.getDefault().post("resetmenu");
                dismiss();
            }
        }
        else if(view==btnacceptall)
        {
            // An empty value means every category again, since an empty setting preselects all
            // chips the next time the dialog opens.
            M.saveVal(M.key_show_category, "", context);
            EventBus.getDefault().post("resetmenu");
            dismiss();
        }
    }
}
