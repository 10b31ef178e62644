/*
 * Shows cuisine categories loaded from the local database and saves the chosen ones for the
 * multi-kitchen setting. Choices are read from the static KitchencategoryActivity.selcategory list
 * when Save is pressed; the dialog only reads and trims that shared list. Save builds a JSON
 * object with cat_id, rest_id and rest_uniq_id, passes its text to M.saveVal under
 * M.key_multi_kitchen_cat, and dismisses. The close icon only dismisses. isUpdate records that
 * Save was pressed.
 */
package com.brileno.royalpos.localnetwork.multikitchen;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.adapter.CategoryAdapter;
import com.brileno.royalpos.database.DBCusines;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.CuisineListPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.print.KitchencategoryActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDialog extends Dialog implements View.OnClickListener {
    String TAG = "CategoryDialog";
    Context context;
    Button btnsave;
    ImageView ivclose;
    RecyclerView rv;
    TextView tvtitle;
    boolean isUpdate=false;

    public CategoryDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_item);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context=context;
        isUpdate=false;
        tvtitle=(TextView) findViewById(R.id.tvtitle);
        btnsave=(Button) findViewById(R.id.btnsubmit);
        btnsave.setVisibility(View.VISIBLE);
        btnsave.setTypeface(AppConst.font_medium(context));
        ivclose=(ImageView) findViewById(R.id.ivclose);
        rv=(RecyclerView) findViewById(R.id.rvresult);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setHasFixedSize(true);
        // Every category returned goes straight to the adapter; this dialog keeps no selection
        // state of its own.
        List<CuisineListPojo> catlist = new DBCusines(context).getcusines(false,context,null);
        CategoryAdapter adappts=new CategoryAdapter(catlist,context);
        rv.setAdapter(adappts);

        btnsave.setOnClickListener(this);
        ivclose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v==btnsave){
            isUpdate=true;
            try{
                JSONObject cjson=new JSONObject();
                // cat_id starts as an empty string, so the key is present even with no selection.
                // With selections "3" and "7" it becomes "3,7".
                cjson.put("cat_id","");
                List<String> selectedcat= KitchencategoryActivity.selcategory;
                // An empty entry is removed from the shared list itself before joining, so it
                // cannot produce a blank item such as "3,,7".
                selectedcat.remove("");
                Log.d(TAG,"selected:"+selectedcat);
                if(selectedcat!=null && !selectedcat.isEmpty()){
                    cjson.put("cat_id", TextUtils.join(",",selectedcat));
                }
                cjson.put("rest_id", M.getRestID(context));
                cjson.put("rest_uniq_id", M.getRestUniqueID(context));

                // The dialog dismisses only after the value is saved. A JSONException skips both
                // steps and leaves the dialog open.
                M.saveVal(M.key_multi_kitchen_cat,cjson.toString(),context);
                dismiss();
            }catch (JSONException j){}
        }
        else if(v==ivclose){
            dismiss();
        }
    }
}
