/*
 * Keeps point-of-sale orders as JSON text in one SQLite table, one row per order with a send flag,
 * an order time and a user id, and turns that JSON back into list, detail and upload objects. The
 * send flag moves between "no", "queue" and "yes": getPending, getPendingOrder, getPendingcount
 * and updateOrderStatus act only on "no" rows, updateStatusqueue sets "queue", updateStatus sets
 * "yes", and updateStatusfail, updatestatustoallfail and updateTokenOrder set rows back to "no".
 * deviceSummary and dineinSummary build sales totals per payment mode and per dish in shared list
 * fields through checkParam and checkItem. deviceSummary clears those fields and then calls
 * dineinSummary, which only adds to them. The query and update methods each get the writable
 * database and close it before returning.
 */
package com.brileno.royalpos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.brileno.royalpos.DeviceSummaryActivity;
import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.model.ComboModel;
import com.brileno.royalpos.model.DishPojo;
import com.brileno.royalpos.model.FieldPojo;
import com.brileno.royalpos.model.LocalOrderPojo;
import com.brileno.royalpos.model.M;
import com.brileno.royalpos.model.Order;
import com.brileno.royalpos.model.OrderDetailPojo;
import com.brileno.royalpos.model.OrderListPojo;
import com.brileno.royalpos.model.Order_DetailsPojo;
import com.brileno.royalpos.model.Pay_mode_sale;
import com.brileno.royalpos.model.PreModel;
import com.brileno.royalpos.model.RItemSalePojo;
import com.brileno.royalpos.model.SendOrderPojo;
import com.brileno.royalpos.model.SplitPojo;
import com.brileno.royalpos.model.Tax;
import com.brileno.royalpos.model.VarPojo;
import com.brileno.royalpos.print.PrintFormat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper on the database file "Dbrestaurant" at version 50. Besides its own table it reads
 * tblofflineorderInfo and tblofflineorderdetailInfo from the same file, and it opens DBDishes,
 * DBPreferences, DBCombo and DBPaymentType to turn stored ids into names.
 */
public class DBOrder extends SQLiteOpenHelper {
	public static final String TBL_ORDER = "tblorder";
	public static final String KEY_ID = "id";
	public static final String KEY_ORDER = "orderdata";
	/**
	 * Holds a text status. This class writes "yes", "queue" and "no"; addOrder stores whatever
	 * value the caller passes.
	 */
	public static final String KEY_IS_SEND = "issend";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_TIME = "ordertime";
	/**
	 * id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert when none is given, as in
	 * addOrder. Every other column is TEXT, which is why the send status is a word and the order
	 * is a JSON string.
	 */
	public static final String CREATE_ORDER = "CREATE TABLE  IF NOT EXISTS " + TBL_ORDER + "(" + KEY_ID
			+ " INTEGER PRIMARY KEY, "+ KEY_ORDER+" TEXT, "+KEY_IS_SEND+" TEXT, "+KEY_TIME+" TEXT, "+KEY_USER_ID+" TEXT" +" )";
	
	String  TAG = "DBOrder";
	/**
	 * Running totals per payment mode, filled by checkParam. list and pidList stay index-aligned,
	 * so pidList.get(i) is the type id of list.get(i); deviceSummary returns list itself.
	 */
	List<Pay_mode_sale> list = new ArrayList<>();
	List<String> pidList = new ArrayList<>();
	/**
	 * Used for string resources, for M and AppConst lookups, and to open the other helpers.
	 */
	Context context;

	/**
	 * Opening the database and running CREATE TABLE IF NOT EXISTS here means the table exists even
	 * when the file is already at version 50 and onCreate is never called for it.
	 */
	public DBOrder(Context context){
		super(context, "Dbrestaurant", null, 50);
		this.context = context;
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(CREATE_ORDER);
		db.close();
	}

	/**
	 * Left empty on purpose: the constructor creates the order table right after
	 * getWritableDatabase, so a brand-new file still gets it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Empty, so a version change keeps the existing rows and schema exactly as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Returns the new row id from insert, or -1 when insert reports failure. It returns 0 only if
	 * an SQLiteException is thrown. The pojo's own id is ignored, because SQLite assigns it.
	 */
	public long addOrder(LocalOrderPojo localOrderPojo){
		long po= 0;

		SQLiteDatabase db = this.getWritableDatabase();

		try{
			ContentValues values = new ContentValues();
			values.put(KEY_ORDER,localOrderPojo.getOrder());
			values.put(KEY_IS_SEND, localOrderPojo.getIssend());
			values.put(KEY_TIME, localOrderPojo.getTime());
			values.put(KEY_USER_ID, localOrderPojo.getUser_id());
			
			po=db.insert(TBL_ORDER, null, values);
			
		}catch(SQLiteException ex){
			
		}
		db.close();
		return po;
		
	}
	
	/**
	 * Rewrites only the order JSON of the row with the pojo's id; the send flag and time stay as
	 * they were. If no row matches, nothing changes and nothing is reported.
	 */
	public void updateOrder(LocalOrderPojo localOrderPojo){
		
		SQLiteDatabase db = this.getWritableDatabase();

		try{
			ContentValues values = new ContentValues();
			values.put(KEY_ORDER,localOrderPojo.getOrder());
			
			// The id is compared as quoted text. The column's INTEGER affinity converts '12' to
			// 12, so the row still matches.
			db.update(TBL_ORDER, values, KEY_ID+"='"+localOrderPojo.getId()+"'", null);
			
		}catch(SQLiteException ex){
			
		}
		db.close();
		
	}
	
	/**
	 * Replaces the JSON only while the row is still unsent and returns true in that case. A row
	 * that is "queue" or "yes", or an id that does not exist, gets count 0 and returns false with
	 * no change. For example, row 7 flagged "queue" gives false. The count check and the update
	 * are separate statements.
	 */
	public Boolean updateOrderStatus(String orderdata, String id) {
		Boolean flag = false;
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			Cursor c = db.rawQuery("Select count(*) from "+TBL_ORDER
					+ " where "+KEY_ID+"='"+id+"' and "+KEY_IS_SEND+"='no'", null);
			// count(*) always yields exactly one row, so moveToFirst succeeds and getInt(0) is 0
			// when nothing matches.
			c.moveToFirst();

			if(c.getInt(0) > 0){
				// order data is JSON and may contain quotes, so it is bound instead of concatenated
				db.execSQL("UPDATE "+TBL_ORDER+" SET "+KEY_ORDER+"=?"
						+ " where "+KEY_ID+"=? and "+KEY_IS_SEND+"='no'", new String[]{orderdata, id});
				flag = true;
			}
			c.close();

		} catch (SQLiteException ex) {
			flag = false;
		}
		db.close();
		return flag;

	}
	/**
	 * After this the row is "yes" and drops out of getPending, getPendingOrder, getPendingcount
	 * and updateOrderStatus. updateTokenOrder can set it back to "no".
	 */
	public void updateStatus(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		try{
			ContentValues values = new ContentValues();
			values.put(KEY_IS_SEND, "yes");
			
			
			db.update(TBL_ORDER, values, KEY_ID+"='"+id+"'", null);
			
		}catch(SQLiteException ex){
			
		}
		db.close();
		
	}
	
	/**
	 * Returns one unsent row, or null when no row has "no". There is no ORDER BY, so SQLite picks
	 * which pending row comes back, and the do-while runs at most once because of the limit.
	 * user_id is not copied into the pojo.
	 */
	public LocalOrderPojo getPending() {

		LocalOrderPojo orderPojo = null;
		SQLiteDatabase db = this.getWritableDatabase();

		if (db != null) {
			try {
				if (db.isOpen()) {
					// Rows flagged "queue" are excluded, so an order handed to updateStatusqueue
					// is not returned again until it is reset to "no".
					String selectQuery = "SELECT  * FROM " + TBL_ORDER + " where "+KEY_IS_SEND+"='no' limit 1";
					Cursor cursor = db.rawQuery(selectQuery, null);
					if (cursor.moveToFirst()) {
						do {
							orderPojo = new LocalOrderPojo();
							String id = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID));
							String order = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ORDER));
							String issend = cursor.getString(cursor.getColumnIndexOrThrow(KEY_IS_SEND));
							String time = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TIME));
							orderPojo.setId(id);
							orderPojo.setOrder(order);
							orderPojo.setIssend(issend);
							orderPojo.setTime(time);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } catch (SQLiteException e) {
                Log.d(TAG, "sqlite error:" + e.getMessage());
            }
		}
		db.close();
		return orderPojo;

	}
	
	/**
	 * Same as getPending but for one id. It returns null both when the id does not exist and when
	 * that row is already "queue" or "yes".
	 */
	public LocalOrderPojo getPendingOrder(String oid) {

		LocalOrderPojo orderPojo = null;
		SQLiteDatabase db = this.getWritableDatabase();

		if (db != null) {
			try {
				if (db.isOpen()) {
					String selectQuery = "SELECT  * FROM " + TBL_ORDER + " where "+KEY_IS_SEND+"='no' and "+KEY_ID+"='"+oid+"'";
					Cursor cursor = db.rawQuery(selectQuery, null);
					if (cursor.moveToFirst()) {
						do {
							orderPojo = new LocalOrderPojo();
							String id = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID));
							String order = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ORDER));
							String issend = cursor.getString(cursor.getColumnIndexOrThrow(KEY_IS_SEND));
							String time = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TIME));
							orderPojo.setId(id);
							orderPojo.setOrder(order);
							orderPojo.setIssend(issend);
							orderPojo.setTime(time);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } catch (SQLiteException e) {
                Log.d(TAG, "sqlite error:" + e.getMessage());
            }
		}
		db.close();
		return orderPojo;

	}
	
	/**
	 * Matches the text anywhere in the raw JSON, in keys as well as values. When several rows
	 * match, each pass overwrites orderPojo, so the last row the cursor reads is returned. An
	 * empty string becomes the pattern "%%", which matches every non-null order. A null argument
	 * is concatenated into "%null%".
	 */
	public LocalOrderPojo getInfo(String dish) {

		LocalOrderPojo orderPojo = null;
		SQLiteDatabase db = this.getWritableDatabase();

		if (db != null) {
			try {
				if (db.isOpen()) {
					String selectQuery = "SELECT  * FROM " + TBL_ORDER + " where "+KEY_ORDER+" like ?";
					// The pattern goes in as a bound argument, so quotes in the searched text do
					// not break the statement.
					Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + dish + "%"});
					if (cursor.moveToFirst()) {
						do {
							orderPojo = new LocalOrderPojo();
							String id = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID));
							String order = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ORDER));
							String issend = cursor.getString(cursor.getColumnIndexOrThrow(KEY_IS_SEND));
							String time = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TIME));
							orderPojo.setId(id);
							orderPojo.setOrder(order);
							orderPojo.setIssend(issend);
							orderPojo.setTime(time);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			} catch (SQLiteException e) {
				Log.d(TAG, "sqlite error:" + e.getMessage());
			}
		}
		db.close();
		return orderPojo;

	}
	
	/**
	 * Counts unsent rows by loading them into a cursor and reading getCount. It returns 0 when the
	 * query throws.
	 */
	public int getPendingcount() {

		int i = 0;
		SQLiteDatabase db = this.getWritableDatabase();

		if (db != null) {
			try {
				if (db.isOpen()) {
					String selectQuery = "SELECT  * FROM " + TBL_ORDER + " where "+KEY_IS_SEND+"='no'";
					Cursor cursor = db.rawQuery(selectQuery, null);
					i = cursor.getCount();
					cursor.close();
				}
			} catch (SQLiteException e) {
				Log.d(TAG, "sqlite error:" + e.getMessage());
			}
		}
		db.close();
		return i;

	}
	
	/**
	 * Looks only at this user's newest row (highest id). It returns that row only if its
	 * rest_unique_id equals M.getRestUniqueID. It does not fall back to an older row, so a newest
	 * row from another restaurant gives null. JSON that cannot be parsed, or a missing
	 * rest_unique_id, also ends in null through the catch.
	 */
	public LocalOrderPojo getLastOrder(String uid) {

		LocalOrderPojo orderPojo = null;
		SQLiteDatabase db = this.getWritableDatabase();

		
		try {
			
			String selectQuery = "SELECT  * FROM " + TBL_ORDER + " where "
					+ KEY_USER_ID + "='" + uid + "'" + " order by "
					+ KEY_ID + " desc limit 1";
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					
					String order = cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_ORDER));
					
					JSONObject jsonObject = new JSONObject(order);
					
					String rid = jsonObject.getString("rest_unique_id");
					
					// user_id is read here as well, unlike getPending, because callers of this
					// method receive it in the pojo.
					if(rid.equals(M.getRestUniqueID(context))){
					
					orderPojo = new LocalOrderPojo();
					String id = cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_ID));
					String issend = cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_IS_SEND));
					String time = cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_TIME));
					String id2 = cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_USER_ID));
					
					orderPojo.setId(id);
					orderPojo.setOrder(order);
					orderPojo.setIssend(issend);
					orderPojo.setTime(time);
					orderPojo.setUser_id(id2);
					}
					
				} while (cursor.moveToNext());
			}
			cursor.close();
			
		} catch (JSONException | SQLiteException e) {
			
			
		}
		db.close();
		return orderPojo;

	}
	
	/**
	 * Newest row by id across all users and restaurants, with user_id filled in. It returns null
	 * on an empty table.
	 */
	public LocalOrderPojo getLast() {

		LocalOrderPojo orderPojo = null;
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			
			String selectQuery = "SELECT  * FROM " + TBL_ORDER + " order by "
					+ KEY_ID + " desc limit 1";
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					orderPojo = new LocalOrderPojo();
					String id = cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_ID));
					String order = cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_ORDER));
					String issend = cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_IS_SEND));
					String time = cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_TIME));
					String id2 = cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_USER_ID));
					orderPojo.setId(id);
					orderPojo.setOrder(order);
					orderPojo.setIssend(issend);
					orderPojo.setTime(time);
					orderPojo.setUser_id(id2);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLiteException e) {
			
		}
		db.close();
		return orderPojo;

	}
	
	/**
	 * Pages of 500 rows, newest first. Page 1 gives offset 0 and page 3 gives (3-1)*500 = 1000. A
	 * row that fails JSON parsing is logged and skipped, and the rest of the page is still built.
	 */
	public ArrayList<OrderListPojo> getOrders(int page) {
		ArrayList<OrderListPojo> orderlist = new ArrayList<OrderListPojo>();
		SQLiteDatabase db = this.getWritableDatabase();

		if (db != null) {
			try {
				if (db.isOpen()) {
					int offset = (page - 1) * 500;
					
					// Rows whose JSON is exactly the text {} are left out. Any other content,
					// including other empty forms, is parsed.
					String selectQuery = "SELECT  * FROM " + TBL_ORDER + " where "+KEY_ORDER+"!='{}' order by "
							+ KEY_ID + " desc limit 500 offset "+offset;
					Cursor cursor = db.rawQuery(selectQuery, null);

					orderlist.clear();
					if (cursor.moveToFirst()) {
						do {
							String id = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID));
							String order = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ORDER));
							String issend = cursor.getString(cursor.getColumnIndexOrThrow(KEY_IS_SEND));
							String date = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TIME));
                            OrderListPojo pojo;
                            try {
                                final JSONObject jsonObject = new JSONObject(order);

                                pojo = new OrderListPojo();
                                pojo.setOrder_id(Long.parseLong(id));
                                pojo.setStart_time(date);
                                if (jsonObject.has("cash"))
                                    pojo.setCash(jsonObject.getString("cash"));
                                else pojo.setCash("");
                                if (jsonObject.has("return_cash"))
                                    pojo.setChange_cash(jsonObject.getString("return_cash"));
                                else pojo.setChange_cash("");
                                pojo.setGrand_total("" + jsonObject.getString("grand_total"));
                                if (jsonObject.has("order_type"))
                                    pojo.setOrder_type(jsonObject.getString("order_type"));
                                pojo.setStatus("3");
                                pojo.setStatus_text("paid");
                                pojo.setTotal_amt(jsonObject.getString("total_amt"));
                                // An empty user_id string is stored as 0.
                                if (jsonObject.getString("user_id").length() > 0)
                                    pojo.setUser_id(Integer.parseInt(jsonObject.getString("user_id")));
                                else
                                    pojo.setUser_id(Integer.parseInt("0"));
                                pojo.setOrder_no(jsonObject.getString("order_no"));
                                pojo.setToken_no(jsonObject.getString("token"));
                                if (jsonObject.has("display_token"))
                                    pojo.setDisplay_token(jsonObject.getString("display_token"));
                                pojo.setIssend(issend);
                                pojo.setCust_name(jsonObject.getString("cust_name"));
                                pojo.setCust_phone(jsonObject.getString("cust_phone"));
                                if (jsonObject.has("pay_mode_text"))
                                    pojo.setPayment_mode(jsonObject.getString("pay_mode_text"));
                                if (jsonObject.has("pay_mode"))
                                    pojo.setPay_mode(jsonObject.getString("pay_mode"));
                                if (jsonObject.has("order_status"))
                                    pojo.setStatus(jsonObject.getString("order_status"));
                                // grand_total was set from getString with "" in front, so it is
                                // never null here. The check in effect drops rows whose
                                // grand_total is empty or only spaces.
                                if (pojo.getGrand_total() != null && pojo.getGrand_total().trim().length() > 0)
                                    orderlist.add(pojo);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.d(TAG, "error:" + e.getMessage());
                            }
                        } while (cursor.moveToNext());
					}
					cursor.close();
				}
			} catch (SQLiteException e) {
				Log.d(TAG, "sqlite error:" + e.getMessage());
			}
		}

		db.close();

		return orderlist;
	}


	/**
	 * Loads the row with this id and hands its JSON and send flag to getData. It returns null when
	 * the id is missing, the query throws, or the JSON is not an object.
	 */
	public Order_DetailsPojo getOrderDetail(String id,Context context,String langCode){
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<OrderDetailPojo> orderDetailPojoList = new ArrayList<OrderDetailPojo>();
		Order_DetailsPojo order_detailsPojo = null;

		if(db != null) {
			try {
				if (db.isOpen()) {
					String selectQuery = "SELECT  * FROM " + TBL_ORDER + " where "+KEY_ID +" ='" + id +"'";
					Cursor cursor = db.rawQuery(selectQuery, null);

					orderDetailPojoList.clear();
					if (cursor.moveToFirst()) {
						do {
							String orderid = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID));
							String orderData = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ORDER));
							String isSend = cursor.getString(cursor.getColumnIndexOrThrow(KEY_IS_SEND));
							String date = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TIME));
							order_detailsPojo = getData(orderData, isSend, langCode);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			} catch (SQLiteException e) {
				Log.d(TAG, "sqlite error:" + e.getMessage());
			}
		}
		db.close();
		return order_detailsPojo;
	}

	public Order_DetailsPojo getData(String object,String isSend,String langCode){
		Order_DetailsPojo order_detailsPojo = null;
		try {
			JSONObject obj = new JSONObject(object);
			order_detailsPojo = new Order_DetailsPojo();
			order_detailsPojo.setIssend(isSend);
			// Only the presence of order_status is tested, not its value. Any order_status marks
			// the order cancelled ("4"); without one it is paid ("3").
			if(!obj.has("order_status")){
				order_detailsPojo.setStatus_text("paid");
				order_detailsPojo.setStatus("3");
			}else{
				order_detailsPojo.setStatus_text("cancel");
				order_detailsPojo.setStatus("4");
			}
			// Required string fields: getString throws JSONException when a key is absent, which
			// ends parsing through the catch below.
			order_detailsPojo.setGrand_total(obj.getString("grand_total"));
			order_detailsPojo.setAmount(obj.getString("total_amt"));
			order_detailsPojo.setPayment_mode(obj.getString("pay_mode_text"));
			order_detailsPojo.setPay_mode(obj.getString("pay_mode"));
			order_detailsPojo.setOrder_time(obj.getString("order_time"));
			order_detailsPojo.setToken(obj.getString("token"));
			if(obj.has("display_token"))
				order_detailsPojo.setDisplay_token(obj.getString("display_token"));
			order_detailsPojo.setOrder_no(obj.getString("order_no"));
			if(!obj.has("order_comment"))
				order_detailsPojo.setOrder_comment("");
			else
				order_detailsPojo.setOrder_comment(obj.getString("order_comment"));

			if(obj.has("cust_name"))
				order_detailsPojo.setCust_name(obj.getString("cust_name"));
			if(obj.has("cust_email"))
				order_detailsPojo.setCust_email(obj.getString("cust_email"));
			if(obj.has("cust_phone"))
				order_detailsPojo.setCust_phone(obj.getString("cust_phone"));
			if(obj.has("cust_address"))
				order_detailsPojo.setCust_address(obj.getString("cust_address"));
			if(obj.has("tax_no"))
				order_detailsPojo.setCust_tax_id(obj.getString("tax_no"));
			// The item array is required. Each element is re-parsed from its text form into its
			// own JSONObject.
			JSONArray jsonArray = obj.getJSONArray("order");
			ArrayList<OrderDetailPojo> orderDetailPojoList = new ArrayList<OrderDetailPojo>();
			DBDishes dbDishes = new DBDishes(context);
			DBPreferences dbPreferences = new DBPreferences(context);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject objects = new JSONObject(jsonArray.get(i).toString());
				OrderDetailPojo detailPojo = new OrderDetailPojo();
				String did = objects.getString("dishid");

				// The name and cuisine come from the current dish catalog when the dish is still
				// there. Otherwise they come from the dishname and cuisineid saved in the order,
				// with an empty cuisine name.
				DishPojo dishPojo = dbDishes.getDishData(did,context,"takeaway");
				if(dishPojo != null){
					String name = dishPojo.getDishname();
					String cid = dishPojo.getCusineid();
					detailPojo.setDishname(name);
					detailPojo.setCusineid(cid);
					detailPojo.setCusinenm(dishPojo.getCusinenm());
				}else{
					if(objects.has("dishname"))
						detailPojo.setDishname(objects.getString("dishname") );
					if(objects.has("cuisineid"))
						detailPojo.setCusineid(objects.getString("cuisineid"));
					detailPojo.setCusinenm("");
				}
				// A stored variant name is appended in brackets. For example, catalog name "Pizza"
				// and dish_name "Large" give "Pizza (Large)".
				if(objects.has("dish_name")){
					detailPojo.setDishname(detailPojo.getDishname()+" ("+objects.getString("dish_name")+")");
				}
				if(objects.has("second_dish_name"))
					detailPojo.setSecond_dish_name(objects.getString("second_dish_name"));
				String price = objects.getString("price");
				String qty = objects.getString("quantity");
				// preferencesid is required. A non-blank value sets preflag to "true" and fills
				// both the saved pre_array entries and the modifier names from DBPreferences;
				// blank leaves preflag "false".
				String pre = objects.getString("preferencesid");
				String pflag="false";
				if(pre != null && pre.trim().length()>0){
					pflag = "true";
                    if (objects.has("pre_array")) {
                        JSONArray pre_array = objects.getJSONArray("pre_array");
                        if (pre_array != null && pre_array.length() > 0) {
                            List<VarPojo> preferencelist = new ArrayList<>();
                            for (int j = 0; j < pre_array.length(); j++) {
                                JSONObject object1 = pre_array.getJSONObject(j);
                                VarPojo varPojo = new VarPojo();
                                varPojo.setId(object1.getString("id"));
                                varPojo.setName(object1.getString("name"));
                                varPojo.setAmount(object1.getString("amount"));
                                varPojo.setAmount_wt(object1.getString("amount_wt"));
                                varPojo.setQuantity(object1.getString("quantity"));
                                preferencelist.add(varPojo);
                            }
                            detailPojo.setPreferences_json(preferencelist);
                        }
                    }
					// Modifier names are looked up by dish id, preference ids and the language
					// code passed in.
					List<PreModel> prenm = dbPreferences.getModifier(did,pre,langCode);
					detailPojo.setPre(prenm);
				}
				detailPojo.setDishid(did);
				detailPojo.setPrice(price);
				if (objects.has("priceperdish"))
					detailPojo.setPriceperdish(objects.getString("priceperdish"));

				if (objects.has("priceperdish_wt"))
					detailPojo.setPrice_per_dish_without_tax(objects.getString("priceperdish_wt"));
				if (objects.has("price_wt"))
					detailPojo.setPrice_without_tax(objects.getString("price_wt"));
				detailPojo.setQuantity(qty);
				if(objects.has("dish_comment"))
					detailPojo.setComment(objects.getString("dish_comment"));
				if(objects.has("unit_name"))
					detailPojo.setUnit_name(objects.getString("unit_name"));
				if(objects.has("unit_sort_name"))
					detailPojo.setDisplay_name(objects.getString("unit_sort_name"));
				if(objects.has("unit_id"))
					detailPojo.setUnit_id(objects.getString("unit_id"));
				if(objects.has("weight"))
					detailPojo.setWeight(objects.getString("weight"));
				detailPojo.setPreflag(pflag);

				if(objects.has("discount"))
					detailPojo.setDiscount(objects.getString("discount"));

				if(objects.has("hsn_no"))
					detailPojo.setHsn_no(objects.getString("hsn_no"));
				if(objects.has("mrp"))
					detailPojo.setMrp(objects.getString("mrp"));
				if(objects.has("saving_amt"))
					detailPojo.setSaving_amt(objects.getString("saving_amt"));

				// combo_flag becomes "true" only when the item has a non-blank combo value and
				// DBCombo still has combo items for this dish id. The combo items come from the
				// local combo table, not from the saved order.
				boolean has_combo = objects.has("combo");
				if (has_combo) {
					String combo = objects.getString("combo");
					if (combo != null && !combo.trim().isEmpty()) {
						DBCombo dbCombo = new DBCombo(context);
						List<ComboModel> comboModel = dbCombo.getcombo(detailPojo.getDishid());
						if (comboModel != null && !comboModel.isEmpty()) {
							detailPojo.setCombo_flag("true");
							detailPojo.setCombo_item(comboModel);
						} else {
							detailPojo.setCombo_flag("false");
						}
					} else {
						detailPojo.setCombo_flag("false");
					}
				}else{
					detailPojo.setCombo_flag("false");
				}

				if (objects.has("taxes_data")) {
					// Read with getString and then parsed, so taxes_data works whether it was
					// saved as a nested array or as a string holding one.
					JSONArray jsonArray1 = new JSONArray(objects.getString("taxes_data"));
					List<Tax> taxlist = new ArrayList<>();
					for (int k = 0; k < jsonArray1.length(); k++) {
						JSONObject object1 = jsonArray1.getJSONObject(k);
						Tax tax = new Tax();
						tax.setTax_id(object1.getString("tax_id"));
						tax.setTax_name(object1.getString("tax_name"));
						tax.setTax_per(object1.getString("tax_per"));
						tax.setTax_value(object1.getString("tax_value"));
						taxlist.add(tax);
					}
					detailPojo.setTaxes_data(taxlist);
				}
				orderDetailPojoList.add(detailPojo);
			}

			// Order-level taxes are required and are copied without tax_id, unlike the per-item
			// taxes above.
			JSONArray jsonArray1 = obj.getJSONArray("taxes");
			if (jsonArray1 != null && jsonArray1.length() > 0) {
				ArrayList<Tax> taxlist = new ArrayList<>();
				for (int j = 0; j < jsonArray1.length(); j++) {
					JSONObject object1 = jsonArray1.getJSONObject(j);
					Tax tax = new Tax();
					tax.setTax_name(object1.getString("tax_name"));
					tax.setTax_per(object1.getString("tax_per"));
					tax.setTax_value(object1.getString("tax_value"));
					taxlist.add(tax);
				}

				order_detailsPojo.setTaxes_data(taxlist);

			}

			order_detailsPojo.setOrder_details(orderDetailPojoList);
			if (obj.has("is_split")) {
				order_detailsPojo.setIs_split(obj.getString("is_split"));
			}
			// total_split is required even when is_split is absent; without it the method returns
			// a pojo that lacks the split data and later fields.
			order_detailsPojo.setTotal_split(obj.getString("total_split"));
			if (obj.has("split_data")) {
				JSONArray split_data = obj.getJSONArray("split_data");
				if (split_data != null && split_data.length() > 0) {
					ArrayList<SplitPojo> splitlist = new ArrayList<>();
					for (int k = 0; k < split_data.length(); k++) {
						JSONObject object1 = split_data.getJSONObject(k);
						SplitPojo sPojo = new SplitPojo();
						sPojo.setCust_name(object1.getString("cust_name"));
						sPojo.setCust_phone(object1.getString("cust_phone"));
						// Each split's payment mode id is turned into a name through DBPaymentType
						// here, while orderJson keeps the raw id.
						sPojo.setPayment_mode(new DBPaymentType(context).getName(object1.getString("payment_mode")));
						sPojo.setSplit_amount(object1.getString("split_amount"));
						if (object1.has("txn_id"))
							sPojo.setTxn_id(object1.getString("txn_id"));
						splitlist.add(sPojo);
					}
					order_detailsPojo.setSplit_data(splitlist);
				}
			}
			if (obj.has("part_payment_amt"))
				order_detailsPojo.setPart_payment_amt(obj.getString("part_payment_amt"));
			if (obj.has("part_payment_flag"))
				order_detailsPojo.setPart_payment_flag(obj.getString("part_payment_flag"));

			if(obj.has("offer_name"))
				order_detailsPojo.setOffer_name(obj.getString("offer_name"));
			if(obj.has("discount"))
				order_detailsPojo.setDiscount(obj.getString("discount"));
			if(obj.has("rounding_json"))
				order_detailsPojo.setRounding_json(obj.getString("rounding_json"));
			if(obj.has("redeem_points"))
				order_detailsPojo.setRedeem_points(obj.getString("redeem_points"));
			if(obj.has("service_charge"))
				order_detailsPojo.setService_charge(obj.getString("service_charge"));
			if(obj.has("txn_id"))
				order_detailsPojo.setTxn_id(obj.getString("txn_id"));
			if(obj.has("cust_data"))
				order_detailsPojo.setCustomer_data(obj.getString("cust_data"));
			if(obj.has("tip"))
				order_detailsPojo.setTip(obj.getString("tip"));
			if(obj.has("extra_charges"))
				order_detailsPojo.setExtra_charges(obj.getString("extra_charges"));
			if(obj.has("pack_charge"))
				order_detailsPojo.setPackaging_charge(obj.getString("pack_charge"));

		}catch (JSONException e){
			Log.d(TAG, "error:" + e.getMessage());
			e.printStackTrace();
		}
		return order_detailsPojo;

	}

	/**
	 * Like getPendingOrder but with no send-status filter, so it returns the row whatever its
	 * flag, or null when the id is absent.
	 */
	public LocalOrderPojo getByOrderId(String orderId){
		LocalOrderPojo orderPojo = null;
		SQLiteDatabase db = this.getWritableDatabase();

		if (db != null) {
			try {
				if (db.isOpen()) {
					String selectQuery = "SELECT  * FROM " + TBL_ORDER + " where "+KEY_ID+"='"+orderId+"'";
					Cursor cursor = db.rawQuery(selectQuery, null);
					if (cursor.moveToFirst()) {
						do {
							orderPojo = new LocalOrderPojo();
							String id = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID));
							String order = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ORDER));
							String issend = cursor.getString(cursor.getColumnIndexOrThrow(KEY_IS_SEND));
							String time = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TIME));
							orderPojo.setId(id);
							orderPojo.setOrder(order);
							orderPojo.setIssend(issend);
							orderPojo.setTime(time);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			} catch (SQLiteException e) {
				Log.d(TAG, "sqlite error:" + e.getMessage());
			}
		}
		db.close();
		return orderPojo;
	}
	
	/**
	 * Marks a row as being sent. "queue" rows are skipped by the pending queries until
	 * updateStatus sets "yes" or updateStatusfail or updatestatustoallfail sets "no".
	 */
	public void updateStatusqueue(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		try{
			ContentValues values = new ContentValues();
			values.put(KEY_IS_SEND, "queue");
			
			
			db.update(TBL_ORDER, values, KEY_ID+"='"+id+"'", null);
			
		}catch(SQLiteException ex){
			
		}
		db.close();
		
	}
	
	/**
	 * Sets this one row back to "no", whatever its current flag, so getPending can return it
	 * again.
	 */
	public void updateStatusfail(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		try{
			ContentValues values = new ContentValues();
			values.put(KEY_IS_SEND, "no");
			
			
			db.update(TBL_ORDER, values, KEY_ID+"='"+id+"'", null);
			
		}catch(SQLiteException ex){
			
		}
		db.close();
		
	}
	
	/**
	 * Resets every "queue" row to "no" in one statement. Rows flagged "yes" are not touched.
	 */
	public void updatestatustoallfail() {
		SQLiteDatabase db = this.getWritableDatabase();
		
		try{
			ContentValues values = new ContentValues();
			values.put(KEY_IS_SEND, "no");
			
			
			db.update(TBL_ORDER, values, KEY_IS_SEND+"='queue'", null);
			
		}catch(SQLiteException ex){
			
		}
		db.close();
		
	}
	
	/**
	 * Replaces the JSON and forces the flag to "no", so even a row already marked "yes" becomes
	 * pending again.
	 */
	public void updateTokenOrder(String order, String oid) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		try{
			ContentValues values = new ContentValues();
			values.put(KEY_ORDER, order);
			values.put(KEY_IS_SEND, "no");
			
			
			db.update(TBL_ORDER, values, KEY_ID+"='"+oid+"'", null);
			
		}catch(SQLiteException ex){
			
			
		}
		db.close();
		
	}

	/**
	 * Merges one payment-mode entry into list by type id. A new id is appended, and a blank name
	 * is first filled from DBPaymentType. A repeated id adds its sales into the existing entry as
	 * a string. For example, "2" holding "150.5" plus "2" with "49.5" becomes "200.0".
	 */
	private void checkParam(Pay_mode_sale pojo) {
		if (!pidList.contains(pojo.getType_id())) {
			if (pojo.getType() == null || pojo.getType().isEmpty()) {
				DBPaymentType dbPaymentType = new DBPaymentType(context);
				String name = dbPaymentType.getName(pojo.getType_id());
				pojo.setType(name);
			}
			list.add(pojo);
			pidList.add(pojo.getType_id());
		} else {
			int index = pidList.indexOf(pojo.getType_id());
			Pay_mode_sale pojo1 = list.get(index);
			// The total-sales row holds an order count, so it is added as whole numbers: "3" plus
			// "2" gives "5" rather than "5.0". Every other row, including the total amount row, is
			// added as a double.
			if(pojo1.getType().equals(context.getString(R.string.total_sales))){
				long sales = Long.parseLong(pojo1.getSales())+Long.parseLong(pojo.getSales());
				pojo1.setSales(sales + "");
			}else {
				double sales = Double.parseDouble(pojo1.getSales()) + Double.parseDouble(pojo.getSales());
				pojo1.setSales(sales + "");
			}
			list.set(index,pojo1);
		}
	}
	/**
	 * Per-dish totals for the summary, kept index-aligned the same way as list and pidList.
	 */
	List<RItemSalePojo> itemList = new ArrayList<>();
	List<String> iIdList = new ArrayList<>();
	/**
	 * On the first sighting of a dish id it looks up the dish name and appends the entry. Later
	 * sightings add price as a double and quantity as a long, so quantities must be whole-number
	 * strings. For example, "120.0"/"2" plus "60"/"1" becomes "180.0"/"3".
	 */
	private void checkItem(RItemSalePojo pojo) {
		if (!iIdList.contains(pojo.getDish_id())) {
			DBDishes dbDishes = new DBDishes(context);
			String dishename = dbDishes.getDisheName(pojo.getDish_id(),context);
			pojo.setDish_name(dishename);
			itemList.add(pojo);
			iIdList.add(pojo.getDish_id());
		} else {
			int index = iIdList.indexOf(pojo.getDish_id());
			RItemSalePojo pojo1 = itemList.get(index);
			double sales = Double.parseDouble(pojo1.getPrice()) + Double.parseDouble(pojo.getPrice());
			long qty = Long.parseLong(pojo1.getQuantity())+Long.parseLong(pojo.getQuantity());
			pojo1.setPrice(sales + "");
			pojo1.setQuantity(qty + "");
			itemList.set(index,pojo1);
		}
	}

	/**
	 * Builds the sales summary for orders whose ordertime falls between the two bounds, inclusive,
	 * compared as DATETIME text. Orders are kept only when restaurant_id and rest_unique_id match
	 * the current restaurant and the status is not "4". Then offline orders are added through
	 * dineinSummary, and the per-dish list is copied into DeviceSummaryActivity. The returned list
	 * is the shared field, so a later call clears it.
	 */
	public List<Pay_mode_sale> deviceSummary(String startDate,String endDate) {
		String rid = M.getRestID(context);
		String rid2 = M.getRestUniqueID(context);
		list.clear();
		pidList.clear();
		itemList.clear();
		iIdList.clear();
		int count = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT  * FROM " + TBL_ORDER + " where (DATETIME(" + KEY_TIME + ") BETWEEN '"
					+ startDate + "' AND '" + endDate + "')", null);
			// The "0" placeholder makes the total-sales row the first entry. The order count is
			// merged into it after the loop, and dineinSummary merges its own count into it.
			Pay_mode_sale pojo = new Pay_mode_sale();
			pojo.setType(context.getString(R.string.total_sales));
			pojo.setType_id(context.getString(R.string.total_sales));
			pojo.setSales("0");
			checkParam(pojo);
			double totalamt = 0;
			// A bad row or a missing key skips that one order; the other orders and the total
			// amount row are still added.
			if (cursor.moveToFirst()) {
				do {
					try {
						String order = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ORDER));
						JSONObject object = new JSONObject(order);
						String status = "3";
						if (object.has("order_status"))
							status = object.getString("order_status");
						String rrid = object.getString("restaurant_id");
						String runiqueid = object.getString("rest_unique_id");
						// Orders without order_status count as "3". Only "4" is excluded, so any
						// other status is summed.
						if (rrid.equals(rid) && runiqueid.equals(rid2) && !status.equals("4")) {
							count += 1;
							String amt = object.getString("grand_total");
							String mode = object.getString("pay_mode");
							String name = object.getString("pay_mode_text");
							// For pay_mode "-2", the amount and mode are taken from the first
							// element of part_payment_amt only. For example, grand_total 500 with
							// a first part of 200 adds 200 to the total and to that part's payment
							// mode.
							if (mode.equals("-2")) {
								JSONArray array = new JSONArray(object.getString("part_payment_amt"));
								JSONObject object1 = array.getJSONObject(0);
								amt = object1.getString("amount");
								mode = object1.getString("payment_mode");
								name = object1.getString("payment_mode_text");
							}
							// The amount is added before the payment-mode and item steps. If those
							// later steps throw JSONException, this order still counts in count
							// and totalamt, but its mode or item rows may be missing or partial.
							totalamt += Double.parseDouble(amt);
							// pay_mode "0" spreads the order over the payment modes listed in
							// split_data, each with its own split_amount. Any other mode books the
							// whole amount under that mode id.
							if (mode.equals("0")) {
								JSONArray jsonArray = new JSONArray(object.getString("split_data"));
								if (jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject object1 = jsonArray.getJSONObject(i);
										String sales = object1.getString("split_amount");
										String pid = object1.getString("payment_mode");
										String pname = object1.getString("payment_mode_text");
										Pay_mode_sale pojo1 = new Pay_mode_sale();
										pojo1.setType(pname);
										pojo1.setType_id(pid);
										pojo1.setSales(sales);
										checkParam(pojo1);
									}
								}
							} else {
								Pay_mode_sale pojo1 = new Pay_mode_sale();
								pojo1.setType(name);
								pojo1.setType_id(mode);
								pojo1.setSales(amt);
								checkParam(pojo1);
							}
							JSONArray jsonArray = object.getJSONArray("order");
							if (jsonArray != null && jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object1 = jsonArray.getJSONObject(i);
									RItemSalePojo itemSalePojo = new RItemSalePojo();
									String did = object1.getString("dishid");
									String price = object1.getString("price");
									String qty = object1.getString("quantity");
									itemSalePojo.setDish_id(did);
									itemSalePojo.setPrice(price);
									itemSalePojo.setQuantity(qty);
									// A non-empty line discount is subtracted from the line price
									// before it is merged. For example, price "300" with discount
									// "50" becomes "250.0".
									if(object1.has("discount")) {
										String discount = object1.getString("discount");
										if(discount != null && !discount.isEmpty()){
											double a = Double.parseDouble(itemSalePojo.getPrice());
											double b = Double.parseDouble(discount);
											itemSalePojo.setPrice((a-b)+"");
										}
									}
									checkItem(itemSalePojo);
								}
							}
						}
					} catch (JSONException e) {
						Log.d(TAG, "error:" + e.getMessage());
					}
				} while (cursor.moveToNext());
			}
			// The total amount row is added after all orders, as the entry that follows the
			// payment modes first seen in this range.
			Pay_mode_sale pojo1 = new Pay_mode_sale();
			pojo1.setType(context.getString(R.string.total_sale_amount));
			pojo1.setType_id(context.getString(R.string.total_sale_amount));
			pojo1.setSales(totalamt+"");
			checkParam(pojo1);
		} catch (SQLiteException e) {
			Log.d(TAG, "sqlite error:" + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		db.close();

		// list is empty only when the query threw before the placeholder was added. Otherwise
		// entry 0 is the total-sales row, and checkParam adds count to its "0", for example 0 + 4
		// gives "4".
		if(!list.isEmpty()){
			Pay_mode_sale pojo2 = new Pay_mode_sale();
			if(list.get(0).getType_id().equals(context.getString(R.string.total_sales))){
				pojo2.setSales(count+"");
				pojo2.setType(list.get(0).getType());
				pojo2.setType_id(list.get(0).getType_id());
				checkParam(pojo2);
			}
		}
		// Offline Data Sales Summary
		dineinSummary(startDate,endDate);
		// The activity's static list is refilled in place with the combined local and offline dish
		// totals.
		DeviceSummaryActivity.itemList.clear();
		DeviceSummaryActivity.itemList.addAll(itemList);
		return list;
	}

	/**
	 * Adds offline orders from tblofflineorderInfo that have status 2 or 3, belong to the current
	 * restaurant and have end_time in range. It does not clear the shared lists, so its results
	 * add to whatever deviceSummary left there. The order ids it collects drive the per-dish query
	 * on tblofflineorderdetailInfo.
	 */
	public List<Pay_mode_sale> dineinSummary(String startDate,String endDate){
		String rid = M.getRestID(context);
		String rid2 = M.getRestUniqueID(context);
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			Cursor cursor = db.rawQuery("SELECT  * FROM tblofflineorderInfo"
					+ " where (DATETIME(end_time) BETWEEN '"+ startDate + "' AND '" + endDate + "') "
					+ "and order_status IN ('2','3') "
					+ "and restaurantid='"+rid+"' "
					+ "and runiqueid='"+rid2+"'", null);
			Pay_mode_sale pojo = new Pay_mode_sale();
			pojo.setType(context.getString(R.string.total_sales));
			pojo.setType_id(context.getString(R.string.total_sales));
			// The row count merges into the total-sales entry as a whole number. For example, 4
			// local orders plus 3 offline orders give "7".
			pojo.setSales(cursor.getCount()+"");
			checkParam(pojo);
			double totalamt = 0;
			List<String> orderids = new ArrayList<>();
			if (cursor.moveToFirst()) {
				do {
					try {
						String oid = cursor.getString(cursor.getColumnIndexOrThrow("id"));
						String amt = cursor.getString(cursor.getColumnIndexOrThrow("grand_total"));
						String mode = cursor.getString(cursor.getColumnIndexOrThrow("pay_mode"));
						orderids.add(oid);
						totalamt += Double.parseDouble(amt);
						if (mode.equals("0")) {
							JSONArray jsonArray = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow("splitdata")));
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object1 = jsonArray.getJSONObject(i);
									String sales = object1.getString("split_amount");
									String pid = object1.getString("payment_mode");
									String pname = object1.getString("payment_mode_text");
									Pay_mode_sale pojo1 = new Pay_mode_sale();
									pojo1.setType(pname);
									pojo1.setType_id(pid);
									pojo1.setSales(sales);
									checkParam(pojo1);
								}
							}
						} else {
							// Only the mode id is set. checkParam fills the name from
							// DBPaymentType when this id is new, and only adds the amount when the
							// id already exists.
							Pay_mode_sale pojo1 = new Pay_mode_sale();
							pojo1.setType_id(mode);
							pojo1.setSales(amt);
							checkParam(pojo1);
						}
					} catch (JSONException e) {
						Log.d(TAG, "error:" + e.getMessage());
					}
				} while (cursor.moveToNext());
			}
			// Merges with deviceSummary's total amount row as a double sum. For example, "1250.0"
			// plus 300 gives "1550.0".
			Pay_mode_sale pojo1 = new Pay_mode_sale();
			pojo1.setType(context.getString(R.string.total_sale_amount));
			pojo1.setType_id(context.getString(R.string.total_sale_amount));
			pojo1.setSales(totalamt+"");
			checkParam(pojo1);

			//Order Detail Info
			String sql = "SELECT sum(price),sum(qty),sum(disamount),dish_id FROM tblofflineorderdetailInfo where order_id in ("
					+ TextUtils.join(",", orderids)+") and status!='3'"
					+" group by dish_id";
			Cursor cursor1 = db.rawQuery(sql, null);
			if (cursor1.moveToFirst()) {
				do {
					RItemSalePojo itemSalePojo = new RItemSalePojo();
					String did = cursor1.getString(cursor1.getColumnIndexOrThrow("dish_id"));
					// Columns 0, 1 and 2 are read by position in the order of the SELECT list:
					// sum(price), sum(qty), sum(disamount).
					double price = cursor1.getDouble(0);
					long qty = cursor1.getLong(1);
					itemSalePojo.setDish_id(did);
					itemSalePojo.setPrice(price+"");
					itemSalePojo.setQuantity(qty+"");
					double discount = cursor1.getDouble(2);
					// A positive summed discount is taken off the summed price. For example, 900
					// with discount 50 gives "850.0".
					if(discount > 0){
						itemSalePojo.setPrice((Double.parseDouble(itemSalePojo.getPrice())-discount)+"");
					}
					checkItem(itemSalePojo);
				} while (cursor1.moveToNext());
			}
			cursor1.close();
			cursor.close();

		} catch (SQLiteException e) {
			Log.d(TAG, "sqlite error:" + e.getMessage());
		}
		db.close();
		return list;
	}

	/**
	 * Builds the upload object from a stored order. It needs cash, cust_address, cust_name,
	 * cust_phone, grand_total, order_no, order_time, order_type, pay_mode, rest_unique_id,
	 * restaurant_id, return_cash, user_id, total_amt, token, total_split, taxes and order. A
	 * missing key is logged, and the pojo is returned filled up to that point, never null.
	 */
	public SendOrderPojo orderJson(JSONObject jsonObject) {
		PrintFormat format = new PrintFormat(context);
		SendOrderPojo pojo = new SendOrderPojo();
		try {
			pojo.setCash(jsonObject.getString("cash"));
			pojo.setCust_address(jsonObject.getString("cust_address"));
			if (jsonObject.has("cust_email"))
				pojo.setCust_email(jsonObject.getString("cust_email"));
			pojo.setCust_name(jsonObject.getString("cust_name"));
			if (jsonObject.has("tax_no"))
				pojo.setCust_tax_id(jsonObject.getString("tax_no"));
			pojo.setCust_phone(jsonObject.getString("cust_phone"));
			if(jsonObject.has("cust_birth_date"))
				pojo.setCust_birth_date(jsonObject.getString("cust_birth_date"));
			// Only custom fields that have a non-empty value are sent; those without a value key
			// or with an empty one are dropped.
			if (jsonObject.has("customer_custom_fields")) {
				String customFields = jsonObject.getString("customer_custom_fields");
				JSONArray array = new JSONArray(customFields);
				List<FieldPojo> fieldList = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					if (json.has("value")) {
						if(!json.getString("value").isEmpty()){
							FieldPojo fieldPojo = new FieldPojo();
							fieldPojo.setField_id(json.getString("field_id"));
							fieldPojo.setField_belongs_to(json.getString("field_belongs_to"));
							fieldPojo.setValue(json.getString("value"));
							fieldList.add(fieldPojo);
						}
					}
				}
				pojo.setCustomer_custom_fields(fieldList);
			}
			pojo.setGrand_total(jsonObject.getString("grand_total"));
			if (jsonObject.has("order_comment"))
				pojo.setOrder_comment(jsonObject.getString("order_comment"));
			else
				pojo.setOrder_comment("");
			pojo.setOrder_no(jsonObject.getString("order_no"));
			pojo.setOrder_time(AppConst.arabicToEng(jsonObject.getString("order_time")));
			pojo.setOrder_type(jsonObject.getString("order_type"));
			pojo.setPay_mode(jsonObject.getString("pay_mode"));
			pojo.setRest_unique_id(jsonObject.getString("rest_unique_id"));
			pojo.setRestaurant_id(jsonObject.getString("restaurant_id"));
			pojo.setReturn_cash(jsonObject.getString("return_cash"));
			pojo.setUser_id(jsonObject.getString("user_id"));
			pojo.setTotal_amt(jsonObject.getString("total_amt"));
			pojo.setToken(jsonObject.getString("token"));
			if (jsonObject.has("display_token"))
				pojo.setDisplay_token(jsonObject.getString("display_token"));
			if (jsonObject.has("order_status"))
				pojo.setOrder_status(jsonObject.getString("order_status"));
			// Turned into "yes" or "no". A missing key gives "no", whereas getData copies the
			// stored text as it is.
			pojo.setIs_split((jsonObject.has("is_split") && jsonObject.getBoolean("is_split")) ? "yes" : "no");
			pojo.setTotal_split(jsonObject.getString("total_split"));
			if (jsonObject.has("split_data")) {
				JSONArray split_data = jsonObject.getJSONArray("split_data");
				if (split_data != null && split_data.length() > 0) {
					List<SplitPojo> splitlist = new ArrayList<>();
					for (int k = 0; k < split_data.length(); k++) {
						JSONObject object1 = split_data.getJSONObject(k);
						SplitPojo sPojo = new SplitPojo();
						sPojo.setCust_name(object1.getString("cust_name"));
						sPojo.setCust_phone(object1.getString("cust_phone"));
						sPojo.setPayment_mode(object1.getString("payment_mode"));
						sPojo.setSplit_amount(object1.getString("split_amount"));
						if (object1.has("txn_id"))
							sPojo.setTxn_id(object1.getString("txn_id"));
						splitlist.add(sPojo);
					}
					pojo.setSplit_data(splitlist);
				}
			}

			// Absent values get fixed defaults: discount "", offer_id null and bill_amt_discount
			// "0".
			if (jsonObject.has("discount"))
				pojo.setDiscount(jsonObject.getString("discount"));
			else
				pojo.setDiscount("");

			if (jsonObject.has("offer_id"))
				pojo.setOffer_id(jsonObject.getString("offer_id"));
			else
				pojo.setOffer_id(null);

			if (jsonObject.has("bill_amt_discount"))
				pojo.setBill_amt_discount(jsonObject.getString("bill_amt_discount"));
			else
				pojo.setBill_amt_discount("0");

			JSONArray jsonArray1 = jsonObject.getJSONArray("taxes");
			JSONArray jsonArray = jsonObject.getJSONArray("order");

			if (jsonArray1 != null && jsonArray1.length() > 0) {
				List<Tax> taxlist = new ArrayList<>();
				for (int j = 0; j < jsonArray1.length(); j++) {
					JSONObject object = jsonArray1.getJSONObject(j);
					Tax tax = new Tax();
					tax.setTax_name(object.getString("tax_name"));
					tax.setTax_per(object.getString("tax_per"));
					tax.setTax_value(object.getString("tax_value"));
					taxlist.add(tax);
				}

				pojo.setTaxes(taxlist);

			}
			if (jsonArray != null && jsonArray.length() > 0) {
				List<Order> orderlist = new ArrayList<>();
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject object = jsonArray.getJSONObject(j);
					Order order = new Order();
					if (object.has("dish_comment"))
						order.setDish_comment(object.getString("dish_comment"));
					else
						order.setDish_comment("");
					order.setDishid(object.getString("dishid"));
					if (object.has("dish_name"))
						order.setDish_name(object.getString("dish_name"));

					if (object.has("second_dish_name"))
						order.setSecond_dish_name(object.getString("second_dish_name"));

					order.setPreferencesid(object.getString("preferencesid"));
					if (object.has("pre_array")) {
						JSONArray pre_array = object.getJSONArray("pre_array");
						if (pre_array != null && pre_array.length() > 0) {
							List<VarPojo> preferencelist = new ArrayList<>();
							for (int k = 0; k < pre_array.length(); k++) {
								JSONObject object1 = pre_array.getJSONObject(k);
								VarPojo varPojo = new VarPojo();
								varPojo.setId(object1.getString("id"));
								varPojo.setName(object1.getString("name"));
								varPojo.setQuantity(object1.getString("quantity"));
								// Preference amounts, and further down the item tax values, go
								// through PrintFormat.setFormat before being sent. Item prices are
								// sent as stored.
								varPojo.setAmount(format.setFormat(object1.getString("amount")));
								varPojo.setAmount_wt(format.setFormat(object1.getString("amount_wt")));
								preferencelist.add(varPojo);
							}
							order.setPreferences_data(preferencelist);
						}
					}
					order.setPrice(object.getString("price"));

					if (object.has("priceperdish"))
						order.setPrice_per_dish(object.getString("priceperdish"));
					if (object.has("priceperdish_wt"))
						order.setPrice_per_dish_without_tax(object.getString("priceperdish_wt"));
					if (object.has("price_wt"))
						order.setPrice_without_tax(object.getString("price_wt"));

					if (object.has("sale_price"))
						order.setSale_price(object.getString("sale_price"));

					if (object.has("sale_price_wt"))
						order.setSale_price_without_tax(object.getString("sale_price_wt"));

					order.setQuantity(object.getString("quantity"));
					// unit_id and weight default to "0" when absent, unlike getData, which leaves
					// them unset.
					if (object.has("unit_id"))
						order.setUnit_id(object.getString("unit_id"));
					else
						order.setUnit_id("0");
					if (object.has("weight"))
						order.setWeight(object.getString("weight"));
					else
						order.setWeight("0");

					if (object.has("mrp"))
					order.setMrp(object.getString("mrp"));

					if (object.has("saving_amt"))
					order.setSaving_amt(object.getString("saving_amt"));

					if (object.has("taxes_data")) {
						JSONArray jsonArray2 = object.getJSONArray("taxes_data");
						if (jsonArray2 != null && jsonArray2.length() > 0) {
							List<Tax> taxlist1 = new ArrayList<>();
							for (int k = 0; k < jsonArray2.length(); k++) {
								JSONObject object1 = jsonArray2.getJSONObject(k);
								Tax tax = new Tax();
								tax.setTax_name(object1.getString("tax_name"));
								tax.setTax_per(object1.getString("tax_per"));
								tax.setTax_value(format.setFormat(object1.getString("tax_value")));
								tax.setTax_id(object1.getString("tax_id"));
								taxlist1.add(tax);
							}

							order.setTaxes_data(taxlist1);

						}
					}

					if (object.has("offer_id"))
						order.setOffer_id(object.getString("offer_id"));
					else
						order.setOffer_id("");

					if (object.has("discount"))
						order.setDiscount(object.getString("discount"));
					else
						order.setDiscount("");

					if(object.has("batch_id"))
						order.setBatch_id(object.getString("batch_id"));


					orderlist.add(order);
				}

				pojo.setOrder(orderlist);

				// Everything from here to the platform type sits inside the non-empty item check,
				// so it is set only when the order has at least one line.
				if (jsonObject.has("part_payment_flag"))
					pojo.setPart_payment_flag(jsonObject.getString("part_payment_flag"));

				if (jsonObject.has("part_payment_amt"))
					pojo.setPart_payment_amt(jsonObject.getString("part_payment_amt"));
				if(jsonObject.has("rounding_json"))
					pojo.setRounding_json(jsonObject.getString("rounding_json"));
				if(jsonObject.has("redeem_points"))
					pojo.setRedeem_points(jsonObject.getString("redeem_points"));
				if(jsonObject.has("service_charge"))
					pojo.setService_charge(jsonObject.getString("service_charge"));
				if(jsonObject.has("order_timestamp"))
					pojo.setOrder_timestamp(jsonObject.getString("order_timestamp"));
				if(jsonObject.has("txn_id"))
					pojo.setTxn_id(jsonObject.getString("txn_id"));
				if(jsonObject.has("cust_data"))
					pojo.setCustomer_data(jsonObject.getString("cust_data"));
				if(jsonObject.has("customer_membership_id"))
					pojo.setCustomer_membership_id(jsonObject.getString("customer_membership_id"));
				if(jsonObject.has("tip"))
					pojo.setTip(jsonObject.getString("tip"));
				if(jsonObject.has("extra_charges"))
					pojo.setExtra_charges(jsonObject.getString("extra_charges"));
				if(jsonObject.has("pack_charge"))
					pojo.setPackaging_charge(jsonObject.getString("pack_charge"));
				if(jsonObject.has("ref"))
					pojo.setRef(jsonObject.getString("ref"));
				if (jsonObject.has("tbl_id"))
					pojo.setTable_id(jsonObject.getString("tbl_id"));
				if(jsonObject.has("salesman_id"))
					pojo.setSalesman_id(jsonObject.getString("salesman_id"));
				if (jsonObject.has("reelo_redemption"))
					pojo.setReelo_redemption(jsonObject.getString("reelo_redemption"));
				if (jsonObject.has("item_album_img_url"))
					pojo.setItem_album_img_url(jsonObject.getString("item_album_img_url"));
				if (jsonObject.has("sitting"))
					pojo.setSitting(jsonObject.getString("sitting"));
				if (jsonObject.has("extra_json"))
					pojo.setExtra_json(jsonObject.getString("extra_json"));

				// The platform type comes from AppConst, not from the stored JSON.
				pojo.setPlatform_type(AppConst.getPlatform(context));
			}

		} catch (JSONException e) {
			Log.d(TAG, "error:" + e.getMessage());
			e.printStackTrace();
		}

		return pojo;

	}

	/**
	 * Empties the order table for every user and every send status. The table itself stays in
	 * place.
	 */
	public void deleteAll(){

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.delete(TBL_ORDER, null, null);
		} catch (SQLiteException e) {

		}
		db.close();
	}


}
